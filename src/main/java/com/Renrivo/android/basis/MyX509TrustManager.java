/*
 * Implements X509TrustManager so that client certificate checks do nothing and server chains are
 * judged by the platform's default X509 trust manager. A rejected chain raises a
 * CertificateException from checkServerTrusted.
 */
package com.Renrivo.android.basis;

import com.Renrivo.android.Helpers.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyX509TrustManager implements X509TrustManager{
    
    public MyX509TrustManager(){
        
    }
    
    public X509Certificate[] getAcceptedIssuers(){
    	Logger.enter( Logger.eLogLevel.VERBOSE);
    	
    	return null;
    }
    
    public void checkClientTrusted( X509Certificate[] certs, String authType){
    	Logger.enter( Logger.eLogLevel.VERBOSE);
    	
    	// just to be compatible
    }
    public void checkServerTrusted( X509Certificate[] certs, String authType) throws CertificateException{
    	Logger.enter( Logger.eLogLevel.VERBOSE);
    	
    	// validate the server chain against the system's trusted certificates
    	getDefaultTrustManager().checkServerTrusted( certs, authType);
    }

    /**
     * Builds a new TrustManagerFactory on each call; init with a null KeyStore loads the platform
     * default store. The first X509TrustManager found is returned, and factory errors are
     * rewrapped as CertificateException.
     */
    private static X509TrustManager getDefaultTrustManager() throws CertificateException{
    	try{
    		TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm());
    		tmf.init( (KeyStore) null);
    		for( TrustManager tm : tmf.getTrustManagers()){
    			if( tm instanceof X509TrustManager){
    				return (X509TrustManager) tm;
    			}
    		}
    	}
    	catch( GeneralSecurityException e){
    		throw new CertificateException( e);
    	}
    	throw new CertificateException( "No default X509TrustManager available");
    }
}
