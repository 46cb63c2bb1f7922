/*
 * Single callback receiving a platform and the ShareParams object for it.
 */
package com.ralleno.photograph.control.share;

import cn.sharesdk.framework.Platform;

/**
 * 自定义内容回调接口
 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
