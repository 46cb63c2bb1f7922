/*
 * Makes sure the Smack ProviderManager singleton exists; this code registers no providers of its
 * own.
 */
package com.ralleno.photograph.xmpp.modle;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * 聊天协议扩展的解析器注册
 */
public class ConfigureProviderManager {

	/** 载入smack自带的扩展解析器，聊天、注册与登录只用到这些 */
	public static void configureProviderManager() {
		ProviderManager.getInstance();
	}
}
