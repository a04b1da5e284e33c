/*
 * Passes a points value and the current DGCInternal session token to IntegralManager.setPoints,
 * then clears needWait on the shared WaitClass.
 */
package com.talvetro.gamecenter.payment;

import android.util.Log;

import com.talvetro.gamecenter.integral.IntegralManager;
import com.talvetro.gc.DGCInternal;

class PaymentAPI$11$2 implements Runnable {
	
	private PaymentAPI$11	outer;
	private final IntegralManager integral;
	private final int points;
	private final DGCInternal dgc;
	private final PaymentAPI.WaitClass waitFlag;
	
	PaymentAPI$11$2(PaymentAPI$11 outer,
			final IntegralManager integral,
			final int points,
			final DGCInternal dgc,
			final PaymentAPI.WaitClass waitFlag) {
		this.integral = integral;
		this.points = points;
		this.dgc = dgc;
		this.waitFlag = waitFlag;
	}

	@Override
	public void run() {
		integral.setPoints(points, dgc.getSessionToken());
		// The flag is cleared only after setPoints has returned, so a reader that sees false knows
		// the call has already been made.
		this.waitFlag.needWait = false;
		Log.e("", "set need wait false");
	}
	
}
