/*
 * Turns ShareSDK's three outcome callbacks into empty messages on the Handler given at
 * construction: 18 on completion, 19 on cancel, 20 on error. The platform, action and result
 * arguments are not passed on.
 */
package com.ralleno.photograph.control.share;

import android.os.Handler;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class MyShareCallBack implements PlatformActionListener {

    Handler handler;

    public MyShareCallBack(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onCancel(Platform platform, int action) {
        handler.sendEmptyMessage(19);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        handler.sendEmptyMessage(18);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // String.valueOf logs a null message as the text null.
        Log.i("RP", String.valueOf(t.getMessage()));
        handler.sendEmptyMessage(20);
    }
}
