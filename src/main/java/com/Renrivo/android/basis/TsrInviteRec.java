/*
 * Holds six invite flags, packs them into one short bit field and unpacks them again, and writes
 * them to an Android Parcel as six bytes. The CREATOR rebuilds an instance by reading the bytes
 * back in the same order.
 */
package com.Renrivo.android.basis;

import android.os.Parcel;
import android.os.Parcelable;

public class TsrInviteRec implements Parcelable {
	public byte invRequest;
	public byte invReply;
	public byte invCommand;
	public byte invReserved0;
	public byte invDocArcWork;
	public byte invOriginal;

	
	/**
	 * Layout: bit 0 invRequest, bit 1 invReply, bits 2 to 5 invCommand, bit 6 invReserved0, bit 7
	 * invDocArcWork, bit 8 invOriginal. Each field must fit its width, because values are ORed in
	 * without masking. For example, invReply 1 and invCommand 5 give 2 | 20 = 22.
	 */
	public short getShortValue() {
		short tmpOut = invRequest;
		tmpOut |= invReply << 1;
		tmpOut |= invCommand << 2;
		tmpOut |= invReserved0 << 6;
		tmpOut |= invDocArcWork << 7;
		tmpOut |= invOriginal << 8;
		return tmpOut;
	}
	
	/**
	 * Reverses getShortValue by shifting and masking, and ignores bits 9 to 15. For example, 22
	 * yields invReply 1, invCommand 5 and zero for all other fields.
	 */
	public void readShortValue(short value) {
		invRequest = (byte) (value & 0x1);
		invReply = (byte) ((value >> 1) & 0x1);
		invCommand = (byte)( (value >> 2 ) & 0xf);
		invReserved0 = (byte)((value >> 6) & 0x1);
		invDocArcWork = (byte)((value >> 7) & 0x1);
		invOriginal =(byte)((value >> 8) & 0x1);
	}
	
	public static final Parcelable.Creator<TsrInviteRec> CREATOR = new Parcelable.Creator<TsrInviteRec>()  {
		       @Override
		       public TsrInviteRec createFromParcel(Parcel _pcIn) {
		           return new TsrInviteRec(_pcIn);
		       }

		       @Override
		       public TsrInviteRec[] newArray(int _size) {
		           return new TsrInviteRec[_size];
		       }
		};
		
		/**
		 * These command codes for invCommand all fit in its four bits.
		 */
		public static final byte INV_CMD_NONE      = 0;
		public static final byte INV_CMD_ACCEPTED  = 1;
		public static final byte INV_CMD_DECLINED  = 2;
		public static final byte INV_CMD_TENTATIVE = 3;
		public static final byte INV_CMD_UPDATE    = 4;
		public static final byte INV_CMD_CANCELED  = 5;
		
	public TsrInviteRec() {
		invRequest    = 0;
		invReply      = 0;
		invCommand    = INV_CMD_NONE;
		invReserved0  = 0;
		invDocArcWork = 0;
		invOriginal   = 0;
	}
	
	public TsrInviteRec(Parcel _pcIn) {
		readFromParcel(_pcIn);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel _pcDest, int _nFlags) {
		_pcDest.writeByte(invRequest);    
		_pcDest.writeByte(invReply);      
		_pcDest.writeByte(invCommand);    
		_pcDest.writeByte(invReserved0);  
		_pcDest.writeByte(invDocArcWork); 
		_pcDest.writeByte(invOriginal);   

	}
	
	private void readFromParcel(Parcel _pcSource) {
		invRequest    = _pcSource.readByte();
		invReply      = _pcSource.readByte();
		invCommand    = _pcSource.readByte();
		invReserved0  = _pcSource.readByte();
		invDocArcWork = _pcSource.readByte();
		invOriginal   = _pcSource.readByte();
	}
	
}
