/*
 * Stand-in for ShareSDK's platform type (cn.sharesdk.framework.Platform), a social share
 * service that cannot be had here.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** What is about to be shared. */
	public static class ShareParams extends HashMap<String, Object> {
	}
}
