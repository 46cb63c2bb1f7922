/*
 * Declares what the app's activities offer to shared code: status notifications, starting and
 * stopping the XMPP service, the user's online flag, storing and reading an XMPPConfig, and common
 * helpers for toasts, network checks, closing input, exiting the app and showing a progress
 * dialog.
 */
package com.ralleno.photograph.xmpp.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralleno.photograph.xmpp.config.XMPPConfig;

public interface IBaseActivity {
			
	public void setNotiType(int iconId, String contentTitle, String contentText, Class<?> activity, String from) ;
		
	public void startXService();
	public void stopXService();
	
	public boolean getUserOnlineState() ;

	public void setUserOnlineState(boolean isOnline);
	
	public void saveXmppConfig(XMPPConfig config);
	public XMPPConfig getXmppConfig();
	
	public Context getContext();
	
	public void showToast(String str);

	public boolean hasInternetConnected();

	public void closeInput(boolean only);

	public void exitApp();
	public SharedPreferences getLoginUserSharedPre();

	public ProgressDialog getProgressDialog() ;
		
}
