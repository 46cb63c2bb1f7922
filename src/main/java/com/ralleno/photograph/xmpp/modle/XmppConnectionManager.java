/*
 * Holds one shared XMPPConnection for the whole app behind a lazily created singleton. Either init
 * or initOffline must run first: each builds a fresh ConnectionConfiguration from an XMPPConfig
 * and replaces the connection with a new, not yet connected XMPPConnection. Until then
 * getConnection returns null, while disconnect and isAuthenticated treat a null or closed
 * connection as a no-op or false. Callers do the connecting and login on the returned connection
 * themselves.
 */
package com.ralleno.photograph.xmpp.modle;

import com.ralleno.photograph.xmpp.config.XMPPConfig;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 管理XMPP连接对象
 */
public class XmppConnectionManager {
	
	private static XmppConnectionManager  xmppConnectionManager = null;
	
	private static ConnectionConfiguration connectionConfig;

	private XMPPConnection connection;
	
	private XmppConnectionManager() {
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}
	
	/**
	 * 初始化config
	 */
	public void init(XMPPConfig xmppConfig) {
		
		// 关闭调试日志
		Connection.DEBUG_ENABLED = false;
		
		ConfigureProviderManager.configureProviderManager();
		
		// Host, port and service name all come from the caller's XMPPConfig, so the connection
		// target changes each time init runs with a different config.
		connectionConfig = new ConnectionConfiguration(xmppConfig.getXmppHost(), xmppConfig.getXmppPort(), xmppConfig.getXmppServiceName());
		
		connectionConfig.setSASLAuthenticationEnabled(true);
		connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		connectionConfig.setReconnectionAllowed(true);
		connectionConfig.setSendPresence(true);
		
		// Manual mode means Smack does not accept or reject incoming subscription requests by
		// itself; they are left for the app to handle.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		
		// Only builds the connection object; nothing connects here, so callers must connect and
		// log in on getConnection() afterwards.
		connection = new XMPPConnection(connectionConfig);
	}
	
	// 不使用sasl登陆，不发送在线状态
	public void initOffline(XMPPConfig xmppConfig) {
		
		// 关闭调试日志
		Connection.DEBUG_ENABLED = false;
		
		ConfigureProviderManager.configureProviderManager();
		
		connectionConfig = new ConnectionConfiguration(xmppConfig.getXmppHost(), xmppConfig.getXmppPort(), xmppConfig.getXmppServiceName());
		
		// Same setup as init, except SASL authentication is off and no presence is sent after
		// login.
		connectionConfig.setSASLAuthenticationEnabled(false);
		connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		connectionConfig.setReconnectionAllowed(true);
		connectionConfig.setSendPresence(false);
		
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		
		connection = new XMPPConnection(connectionConfig);
	}
	
	public XMPPConnection getConnection() {
		return connection;
    }
	
	public void disconnect(){
		// Does nothing before init or when the connection is already closed.
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}
	
	/**
	 * Reports false before init or when not connected, so it never calls isAuthenticated on a
	 * missing or closed connection.
	 */
	public boolean isAuthenticated() {
		if (connection != null && connection.isConnected()) {
			return connection.isAuthenticated();
		}
		return false;
	}

}
