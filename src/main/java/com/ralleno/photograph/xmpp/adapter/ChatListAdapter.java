/*
 * Renders a chat history as a ListView with two row layouts: messages from the studio to the
 * logged-in user go on the left, and every other message goes on the right. getItemViewType picks
 * the side from the sender, the receiver, studioId and the stored userId. getView then inflates or
 * reuses the matching view holder and fills it by message type: voice, base64 image, studio
 * location or text. Avatars are loaded first from an old-style URL and fall back to the newer one,
 * and the fallback is remembered across rows. A time header is drawn above a row depending on how
 * its date compares with the previous row's date.
 */
package com.ralleno.photograph.xmpp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseApplication;
import com.ralleno.photograph.control.model.IMMessage;
import com.ralleno.photograph.control.studio.MapGuideActivity;
import com.ralleno.photograph.xmpp.ChatDetailImageActivity;
import com.ralleno.photograph.xmpp.utils.EmojiStaticUtils;
import com.ralleno.photograph.xmpp.utils.FileUtils;
import com.ralleno.photograph.xmpp.utils.GlobalData;
import com.ralleno.photograph.xmpp.utils.MediaPlayerTalk;
import com.ralleno.photograph.xmpp.utils.ReadImgToBase64;
import com.ralleno.photograph.xmpp.utils.TimeUtil;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	/**
	 * These values must stay within 0 to getViewTypeCount() - 1 so ListView can keep one recycle
	 * pool per layout.
	 */
	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private List<IMMessage> listData;
	private Context mContext;
	private LayoutInflater inflater;
	private BaseApplication application;
	/**
	 * These flags are shared by every row of one side: after the first failed load from the old
	 * URL, all later rows of that side go straight to getWholeUrl.
	 */
	private boolean fromAvatarOldUrlFailed = false;// 默认首先用旧的URL
	private boolean toAvatarOldUrlFailed = false;// 默认首先用旧的URL
	private String fromAvatar, toAvatar;
	/**
	 * Compared as a string with msg_from to decide whether a row came from the studio.
	 */
	private int studioId;
	private String TAG = ChatListAdapter.class.getSimpleName();
	private String userId;
	public ChatListAdapter(Context context, List<IMMessage> listData,
			BaseApplication application, String fromAvatar, String toAvatar,
			int studioId) {
		this.mContext = context;
		this.listData = listData;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.application = application;
		this.fromAvatar = fromAvatar;
		this.toAvatar = toAvatar;
		this.studioId = studioId;
	}

	/**
	 * Replaces the backing list outright instead of merging, then redraws every visible row.
	 */
	public void refresh(List<IMMessage> list){
		this.listData = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows read listData directly, so no item object is exposed here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Re-read on every call; if no "userId" is stored, the value is "-1", which matches no
		// real receiver, so every row falls to RIGHT.
		userId = String.valueOf(application.mSharedPreferences.getInt("userId", -1));
		if (listData.get(position).getMessageFrom()
				.equals(String.valueOf(studioId))
				&& listData.get(position).getMessageTo()
						.equals(String.valueOf(userId))) {
			return LEFT;
		} else {
			return RIGHT;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching LEFT and RIGHT, so a recycled view always has the holder class that
		// its type expects.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The type decides both which layout to inflate and which holder cast is valid on a
		// recycled view.
		int type = getItemViewType(position);
		ViewHolderRight holderRight = null;
		ViewHolderLeft holderLeft = null;
		// A new view gets a holder with all its child views looked up once and stored as the tag,
		// so rebinding needs no findViewById calls.
		if (convertView == null) {
			switch (type) {
			case RIGHT:
				convertView = inflater.inflate(R.layout.chat_list_item_right,
						parent, false);
				holderRight = new ViewHolderRight();
				holderRight.talkTime = (TextView) convertView
						.findViewById(R.id.time_item);
				holderRight.avatar = (ImageView) convertView
						.findViewById(R.id.chat_item_avatar);
				holderRight.content = (TextView) convertView
						.findViewById(R.id.chat_item_content);
				holderRight.time = (TextView) convertView
						.findViewById(R.id.chat_item_time);
				holderRight.image = (ImageView) convertView
						.findViewById(R.id.image);
				holderRight.timeLinear = (LinearLayout) convertView
						.findViewById(R.id.linear);
				holderRight.voice_imagv = (ImageView) convertView
						.findViewById(R.id.voice_bg);
				convertView.setTag(holderRight);
				break;
			case LEFT:
				convertView = inflater.inflate(R.layout.chat_list_item_left,
						parent, false);
				holderLeft = new ViewHolderLeft();
				holderLeft.talkTime = (TextView) convertView
						.findViewById(R.id.time_item);
				holderLeft.timeLinear = (LinearLayout) convertView
						.findViewById(R.id.linear);
				holderLeft.avatar = (ImageView) convertView
						.findViewById(R.id.chat_item_avatar);
				holderLeft.content = (TextView) convertView
						.findViewById(R.id.chat_item_content);
				holderLeft.time = (TextView) convertView
						.findViewById(R.id.chat_item_time);
				holderLeft.image = (ImageView) convertView
						.findViewById(R.id.image);
				holderLeft.voice_left_img = (ImageView) convertView
						.findViewById(R.id.voice_bg_left);
				
				holderLeft.StudioMap = (RelativeLayout) convertView.findViewById(R.id.StudioMap);
				holderLeft.studioAdress = (TextView) convertView.findViewById(R.id.studioAdress);
				holderLeft.studioName = (TextView) convertView.findViewById(R.id.studioName);
				convertView.setTag(holderLeft);
				break;
			default:
				break;
			}
		} else {
			// ListView only passes back a convertView from the same type's pool, so casting the
			// tag to that side's holder matches what was stored at inflation.
			switch (type) {
			case RIGHT:
				holderRight = (ViewHolderRight) convertView.getTag();
				break;
			case LEFT:
				holderLeft = (ViewHolderLeft) convertView.getTag();
				break;
			default:
				break;
			}
		}

		if (!(listData == null || listData.isEmpty())) {
			// Read once up front and used as the header text if the time header is shown.
			final String time = listData.get(position).getMessageDate();
			switch (type) {
			case LEFT:
				if ((StringUtils.isEmpty(listData.get(position)
						.getMessageContent()))) {

				} else {
					int messageType = listData.get(position)
							.getMessageType();
					final String messageContent = listData.get(position)
							.getMessageContent();
					// Each message type hides the views of the other types, because a recycled row
					// may still show the views of an earlier message.
					if (messageType == 2) {
						// 是一个语音 2
						holderLeft.image.setVisibility(View.GONE);
						holderLeft.StudioMap.setVisibility(View.GONE);
						holderLeft.content.setVisibility(View.GONE);
						holderLeft.voice_left_img.setVisibility(View.VISIBLE);
						holderLeft.talkTime.setVisibility(View.VISIBLE);
						holderLeft.voice_left_img
								.setImageResource(R.drawable.speaker_3);
						// The voice content is written to a file first; a player bound to the
						// speaker icon is created only when a path comes back and is added to the
						// global list of players.
						String path = FileUtils.saveArmFrom(messageContent);
						if (path != null) {
							CommonUtils.L(TAG, "录音文件》》》》" + holderLeft.content);
							MediaPlayerTalk mMediaPlayerTalk = new MediaPlayerTalk(
									holderLeft.voice_left_img, path, false);
							GlobalData.mMediaPlayerTalkList.add(mMediaPlayerTalk);
						}
						// The duration label reads FileUtils.durationtime after the save call,
						// followed by a closing-quote mark.
						holderLeft.talkTime.setText(FileUtils.durationtime + "“");
					} else if (messageType == 1) {
						// 是一个图片 1 需要转化为图片显示即可
						holderLeft.talkTime.setVisibility(View.GONE);
						holderLeft.voice_left_img.setVisibility(View.GONE);
						holderLeft.content.setVisibility(View.GONE);
						// Type 1 content is a base64 string that is decoded straight into the
						// bitmap.
						holderLeft.image.setVisibility(View.VISIBLE);
						holderLeft.StudioMap.setVisibility(View.GONE);
						holderLeft.image.setImageBitmap(ReadImgToBase64
								.basetoBitmap(messageContent));
						// The click hands the same base64 string to the detail screen under
						// "imagebitmap" instead of the decoded bitmap.
						holderLeft.image.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,
										ChatDetailImageActivity.class);
								Bundle b = new Bundle();
								b.putString("imagebitmap", messageContent);
								intent.putExtras(b);
								mContext.startActivity(intent);
								((Activity) mContext)
										.overridePendingTransition(
												R.anim.scale_in, R.anim.zoom_out);
							}

						});
					}else if (messageType == 3){
						//是个地图3
						holderLeft.talkTime.setVisibility(View.GONE);
						holderLeft.content.setVisibility(View.GONE);
						holderLeft.voice_left_img.setVisibility(View.GONE);
						holderLeft.StudioMap.setVisibility(View.VISIBLE);
						holderLeft.image.setVisibility(View.GONE);
						// Type 3 content has the form "name|address"; for example "Studio|Street"
						// shows "Studio" as the name and "Street" underlined as the address.
						holderLeft.studioName.setText(messageContent.split("\\|")[0]);
						holderLeft.studioAdress.setText(messageContent.split("\\|")[1]);
						holderLeft.studioAdress.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线  
						holderLeft.StudioMap.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, MapGuideActivity.class);
								// The global flag is set before the map screen starts, so that
								// screen can tell that it was opened from a chat.
								Constants.ISChatMineActity = true;
								// Coordinates are parsed when the row is tapped, from the msg_lat
								// and msg_lon strings that saveIMMessage filled for type 3.
								intent.putExtra("lat", Double.parseDouble(listData.get(position).getMessageLat()));
								intent.putExtra("lon", Double.parseDouble(listData.get(position).getMessageLon()));
								CommonUtils.L(TAG, "经度》》》》》"+listData.get(position).getMessageLon());
								mContext.startActivity(intent);
								((Activity) mContext)
								.overridePendingTransition(
										R.anim.scale_in, R.anim.zoom_out);
							}
						});
					} else if (messageType == 4) {
						// 处理订单形式
						holderLeft.voice_left_img.setVisibility(View.GONE);
						// Type 4, an order, is shown like text but behind an order-number prefix,
						// and any earlier click handler on the reused text view is cleared.
						holderLeft.content.setOnClickListener(null);
						holderLeft.talkTime.setVisibility(View.GONE);
						holderLeft.image.setVisibility(View.GONE);
						holderLeft.StudioMap.setVisibility(View.GONE);
						holderLeft.content.setVisibility(View.VISIBLE);
						holderLeft
								.content
								.setBackgroundResource(R.drawable.talk_message_item_talk_bg_left);
						holderLeft
								.content
								.setText("订单号："
										+ EmojiStaticUtils
												.convertNormalStringToSpannableString(
														application, mContext,
														messageContent, true));
					} else {
						// 普通消息类型 0
						holderLeft.voice_left_img.setVisibility(View.GONE);
						holderLeft.content.setOnClickListener(null);
						holderLeft.talkTime.setVisibility(View.GONE);
						holderLeft.image.setVisibility(View.GONE);
						holderLeft.StudioMap.setVisibility(View.GONE);
						holderLeft.content.setVisibility(View.VISIBLE);
						holderLeft
								.content
								.setBackgroundResource(R.drawable.talk_message_item_talk_bg_left);
						holderLeft
								.content
								.setText(EmojiStaticUtils
										.convertNormalStringToSpannableString(
												application, mContext,
												messageContent, true));
					}
				}

				// With no avatar URL, the bundled logo drawable is shown instead.
				if (!StringUtils.isBlank(fromAvatar)) {
					if (fromAvatarOldUrlFailed == false) {
						// This first try uses the old-style URL, with a listener that retries on
						// failure.
						ImageLoader.getInstance().displayImage(
								ImageUtils.getOldWholeUrl(fromAvatar),
								holderLeft.avatar,
								ImageLoaderConfig
										.initRounderDisplayOptions(180),
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {

									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
										ImageLoader
												.getInstance()
												.displayImage(
														ImageUtils
																.getWholeUrl(fromAvatar),
														(ImageView) view,
														ImageLoaderConfig
																.initRounderDisplayOptions(180));
										// Setting this after the retry sends later rows directly
										// to the newer URL.
										fromAvatarOldUrlFailed = true;
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {

									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

									}
								});
					} else {
						
						// Reached once an old-URL load has failed for this side.
						ImageLoader.getInstance().displayImage(
								ImageUtils.getWholeUrl(fromAvatar),
								holderLeft.avatar,
								ImageLoaderConfig
										.initRounderDisplayOptions(180));
					}

				} else {
					// 这里为显示默认图片
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.login_logo,
							holderLeft.avatar);
				}

				// 监听专用时间输出
				if (position > 1) {
					// Rows 0 and 1 never show a time header; from row 2 on, for example row 5,
					// compare_date is given row 4's date and row 5's date, and the header with row
					// 5's date appears only when it returns true.
					if (TimeUtil
							.compare_date(
									listData.get(position - 1)
											.getMessageDate(),
									listData.get(position)
											.getMessageDate())) {
						holderLeft.timeLinear.setVisibility(View.VISIBLE);
						holderLeft.time.setText(time);
					} else {
						holderLeft.timeLinear.setVisibility(View.GONE);
					}
				} else {
					holderLeft.timeLinear.setVisibility(View.GONE);
				}

				break;
			case RIGHT:
				if ((StringUtils.isEmpty(listData.get(position)
						.getMessageContent()))) {

				} else {
					int messageType = listData.get(position)
							.getMessageType();
					final String messageContent = listData.get(position)
							.getMessageContent();
					// Right-side rows handle only voice, image and text, so types 3 and 4 fall to
					// the text branch and show their raw content.
					if (messageType == 2) {
						// 是一个语音 2
						holderRight.image.setVisibility(View.GONE);
						holderRight.voice_imagv.setVisibility(View.VISIBLE);
						holderRight.talkTime.setVisibility(View.VISIBLE);
						holderRight.content.setVisibility(View.GONE);
						holderRight.voice_imagv
								.setImageResource(R.drawable.speaker_4);

						// Unlike the left side, this side checks the path with
						// StringUtils.isEmpty, so an empty path creates no player either.
						String path = FileUtils.saveArmTo(messageContent);
						if (!StringUtils.isEmpty(path)) {
							MediaPlayerTalk mMediaPlayerTalk = new MediaPlayerTalk(
									holderRight.voice_imagv, path, true);
							GlobalData.mMediaPlayerTalkList.add(mMediaPlayerTalk);
						}
						holderRight.talkTime.setText(FileUtils.durationtime
								+ "“");
					} else if (messageType == 1) {
						// 是一个图片 1 需要转化为图片显示即可
						holderRight.talkTime.setVisibility(View.GONE);
						holderRight.content.setVisibility(View.GONE);
						holderRight.voice_imagv.setVisibility(View.GONE);
						holderRight.image.setVisibility(View.VISIBLE);
						holderRight.image.setImageBitmap(ReadImgToBase64
								.basetoBitmap(messageContent));
						holderRight.image.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,
										ChatDetailImageActivity.class);
								Bundle b = new Bundle();
								b.putString("imagebitmap", messageContent);
								intent.putExtras(b);
								mContext.startActivity(intent);
								((Activity) mContext)
										.overridePendingTransition(
												R.anim.scale_in, R.anim.zoom_out);
							}

						});
					} else {
						// 普通消息类型 0
						holderRight.content
								.setOnClickListener(null);
						// The text branch also clears any click handler left on the reused content
						// view.
						holderRight.talkTime.setVisibility(View.GONE);
						holderRight.image.setVisibility(View.GONE);
						holderRight.voice_imagv.setVisibility(View.GONE);
						holderRight.content.setVisibility(View.VISIBLE);
						holderRight
								.content
								.setBackgroundResource(R.drawable.talk_message_item_talk_bg_right);
					
						holderRight
								.content
								.setText(EmojiStaticUtils
										.convertNormalStringToSpannableString(
												application, mContext,
												messageContent, true));
					}
				}
				if (!StringUtils.isBlank(toAvatar)) {
					if (toAvatarOldUrlFailed == false) {
						ImageLoader.getInstance().displayImage(
								ImageUtils.getOldWholeUrl(toAvatar),
								holderRight.avatar,
								ImageLoaderConfig
										.initRounderDisplayOptions(180),
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
										// Here the flag is set before the retry, while the left
										// side sets it after the retry.
										toAvatarOldUrlFailed = true;
										ImageLoader
												.getInstance()
												.displayImage(
														ImageUtils
																.getWholeUrl(toAvatar),
														(ImageView) view,
														ImageLoaderConfig
																.initRounderDisplayOptions(180));
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {

									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

									}
								});
					} else {
						
						ImageLoader.getInstance().displayImage(
								ImageUtils.getWholeUrl(toAvatar),
								holderRight.avatar,
								ImageLoaderConfig
										.initRounderDisplayOptions(180));
					}

					CommonUtils.L(TAG, "本人头像》》》》》》》》"+ImageUtils.getWholeUrl(toAvatar));
				} else {
					// 这里为显示默认图片
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.login_logo,
							holderRight.avatar);
				}

				// 监听专用时间输出
				if (position > 1) {
					// Uses the same rule as the left side: rows 0 and 1 never show a time header,
					// and later rows show it only when compare_date is true for the previous and
					// current dates.
					if (TimeUtil
							.compare_date(
									listData.get(position - 1)
											.getMessageDate(),
									listData.get(position)
											.getMessageDate())) {
						holderRight.timeLinear.setVisibility(View.VISIBLE);
						holderRight.time.setText(time);
					} else {
						holderRight.timeLinear.setVisibility(View.GONE);
					}
				} else {
					holderRight.timeLinear.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}

		return convertView;
	}

	// 消息内容ImageView和聊天的内容分隔开
	static class ViewHolderLeft {
		/**
		 * The left holder also has the studio map card views, which only left-side rows can show.
		 */
		ImageView avatar, image, voice_left_img;
		TextView content;
		TextView time, talkTime;
		LinearLayout timeLinear;
		RelativeLayout StudioMap;
		TextView studioName, studioAdress;
	}

	// 消息内容ImageView和聊天的内容分隔开
	static class ViewHolderRight {
		/**
		 * The right holder has no map views, matching the right layout, which shows no location
		 * cards.
		 */
		ImageView avatar, image, voice_imagv;
		TextView content, time, talkTime;
		LinearLayout timeLinear;
	}
}
