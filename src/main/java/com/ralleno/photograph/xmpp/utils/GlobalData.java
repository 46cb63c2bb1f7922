/*
 * Shared list of voice players; each click stops every other entry.
 */
package com.ralleno.photograph.xmpp.utils;

import java.util.ArrayList;

public class GlobalData {

	public static ArrayList<MediaPlayerTalk> mMediaPlayerTalkList=new ArrayList<MediaPlayerTalk>();
}
