/*
 * Stores chat messages and studio records in a per-user SQLite database and reads them back as
 * IMMessage and StudioData lists. Callers get the single shared instance from getInstance. Every
 * save and query method then gets a SQLiteTemplate over the static DBManager. Messages go into
 * IM_MSG_TABLES and studios into STUDIO_INFO. A message count looks only at rows a user sent,
 * while the list and the delete cover rows where the user is either sender or receiver.
 */
package com.ralleno.photograph.xmpp;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralleno.photograph.control.model.IMMessage;
import com.ralleno.photograph.control.model.StudioData;
import com.ralleno.photograph.xmpp.db.DBManager;
import com.ralleno.photograph.xmpp.db.SQLiteTemplate;

import java.util.List;

/**
 * 数据库管理类，封装具体的业务实现
 */
public class MessageManager {

	/**
	 * Both fields are static and set only by the first getInstance call, so every later caller
	 * shares one database connection manager.
	 */
	private static MessageManager messageManager = null;
	private static DBManager manager = null;

	/**
	 * The database file is named after the "username" value in the private "xmpp_setting"
	 * preferences, falling back to "message.db", so each account that was stored at creation time
	 * gets its own chat database.
	 */
	private MessageManager(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"xmpp_setting", Context.MODE_PRIVATE);
		String dbName = sharedPreferences
				.getString("username", "message.db");
		manager = DBManager.getInstance(context, dbName);
	}



	/**
	 * Only the first call's Context is used; later calls return the cached instance even if the
	 * stored username has since changed, so a user switch keeps the earlier database.
	 */
	public static MessageManager getInstance(Context context) {
		if (messageManager == null)
			messageManager = new MessageManager(context);

		return messageManager;
	}

	/**
	 * 将聊天记录保存到数据库中
	 */

	public long saveIMMessage(IMMessage msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues mvalues = new ContentValues();
		// Empty or null text fields are left out of the insert instead of being stored as empty
		// strings.
		if (!TextUtils.isEmpty(msg.getMessageContent()))
			mvalues.put("content", msg.getMessageContent()
					.toString().trim());
		if (!TextUtils.isEmpty(msg.getMessageFrom()))
			mvalues.put("msg_from", msg.getMessageFrom()
					.toString().trim());
		if (!TextUtils.isEmpty(msg.getMessageTo()))
			mvalues.put("msg_to", msg.getMessageTo().toString()
					.trim());

		
		// Type 3 is a location message and is the only type that keeps coordinates; all other
		// types store "" in msg_lat and msg_lon so the columns are always written.
		if (msg.getMessageType() == 3){
			mvalues.put("msg_lat", msg.getMessageLat()
					.toString());
			mvalues.put("msg_lon", msg.getMessageLon()
					.toString());
		}else{
			mvalues.put("msg_lat", "");
			mvalues.put("msg_lon", "");
		}
		
		mvalues.put("msg_type", msg.getMessageType());
		mvalues.put("msg_time", msg.getMessageDate());

		// The return value is passed through unchanged from SQLiteTemplate.insert.
		return st.insert("IM_MSG_TABLES", mvalues);
	}

	// 摄影室信息存数据库
	public long saveStudioInfo(final StudioData studioData) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues mvalues = new ContentValues();
		// An id of -1 means the studio has no id, so the studioid column is left out of the
		// insert.
		if (studioData.getId() != -1){
			mvalues.put("studioid", studioData.getId());
		}
		
		if (!TextUtils.isEmpty(studioData.getLogo()))
			mvalues.put("logo", studioData.getLogo().trim());
		if (!TextUtils.isEmpty(studioData.getName()))
			mvalues.put("name", studioData.getName().trim());
		
		return st.insert("STUDIO_INFO", mvalues);
	}
	
	
	public List<StudioData> getStudio(int id){
		List<StudioData> result = null;
		// A -1 id returns null without touching the database, so callers must check for null as
		// well as for an empty list.
		if (id == -1){
			return result;
		}else{
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager,
					false);
			String sql = "select * from STUDIO_INFO where studioid=?";
			result = st.queryForList(
					new SQLiteTemplate.RowMapper<StudioData>() {

						@Override
						public StudioData mapRow(Cursor cursor, int index) {
							StudioData data = new StudioData();
							data.setLogo(cursor.getString(cursor
									.getColumnIndex("logo")));
							data.setName(cursor.getString(cursor
									.getColumnIndex("name")));
							data.setId(cursor.getInt(cursor
									.getColumnIndex("studioid")));
							return data;
						}
					}, sql, new String[] { id+""});
		}
		return result;
	}
	
	/**
	 * 查询与某人之间收发的聊天记录
	 */
	public List<IMMessage> getMessageListByFrom(String fromtouserStrings) {

		List<IMMessage> result = null;
		// An empty or null name skips the query and returns null.
		if (TextUtils.isEmpty(fromtouserStrings)) {

		} else {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager,
					false);
			// 可有两个个条件，一个是From的用户名，一个是To的用户名

			String sql = "select * from IM_MSG_TABLES where msg_from=? or msg_to=?  order by _id asc";
			// The same name is bound to both placeholders, so the list holds messages in either
			// direction, ordered by ascending _id.
			result = st.queryForList(
					new SQLiteTemplate.RowMapper<IMMessage>() {

						@Override
						public IMMessage mapRow(Cursor cursor, int index) {
							IMMessage data = new IMMessage();
							data.setMessageContent(cursor.getString(cursor
									.getColumnIndex("content")));
							data.setMessageFrom(cursor.getString(cursor
									.getColumnIndex("msg_from")));
							data.setMessageTo(cursor.getString(cursor
									.getColumnIndex("msg_to")));
							data.setMessageType(cursor.getInt(cursor
									.getColumnIndex("msg_type")));
							data.setMessageDate(cursor.getString(cursor
									.getColumnIndex("msg_time")));
							
							data.setMessageLon(cursor.getString(cursor
									.getColumnIndex("msg_lon")));
							
							data.setMessageLat(cursor.getString(cursor
									.getColumnIndex("msg_lat")));
							
							return data;
						}
					}, sql, new String[] { fromtouserStrings + "",
							fromtouserStrings + "" });
		}

		return result;
	}

	/**
	 * 统计某人发来的聊天记录条数
	 */

	public int getChatCountWithSb(String fromtouser) {
		int result = 0;
		// An empty or null name returns 0 without a query.
		if (TextUtils.isEmpty(fromtouser)) {

		} else {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager,
					false);
			String sql = "select _id,content,msg_from,msg_type from IM_MSG_TABLES where msg_from=?";
			// Only the WHERE clause matters to the count: rows where fromtouser is the sender, so
			// messages sent to them are not counted.
			result = st.getCount(sql, new String[] { fromtouser + "" });
		}

		return result;
	}

	/**
	 * 清空跟某个人的聊天记录
	 */
	public int delChatHisWithSb(final String userName) {
		int messages = 0;
		// An empty or null name deletes nothing and returns 0.
		if (TextUtils.isEmpty(userName)) {

		} else {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager,
					false);

			// Removes the rows that userName sent or received, as getMessageListByFrom reads them.
			messages = st.deleteByCondition("IM_MSG_TABLES",
					"msg_from=? or msg_to=?", new String[] { userName + "", userName + "" });
		}
		// 只需要将聊天记录的表记录清空即可
		return messages;

	}

}
