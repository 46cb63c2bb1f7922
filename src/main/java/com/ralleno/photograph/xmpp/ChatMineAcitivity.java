/*
 * A chat screen between the logged-in user and one studio over an XMPP connection. onCreate
 * resolves the studio's id, name and logo, opens a Smack Chat to a JID built from the id, and
 * loads stored history plus an unsaved welcome line. Text, emoji, voice and photo input all go
 * through sendChatMessage, which sends the message as JSON, stores it through MessageManager and
 * reloads the list. Incoming messages arrive as a "roster.newmessage" broadcast that reloads the
 * list and may start an order lookup. Results from background work and timers return to the UI
 * through mHandler codes, and Constants.ISChatMineActity and resumedStudioId are shared static
 * flags set as the screen is shown or left.
 */
package com.ralleno.photograph.xmpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.widgets.ScrollingTextView;
import com.ralleno.photograph.common.widgets.TakePhotoModeBar;
import com.ralleno.photograph.common.widgets.TakePhotoModeBar.onTakePhotoModeBtnClickListener;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.BaseApplication;
import com.ralleno.photograph.control.mine.OrderDetailActivity;
import com.ralleno.photograph.control.model.IMMessage;
import com.ralleno.photograph.control.model.OrderData;
import com.ralleno.photograph.control.model.StudioData;
import com.ralleno.photograph.xmpp.adapter.ChatListAdapter;
import com.ralleno.photograph.xmpp.adapter.FaceAdapter;
import com.ralleno.photograph.xmpp.adapter.FacePageAdeapter;
import com.ralleno.photograph.xmpp.modle.FileUtils;
import com.ralleno.photograph.xmpp.modle.XmppConnectionManager;
import com.ralleno.photograph.xmpp.service.IMChatService;
import com.ralleno.photograph.xmpp.utils.AudioRecorder;
import com.ralleno.photograph.xmpp.utils.GlobalData;
import com.ralleno.photograph.xmpp.utils.ICallback;
import com.ralleno.photograph.xmpp.utils.MediaPlayerTalk;
import com.ralleno.photograph.xmpp.utils.RecordMicView;
import com.ralleno.photograph.xmpp.utils.TimeUtil;
import com.ralleno.photograph.xmpp.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.Chat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页面
 */
public class ChatMineAcitivity extends BaseActivity {
	/** 从相机中获取 **/
	private static final int FROM_CAMERA = 2013;
	/** 从相册中获取 **/
	private static final int FROM_ALBUM = 2014;
	private Button mFaceBtn;
	private EditText mEditText = null;
	private LinearLayout mFaceRoot;
	private ViewPager mFaceViewPager;
	private LinearLayout mIndicator;
	private ImageView[] mIndicatorImages = null;
	/**
	 * Emoji keys copied from the application's emoji map; a grid cell's index into this list is
	 * also used as an index into that map's values(), so it relies on keys and values being read
	 * in matching order.
	 */
	private List<String> mFaceMapKeys;

	/**
	 * True while the emoji panel is open; the face button toggles it and a touch on the message
	 * list clears it.
	 */
	private boolean mIsFaceShow = false;

	private InputMethodManager mInputMethodManager = null;

	/**
	 * Page last selected in the emoji pager, set by onPageSelected and used to turn a cell
	 * position into an emoji index.
	 */
	private int mCurrentPage = 0;

	/**
	 * Created during construction on the main thread, so runnables posted to it from
	 * recordCallback run there and can touch views.
	 */
	private Handler handler = new Handler();

	private String TAG = ChatMineAcitivity.class.getSimpleName();
	/**
	 * Created once in onCreate for mJid; sendChatMessage sends every outgoing message through it.
	 */
	private Chat mChat;
	/**
	 * Replaced with a freshly loaded list on each reload, so the welcome line added in onCreate is
	 * not part of later reloads.
	 */
	private List<IMMessage> mMessagePool = new ArrayList<IMMessage>();
	private String mJid = null;
	private ListView mListView;
	/**
	 * 照相照片
	 */
	private String mImagePath;
	private ScrollingTextView studioTitle;

	private String toAvatar = null;
	/**
	 * -1 when no login id is stored; used as the sender id of outgoing messages.
	 */
	private int userId;

	/** 影楼名称 */
	private String fromAvatarName = null;

	/** 影楼头像 */
	private String fromAvatarLogo = null;
	/**
	 * The studio of this chat screen.
	 */
	private int studioId;
	/** The studio of the chat screen last resumed, for IMChatService. */
	public static int resumedStudioId;
	private ChatListAdapter mAdapter;
	private RelativeLayout common_back;
	private TextView send_btn;
	/** 照片模式底部下拉弹出框 **/
	private TakePhotoModeBar mSelectPhotoModeBar = null;
	/** 话筒 **/
	private Button voice_btn;
	/** 文字 **/
	private Button wenzi_btn;
	/** 第一个说话 **/
	private LinearLayout speak1;
	/** 第二个说话 **/
	private LinearLayout speak2;
	/** 说话 **/
	private TextView speak_btn;
	/** 图片 **/
	private Button image_send;
	private AudioRecorder recorder;

	boolean istalk = false;
	/** 是否停止录音 **/
	private boolean stop = true;
	/** 录音 **/
	private RecordMicView recordMicView;
	/** 录音视图 **/
	private Rect recordMicViewRect;
	/** 进行解析的音频字符 **/
	String talk;
	/** 语音时长 **/
	int duration;
	/** 定时器 **/
	private TimeCount timeCount;
	/**
	 * Filled only when the intent carries neither a studio name nor a logo.
	 */
	private List<StudioData> studioList;
	/** 订单提示框 **/
	private RelativeLayout order;
	private TextView orderNumber;
	private TextView classify;
	private TextView time;
	private TextView offer_price;
	private TextView advance_price;
	private TextView agree_btn;
	/**
	 * Written by OrderDetail on its worker thread, then read by the 8193 handler case after that
	 * message is posted.
	 */
	private OrderData orderData;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		findviewByid();
		// Recording results and volume updates come back through recordCallback; the first limit
		// passed is 60 * 1000 = 60000 ms.
		recorder = new AudioRecorder(recordCallback, 60 * 1000L, 1000L, 500L);
		// Must be assigned before the preference reads that follow it.
		mApplication = (BaseApplication) getApplication();
		/** 获取头像地址 **/
		toAvatar = mApplication.mSharedPreferences.getString("usericon", "");
		/** 获取登陆id **/
		userId = mApplication.mSharedPreferences.getInt("userId", -1);

		/** 定时器 **/
		timeCount = new TimeCount(20000L, 1000); // 构造CountDownTimer对象

		// -1 when the intent has no studio id.
		studioId = getIntent().getIntExtra("studioId", -1);
		fromAvatarName = getIntent().getStringExtra("studioName");
		fromAvatarLogo = getIntent().getStringExtra("studioLogo");
		// False while this screen is in front; it is set to true just before leaving for the order
		// screen, camera, album or by going back.
		Constants.ISChatMineActity = false;
		//收不到值
		if (StringUtils.isEmpty(fromAvatarName) && StringUtils.isEmpty(fromAvatarLogo)) {
			studioList = MessageManager.getInstance(this).getStudio(studioId);
			// With no stored row, name and logo stay empty and the title keeps its layout text.
			if (studioList.size() != 0) {
				fromAvatarName = studioList.get(0).getName();
				fromAvatarLogo = studioList.get(0).getLogo();
				CommonUtils.L(TAG, ">>>>>>查影楼信息表");
			}
		} else {
			StudioData studioData = new StudioData();
			studioData.setId(studioId);
			studioData.setLogo(fromAvatarLogo);
			studioData.setName(fromAvatarName);
			CommonUtils.L(TAG, ">>>>>>保存影楼信息");
			MessageManager.getInstance(this).saveStudioInfo(studioData);
		}
		
		CommonUtils.L(TAG, "studioId:" + studioId + "-fromAvatarName:" + fromAvatarName + "-fromAvatarLogo:" + fromAvatarLogo);

		if (!StringUtils.isEmpty(fromAvatarName)) {
			studioTitle.setText(fromAvatarName);
		}
		
		// Message codes used in this file: 0 hides the order panel (from TimeCount), 4112 and 4113
		// close the loading dialog after a photo send succeeds or fails, 3 reports a failed order
		// lookup, and 8193 shows the order panel filled from orderData.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					order.setVisibility(View.GONE);
					break;
				case 4112:
					// Any exception from closing the dialog is swallowed so the remaining steps of
					// the case still run.
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					break;
				case 3:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.showToast(ChatMineAcitivity.this, "服务器异常，请稍后重试");
					break;
				case 4113:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.showToast(ChatMineAcitivity.this, "图片发送失败，请稍后重试");
					break;
				case 8193:
					// Each arriving order restarts the countdown, so the panel hides 20 s after
					// the latest one unless it is tapped first.
					timeCount.start();
					order.startAnimation(AnimationUtils.loadAnimation(ChatMineAcitivity.this, R.anim.show_push_up_in));
					order.setVisibility(View.VISIBLE);
					orderNumber.setText(orderData.getOrderNum());
					classify.setText(orderData.getType());
					time.setText(orderData.getTime());
					advance_price.setText(orderData.getAdvancePrice());
					offer_price.setText(orderData.getPrice());
					agree_btn.setText("查看");
					// The listener is replaced on every order and reads the orderData field when
					// tapped, so it opens whichever order arrived last.
					agree_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							Constants.ISChatMineActity = true;
							order.setVisibility(View.GONE);
							// The studioId extra passed on is Constants.CHAT_ID, not this screen's
							// studioId field.
							Intent intent = new Intent(ChatMineAcitivity.this, OrderDetailActivity.class).putExtra("studioName", orderData.getCompanyName()).putExtra("studioLogo", orderData.getStudioIcon()).putExtra("ordernum", orderData.getOrderNum()).putExtra("time", orderData.getTime()).putExtra("classfy", orderData.getType()).putExtra("wantPrice", orderData.getWantPrice()).putExtra("price", orderData.getPrice()).putExtra("prePrice", orderData.getAdvancePrice()).putExtra("orderId", orderData.getId()).putExtra("images", orderData.getImages()).putExtra("service_content", orderData.getContent()).putExtra("studioId", Constants.CHAT_ID);
							startActivity(intent);
						}
					});
					break;

				default:
					break;
				}
			};
		};

		mSelectPhotoModeBar = new TakePhotoModeBar(this, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Shared static copy of the studio id; the JID below is that id plus "studio" and the
		// server name, so studio 15 gives "15studio@" followed by the xmpp_service_name string.
		Constants.CHAT_NAME = String.valueOf(studioId);
		mJid = Constants.CHAT_NAME + "studio" + "@" + getString(R.string.xmpp_service_name);
		// Needs an existing connection from XmppConnectionManager; no listener is given, so
		// incoming messages reach this screen only through the broadcast receiver.
		mChat = XmppConnectionManager.getInstance().getConnection().getChatManager().createChat(mJid, null);
		
		mMessagePool = MessageManager.getInstance(this).getMessageListByFrom(String.valueOf(studioId));
		// A welcome line from the studio to the user, type 0, kept only in memory and never saved.
		IMMessage  newMessage = new IMMessage();
		newMessage.setMessageFrom(String.valueOf(studioId));
		newMessage.setMessageTo(String.valueOf(userId));
		if (!StringUtils.isBlank(fromAvatarName)) {
			newMessage.setMessageContent("欢迎光临 " + fromAvatarName);
		}else{
			newMessage.setMessageContent("欢迎光临 " );
		}
		
		newMessage.setMessageDate(TimeUtil.getTime(System.currentTimeMillis()));
		newMessage.setMessageType(0);
		mMessagePool.add(newMessage);
		if (mMessagePool != null && mMessagePool.size() > 0) {
			// Sorting relies on IMMessage's natural ordering; the same sort follows every reload.
			Collections.sort(mMessagePool);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("roster.newmessage");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(messageReceiver, filter);
		mPreferences = getSharedPreferences("xmpp_setting", MODE_PRIVATE);

		// initView needs the message pool and mApplication set above, and initFacePage needs the
		// views from findviewByid, so these run last.
		initView();
		initFacePage();
		setListener();
	}

	private void initView() {
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The adapter starts with the initial pool; later reloads hand it new lists through
		// refreshMessage.
		mAdapter = new ChatListAdapter(this, mMessagePool, mApplication, fromAvatarLogo, toAvatar, studioId);
		mListView.setAdapter(mAdapter);
		// The pool holds at least the welcome line here, so the index is 0 or more and the list
		// opens at its newest message.
		mListView.setSelection(mMessagePool.size() - 1);
	}

	private void findviewByid() {
		recordMicView = (RecordMicView) findViewById(R.id.record_mic);
		mListView = (ListView) findViewById(R.id.chatList);
		studioTitle = (ScrollingTextView) findViewById(R.id.studioTitle);
		send_btn = (TextView) findViewById(R.id.send_btn);
		common_back = (RelativeLayout) findViewById(R.id.common_back);
		mFaceBtn = (Button) findViewById(R.id.from_face_send);
		mEditText = (EditText) findViewById(R.id.chatEdit);
		// mTextWatcher is a field initializer, so it already exists when this runs in onCreate.
		mEditText.addTextChangedListener(mTextWatcher);
		mFaceRoot = (LinearLayout) findViewById(R.id.friend_detail_face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.friend_detail_face_container);
		mIndicator = (LinearLayout) findViewById(R.id.friend_detail_face_indicator);
		speak1 = (LinearLayout) findViewById(R.id.speak_btn1);
		speak2 = (LinearLayout) findViewById(R.id.speak_btn2);
		voice_btn = (Button) findViewById(R.id.voice_send_btn);
		wenzi_btn = (Button) findViewById(R.id.wenzi_btn);
		speak_btn = (TextView) findViewById(R.id.talk2_tex);
		image_send = (Button) findViewById(R.id.from_album_send);
		order = (RelativeLayout) findViewById(R.id.order);
		orderNumber = (TextView) findViewById(R.id.orderNumber);
		classify = (TextView) findViewById(R.id.classify);
		time = (TextView) findViewById(R.id.time);
		offer_price = (TextView) findViewById(R.id.offer_price);
		advance_price = (TextView) findViewById(R.id.advance_price);
		agree_btn = (TextView) findViewById(R.id.agree);
	}

	/**
	 * Wires all input controls; the voice listeners are installed lazily, the first time the voice
	 * button is pressed.
	 */
	private void setListener() {
		/** 发送图片 **/
		image_send.setOnClickListener(new OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			public void onClick(View v) {
				// The keyboard is hidden first so the photo-mode bar is not drawn behind it.
				mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mSelectPhotoModeBar.showAtLocation(image_send, Gravity.BOTTOM, 0, 0);
				mSelectPhotoModeBar.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				mSelectPhotoModeBar.setOnButtonClickListener(new onTakePhotoModeBtnClickListener() {

					public void onFromCameraBtnClick() {
						mSelectPhotoModeBar.dismiss();
						if (CommonUtils.isSdCardExsit()) {
							// A 14-digit yyyyMMddHHmmss stamp names the temp file; the camera
							// writes to mImagePath and onActivityResult reads the image back from
							// that same path.
							SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
							String timeStamp = format.format(new Date());
							mImagePath = Constants.BASE_TEMP_IMAGE_PATH + timeStamp + ".jpg";
							File tmpCameraFile = new File(mImagePath);
							startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpCameraFile)), FROM_CAMERA);
							Constants.ISChatMineActity = true;
						} else {
							CommonUtils.showToast(ChatMineAcitivity.this, "请检查SD卡是否挂载！");
						}

					}

					public void onFromAlbumBtnClick() {
						mSelectPhotoModeBar.dismiss();
						if (CommonUtils.isSdCardExsit()) {
							Constants.ISChatMineActity = true;
							// The album result comes back as a content Uri in the result intent's
							// data.
							startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), FROM_ALBUM);
						} else {
							CommonUtils.showToast(ChatMineAcitivity.this, "请检查SD卡是否挂载！");
						}
					}
				});
			}
		});
		// 发送文本消息
		send_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Input is trimmed and blank input is ignored; if sending throws, the text is kept
				// in the box because setText("") is skipped.
				String message = mEditText.getText().toString().trim();
				if (!StringUtils.isEmpty(message)) {
					try {
						sendChatMessage(message.trim(), 0);
						mEditText.setText("");
						mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
						if (mFaceRoot.getVisibility() == View.VISIBLE) {
							mFaceRoot.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		common_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Constants.ISChatMineActity = true;
				finish();
			}
		});

		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the list still gets the touch and scrolls normally.
				mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
				return false;
			}
		});

		mFaceBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between the emoji panel and the soft keyboard, never showing both.
				if (!mIsFaceShow) {
					mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					mFaceRoot.setVisibility(View.VISIBLE);
					mIsFaceShow = true;
				} else {
					mFaceRoot.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(mEditText, 0);
					mIsFaceShow = false;
				}
			}
		});

		//按住说话
		voice_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Swaps the text row for the hold-to-talk row; the text button swaps it back.
				mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				speak1.setVisibility(View.GONE);
				speak2.setVisibility(View.VISIBLE);
				wenzi_btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						speak1.setVisibility(View.VISIBLE);
						speak2.setVisibility(View.GONE);
					}
				});
				
				//松开发送
				speak_btn.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						// A press starts recording, dragging outside the button's screen rectangle
						// cancels it, and releasing stops it; the recording itself is sent from
						// recordCallback.onSuccess.
						if(action == MotionEvent.ACTION_DOWN){
							startRecord();
							speak_btn.setText("松开发送");
							speak_btn.setBackgroundResource(R.color.reddeep);
						}else if(action == MotionEvent.ACTION_MOVE){
							if(!stop){
							float rawX = event.getRawX();  
							float rawY = event.getRawY();  
							// The button's screen rectangle is computed on the first move and then
							// reused.
							if(recordMicViewRect==null){  
							recordMicViewRect = Utils.getViewAbsoluteLocation(speak_btn);  
							} 
							// Raw coordinates are screen coordinates, matching the absolute
							// rectangle from getViewAbsoluteLocation.
							if(!recordMicViewRect.contains((int)rawX, (int)rawY)){  
								cancelRecord();
								speak_btn.setText("按住说话");
								speak_btn.setBackgroundResource(R.drawable.speak_voice_bg);
							}
							}
						}else if(action == MotionEvent.ACTION_UP){
							// After a cancel, stop is true, so the release of the same gesture
							// does nothing.
							if(!stop){
							stopRecord();
							speak_btn.setText("按住说话");
							speak_btn.setBackgroundResource(R.drawable.speak_voice_bg);
							istalk = true;
							}
						}
						// Consuming every event keeps the MOVE and UP events of the gesture coming
						// to this view.
						return true;
					}
				});
			}
		});
	}

	private void startRecord() {
		// Clearing stop lets the move and release branches of the touch listener act.
		stop = false;
		recordMicView.setVisibility(View.VISIBLE);
		recorder.startRecorder();
	}

	private void stopRecord() {
		stop = false;
		// Hides the mic view and ends recording; the recorder reports the result through
		// recordCallback.
		recordMicView.setVisibility(View.INVISIBLE);
		recorder.stop();
	}

	private void cancelRecord() {
		// Setting stop makes the rest of the gesture ignored, so a cancelled recording is not sent
		// on release.
		stop = true;
		recordMicView.setVisibility(View.INVISIBLE);
		recorder.cancel();
	}

	/**
	 * Receives recorder events and posts all UI work to handler; onSuccess expects exactly two
	 * results, the second being the duration.
	 */
	private ICallback recordCallback = new ICallback() {
		@Override
		public void onSuccess(final Object... result) {
			// Any other result shape is routed to onError with an empty message, which shows the
			// default error text.
			if (result == null || result.length != 2) {
				onError(0, "");
				return;
			}
			handler.post(new Runnable() {
				@SuppressLint("SimpleDateFormat")
				public void run() {
					stopRecord();
					// A duration of 0 or less is treated as too short and nothing is sent.
					duration = (Integer) result[1];
					if (duration > 0) {
						istalk = true;
						// The recorded file is read whole and Base64-encoded into talk.
						byte[] bt = FileUtils.getBytesFromFile(recorder.files);
						talk = Base64.encodeToString(bt, Base64.DEFAULT);
						try {
							SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
							String timeStamp = format.format(new Date());
							String durationText = duration + "";
							// The duration is forced to two characters: 5 becomes "05", 42 stays
							// "42" and 123 becomes "99".
							if (1 == durationText.length()) {
								durationText = "0" + durationText;
							} else if (durationText.length() > 2) {
								durationText = "99";
							}
							// Voice content is "base64", then the 14-character stamp, the
							// two-digit duration and the audio data, sent as type 2; for a 7 s
							// clip the duration part is "07".
							sendChatMessage("base64" + timeStamp + durationText + talk, 2);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
						if (mFaceRoot.getVisibility() == View.VISIBLE) {
							mFaceRoot.setVisibility(View.GONE);
						}
					} else {
						CommonUtils.showToast(getApplicationContext(), "录音时间太短");
					}
				}
			});
		}

		@Override
		public void onProgress(int progress) {
			handler.post(new Runnable() {
				public void run() {
					updateVolume();
				}
			});
		}

		private void updateVolume() {
			int amplitude = recorder.getAmplitude();
			// Integer math maps the amplitude onto images 0 to 6: 16384 * 7 / 32768 = 3 and 32767
			// gives 6.
			int volumeImgIndex = amplitude * 7 / 32768;
			recordMicView.setVolumeImg(volumeImgIndex);
		}

		@Override
		public void onError(int code, final String info) {
			handler.post(new Runnable() {
				public void run() {
					stopRecord();
					// A non-empty info string is shown as is; otherwise a generic recording error
					// is shown.
					if (info != null && info.length() > 0) {
						Utils.show(info, ChatMineAcitivity.this);
					} else {
						Utils.show("录音出错", ChatMineAcitivity.this);
					}
				}
			});
		}
	};

	/** 消息广播处理 **/
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On each new-message broadcast the whole conversation is reloaded from
			// MessageManager, sorted and shown, not just the new message.
			String action = intent.getAction();
			if ("roster.newmessage".equals(action)) {
				mMessagePool = MessageManager.getInstance(ChatMineAcitivity.this).getMessageListByFrom(String.valueOf(studioId));
				CommonUtils.L(TAG, "收到消息>>>>>>>"+mMessagePool.size());
				if (mMessagePool != null && mMessagePool.size() > 0) {
					Collections.sort(mMessagePool);
				}
				refreshMessage(mMessagePool);
				// An order lookup starts only when the service's last message type is 4 and the
				// studio it marks as current is this one.
				if (IMChatService.msgType == 4) {
					if (Constants.ISCHATINGWITH.equals(String.valueOf(studioId))) {
						new OrderDetail().execute();
					}
				}

			}
		}
	};

	/** 刷新当前消息数据 **/
	protected void refreshMessage(List<IMMessage> messages) {
		// The adapter takes the new list, and the list then scrolls to the last row.
		mAdapter.refresh(messages);
		mListView.setSelection(messages.size() - 1);
		mListView.invalidate();
	}

	/** 发送聊天信息 **/
	private void sendChatMessage(String messageContent, int messageType) throws Exception {
		// The Smack packet built here gets a time property, but the content that mChat.sendMessage
		// sends below is the Gson JSON of newMessage.
		org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
		IMMessage newMessage = new IMMessage();
		message.setProperty("immessage.time", TimeUtil.getChatTime(System.currentTimeMillis()));
		newMessage.setMessageFrom(userId + "");
		newMessage.setMessageTo(studioId + "");
		newMessage.setMessageContent(messageContent);
		// Types used by callers: 0 for text, 1 for a photo and 2 for voice.
		newMessage.setMessageType(messageType);
		String date = TimeUtil.getTime(System.currentTimeMillis());
		newMessage.setMessageDate(date);
		Gson gson = new Gson();
		String params = gson.toJson(newMessage);
		CommonUtils.L(TAG, "已发送》》》》》》》》》》》" + params);
		Boolean authenticated = XmppConnectionManager.getInstance().getConnection().isAuthenticated();
		// The message is sent only when the connection is authenticated; otherwise it is stored
		// with send flag 0 so it can be shown as unsent.
		if (authenticated) {
			// If sending throws, the exception reaches the caller before the save below, so the
			// message is neither stored nor shown.
			mChat.sendMessage(params);
			newMessage.setSendSuccess(1);
		} else {
			newMessage.setSendSuccess(0);
		}

		// The message is saved and the conversation reloaded from storage, so the list shows
		// exactly what is stored plus nothing added in memory.
		MessageManager.getInstance(this).saveIMMessage(newMessage);
		mMessagePool = MessageManager.getInstance(this).getMessageListByFrom(String.valueOf(studioId));
		if (mMessagePool != null && mMessagePool.size() > 0) {
			Collections.sort(mMessagePool);
		}

		refreshMessage(mMessagePool);
	}

	private void initFacePage() {

		// Builds six fixed emoji pages and one indicator dot per page, with the first dot marked
		// current.
		Set<String> keysetString = mApplication.getEmojiStaticMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keysetString);
		List<View> lv = new ArrayList<View>();
		// The page count of 6 must match the loop in onPageSelected, which also assumes six
		// indicator images.
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		mIndicatorImages = new ImageView[lv.size()];

		mIndicator.removeAllViews();
		for (int i = 0; i < mIndicatorImages.length; i++) {
			ImageView mImage = new ImageView(this);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mParams.leftMargin = 5;
			mParams.rightMargin = 5;
			mImage.setLayoutParams(mParams);
			mImage.setScaleType(ScaleType.CENTER_INSIDE);
			mIndicatorImages[i] = mImage;
			if (i == 0) {
				mIndicatorImages[i].setBackgroundResource(R.drawable.aio_face_indicator_current);
			} else {
				mIndicatorImages[i].setBackgroundResource(R.drawable.aio_face_indicator);
			}
			mIndicator.addView(mIndicatorImages[i]);
		}
		mFaceViewPager.setOnPageChangeListener(new CustomPageChangeListener());
		adapter.notifyDataSetChanged();
		// The panel starts hidden; the face button opens it.
		mFaceRoot.setVisibility(View.GONE);
	}

	private GridView getGridView(int i) {
		// One emoji page: a 7-column grid whose adapter is given its page number i.
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i, mApplication));
		// Consuming ACTION_MOVE stops the grid from scrolling its own cells.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 删除图片的动作
				if (position == BaseApplication.EMOJI_NUMBER) {
					int selection = mEditText.getSelectionStart();
					String text = mEditText.getText().toString();
					if (selection > 0) {
						// substring(selection - 1) runs to the end of the text. It equals "]" only
						// when the cursor is at the end and the last character is "]". In that
						// case, if the text has a "[", everything from the last "[" up to the cursor is removed as one
						// emoji code. Otherwise one character before the cursor is deleted, and
						// with the cursor at 0 nothing happens.
						String tail = text.substring(selection - 1);
						if ("]".equals(tail) && text.lastIndexOf("[") >= 0) {
							int start = text.lastIndexOf("[");
							int end = selection;
							mEditText.getText().delete(start, end);
						} else {
							mEditText.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// Uses mCurrentPage rather than i; clicks reach only the visible page, which
					// onPageSelected has recorded. Page 2, cell 3 gives index 2 * EMOJI_NUMBER +
					// 3.
					int count = mCurrentPage * BaseApplication.EMOJI_NUMBER + position;
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) mApplication.getEmojiStaticMap().values().toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = 32;
						int newWidth = 32;
						// Scales the emoji to 32 x 32 px; a 64 x 48 source gives a width scale of
						// 0.5 and a height scale of about 0.667.
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(ChatMineAcitivity.this, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(emojiStr);
						// The image covers the key from its "[" to its "]" inclusive, and the
						// result is appended at the end of the text, not at the cursor.
						spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mEditText.append(spannableString);
					} else {
						// When the image cannot be decoded, the key text is inserted at the cursor
						// and the cursor is moved just past it.
						String ori = mEditText.getText().toString();
						int index = mEditText.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						mEditText.setText(stringBuilder.toString());
						mEditText.setSelection(index + mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Shows the send button while the box has text and the voice button when it is empty.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		private CharSequence currentText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			currentText = s;
			// Any change shows the send button at once; afterTextChanged then switches back to
			// voice if the box became empty.
			send_btn.setVisibility(View.VISIBLE);
			voice_btn.setVisibility(View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// currentText is set in onTextChanged, which runs before this method for each change.
			if (currentText.length() != 0) {
				send_btn.setVisibility(View.VISIBLE);
				voice_btn.setVisibility(View.GONE);
			} else {
				send_btn.setVisibility(View.GONE);
				voice_btn.setVisibility(View.VISIBLE);
			}

		}
	};

	/** 表情翻页监听 **/
	private class CustomPageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// 表情切换时，更换显示的小圆点
		public void onPageSelected(int position) {
			// Records the page for index math in the grid click handler and moves the current dot
			// to it.
			mCurrentPage = position;
			for (int i = 0; i < 6; i++) {
				if (i == position) {
					mIndicatorImages[i].setBackgroundResource(R.drawable.aio_face_indicator_current);
				} else {
					mIndicatorImages[i].setBackgroundResource(R.drawable.aio_face_indicator);
				}
			}
		}
	}

	/** 控制表情翻页防止滑动 **/
	private OnTouchListener forbidenScroll() {
		// Returning true only for ACTION_MOVE lets taps still reach the grid's item click
		// listener.
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Stops and releases each non-null player in the shared GlobalData list, then removes the
		// receiver registered in onCreate.
		super.onDestroy();
		for (MediaPlayerTalk mediaPlayerTalk : GlobalData.mMediaPlayerTalkList) {
			if (mediaPlayerTalk != null) {
				mediaPlayerTalk.stopMusic();
				mediaPlayerTalk.destoryMusic();
			}
		}
		unregisterReceiver(messageReceiver);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing happens unless the result is RESULT_OK; then a loading dialog is shown that the
		// 4112 or 4113 message closes.
		super.onActivityResult(requestCode, resultCode, data);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = format.format(new Date());
		if (Activity.RESULT_OK == resultCode) {
			CommonUtils.showloadingDialog(this, "正在发送，请稍后...");
			CommonUtils.L(TAG, ">>>>>>>>发送照片dialog>>>>>>>>>>");
			switch (requestCode) {
			case FROM_CAMERA:
				try {
					// The camera result is read from mImagePath set before the capture was
					// launched, not from the result intent.
					Uri uri = Uri.fromFile(new File(mImagePath));
					CommonUtils.L(TAG, "从相机返回uri>>>>>" + uri);
					Bitmap btp = FileUtils.getUriToBitmap(this, uri, Constants.SCREEN_WIDTH);
					// The fully qualified name picks the common FileUtils, which turns the bitmap
					// into Base64 text; the other FileUtils decoded it at screen width.
					String base64 = com.ralleno.photograph.common.utils.FileUtils.comp(btp);
					// Photo content is "base64", the 14-character stamp and the image data, with
					// no duration digits, sent as type 1.
					sendChatMessage("base64" + timeStamp + base64, 1);
					mHandler.sendEmptyMessage(4112);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4113);
				}

				break;
			case FROM_ALBUM:
				try {
					// Any exception here, including a missing result intent, ends in the 4113
					// failure message.
					Uri uri = data.getData();
					CommonUtils.L(TAG, "从相册返回uri>>>>>" + uri);
					Bitmap btp = FileUtils.getUriToBitmap(this, uri, Constants.SCREEN_WIDTH);
					String base64 = com.ralleno.photograph.common.utils.FileUtils.comp(btp);
					CommonUtils.L(TAG, "从相册返回base64>>>>>" + base64);
					sendChatMessage("base64" + timeStamp + base64, 1);
					mHandler.sendEmptyMessage(4112);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4113);
				}

				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Runs the order lookup on a worker thread and reports only through mHandler: 8193 with
	 * orderData filled on success, 3 on an unsuccessful reply or a JSON error.
	 */
	private class OrderDetail extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				JSONObject param = new JSONObject();
				// Here a missing user id defaults to 0, unlike the -1 read in onCreate.
				param.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
				param.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", null));
				// The order number comes from IMChatService's static field, and the same value is
				// stored into orderData below.
				param.put("orderNo", IMChatService.orderNum);
				param.put("siteId", Constants.CHAT_ID);
				String result = HttpUtils.getHttpString("https://api.studio-app.example/website/order/info", param.toString());
				CommonUtils.L(TAG, "订单详情》》》》》》》》》" + result);
				JSONObject obj = new JSONObject(result);
				// getBoolean and each getString below throw JSONException when a key is missing,
				// which lands in the catch and posts code 3.
				boolean success = obj.getBoolean("success");
				if (success) {
					String records = obj.getString("object");
					JSONObject orderJson = new JSONObject(records);
					orderData = new OrderData();
					orderData.setOrderNum(IMChatService.orderNum);
					orderData.setTime(orderJson.getString("createTime"));
					orderData.setId(orderJson.getInt("id"));
					orderData.setAdvancePrice(orderJson.getString("preprice"));
					orderData.setPrice(orderJson.getString("price"));
					orderData.setType(orderJson.getString("name"));
					orderData.setCompanyName(orderJson.getString("company"));
					orderData.setWantPrice(orderJson.getString("priceName"));
					orderData.setStudioIcon(orderJson.getString("logo"));
					orderData.setContent(orderJson.getString("content"));
					orderData.setImages(orderJson.getString("images"));
					mHandler.sendEmptyMessage(8193);
				} else {
					mHandler.sendEmptyMessage(3);
				}
			} catch (JSONException e) {
				mHandler.sendEmptyMessage(3);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Its only job is onFinish posting code 0, which hides the order panel.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the screen as in front again and records which studio it shows; the analytics page
		// start here is paired with the page end in onPause.
		Constants.ISChatMineActity = false;
		resumedStudioId = studioId;
		CommonUtils.L(TAG, "onResume");
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed so the flag reads true once the screen is being closed.
		Constants.ISChatMineActity = true;
	}
}
