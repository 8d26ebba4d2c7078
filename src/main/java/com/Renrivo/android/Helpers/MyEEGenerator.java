/*
 * Counts alternating taps on two views and shows a long centred toast once enough alternations
 * happen. m_fFirst records which view was tapped last. Repeated taps on the first view hold the
 * count at 1, and repeated taps on the second reset it to 0.
 */
package com.Renrivo.android.Helpers;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class MyEEGenerator {
	private int m_nCounter = 0;
	private boolean m_fFirst = true;
	private Handler m_handler = new Handler();
	private Context m_context = null;

	public MyEEGenerator(Context _context, View _vFirst, View _vSecond) {
		m_context = _context;

		_vFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				// Starting fresh, the taps first, second, first, second, first, second, first
				// raise the count to 7 on the last tap, which passes the check below and resets
				// everything.
				if (m_nCounter <= 1) {
					m_nCounter = 0;
					m_fFirst = true;
				}
				if (m_fFirst) {
					m_nCounter++;
				} else {
					m_nCounter = 1;
				}
				m_fFirst = false;
				if (m_nCounter > 6) {
					StaticMethods.showToast(m_context, m_handler, "Egal was Du tust, in 200 Jahren interessiert das keine Sau mehr.", Toast.LENGTH_LONG,
							Gravity.CENTER);
					m_nCounter = 0;
					m_fFirst = true;
				}
			}
		});

		_vSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				// Counts only when the first view was tapped last; otherwise the sequence restarts
				// at 0.
				if (!m_fFirst) {
					m_nCounter++;
				} else {
					m_nCounter = 0;
				}
				m_fFirst = true;
			}
		});
	}
}
