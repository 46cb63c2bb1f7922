/*
 * A plain mutable holder for the chat server host, port and service name, the account credentials
 * and four login flags. It checks nothing, and every field keeps Java's default (null, 0 or false)
 * until its setter is called.
 */
package com.ralleno.photograph.xmpp.config;

/**
 * 聊天账号与服务器配置
 */
public class XMPPConfig {

	private String xmppHost;
	/**
	 * Stays 0 until set, and nothing here checks that the value is a usable port.
	 */
	private int xmppPort;
	private String xmppServiceName;
	private String username;
	/**
	 * Held as the plain String passed to setPassword.
	 */
	private String password;
	/**
	 * The setters for the boolean flags drop the "is" prefix; for example, setAutoLogin writes
	 * isAutoLogin.
	 */
	private boolean isAutoLogin;
	private boolean isNovisible;
	private boolean isRemember;
	private boolean isOnline;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public boolean isNovisible() {
		return isNovisible;
	}

	public void setNovisible(boolean isNovisible) {
		this.isNovisible = isNovisible;
	}

	public boolean isRemember() {
		return isRemember;
	}

	public void setRemember(boolean isRemember) {
		this.isRemember = isRemember;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
}
