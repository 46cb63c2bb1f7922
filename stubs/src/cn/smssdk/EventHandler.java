/*
 * Stand-in for the SMS verification SDK's callback (cn.smssdk.EventHandler).
 */
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
