/*
 * Bridges page calls to native code: each action URI is handed to the WebNav, which runs the
 * command on the UI thread.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gc.DebugLog;

/**
 * 页面native交互object
 */
public class NativeObject {
	
	protected WebNav webNav;
	
	public NativeObject(WebNav webNav){
		this.webNav = webNav;
	}
	
	/**
	 * Logs the URI, then posts the command to the UI thread, so webNav.command never runs on the
	 * caller's thread.
	 */
	public void action(final String actionUri){
		DebugLog.d("NativeObject", "actionUri:" + actionUri);
		webNav.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				webNav.command(actionUri);
			}
		});
	}
}
