/*
 * Callback reporting success values, progress, or an error code with a message.
 */
package com.ralleno.photograph.xmpp.utils;

public interface ICallback {

	static final int ERROR = 0;

	void onSuccess(Object... objs);

	void onProgress(int progress);

	void onError(int what, String msg);

}
