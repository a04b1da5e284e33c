package com.talvetro.gamecenter.integral;

import android.os.Bundle;

import com.waps.OffersWebView;

/**
 * Adds no behaviour of its own to OffersWebView.
 */
public class MyAdView extends OffersWebView {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
