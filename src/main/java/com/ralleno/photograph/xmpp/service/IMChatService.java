/*
 * Runs in the background and listens for chat-type messages on the shared XMPP connection. Each
 * message body is parsed as JSON into an IMMessage, a sound plays, the message is stored through
 * MessageManager, and a "roster.newmessage" broadcast carries the sender id. Messages of type 4
 * carry an order number: their order details are fetched over HTTP on a worker thread, and the
 * result goes back to the handler as code 8193 (show an order dialog that opens
 * OrderDetailActivity) or 4104 (show an error toast). The static msgType and orderNum hold the
 * state of the last message received.
 */
package com.ralleno.photograph.xmpp.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.control.AppManager;
import com.ralleno.photograph.control.BaseApplication;
import com.ralleno.photograph.control.mine.OrderDetailActivity;
import com.ralleno.photograph.control.model.IMMessage;
import com.ralleno.photograph.control.model.OrderData;
import com.ralleno.photograph.xmpp.ChatMineAcitivity;
import com.ralleno.photograph.xmpp.MessageManager;
import com.ralleno.photograph.xmpp.modle.XmppConnectionManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能 聊天服务     
 */
public class IMChatService extends Service {

	private String TAG = IMChatService.class.getSimpleName();
	private MediaPlayer mediaPlayer;
	private Handler  mHandler ;
	private OrderData orderData;
	private BaseApplication mApplication;
	private  Dialog dialog ;
	private Context context;
	/**
	 * Set to 4 after an order message (type 4) and to 0 after any other type.
	 */
	public static int msgType=0;
	/**
	 * The messageContent of the last type 4 message; loadOrderData sends it as orderNo.
	 */
	public static String orderNum;
	@Override
	public IBinder onBind(Intent intent) {
			// Returning null means the service cannot be bound and only runs once started.
			return null ;
		}
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate() {
		// context is set before initChatManager, because its failure path passes context to
		// AppExit.
		context=this;
		super.onCreate();
		// Needs XmppConnectionManager to be initialised already; if getConnection returns null,
		// the exception is caught inside and the app exits.
		initChatManager();
		mApplication=BaseApplication.getInstance();
		// The handler is created in onCreate, so it runs on the service's main thread;
		// loadOrderData runs on a worker thread and sends codes here so the dialog is shown on the
		// main thread.
		mHandler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 订单详情加载完成
				case 8193:
					
					// orderData is set by loadOrderData before it sends 8193, so every field read
					// here comes from the latest order fetched.
					showAlertDialog(orderData.getCompanyName(), "查看", orderData.getOrderNum(), orderData.getTime(),orderData.getType(), orderData.getPrice(), orderData.getAdvancePrice(), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							hideAlertDialog();
							Intent mintent=new Intent(context,OrderDetailActivity.class)
							 	.putExtra("studioName", orderData.getCompanyName())
							 	.putExtra("studioLogo", orderData.getStudioIcon())
							    .putExtra("ordernum", orderData.getOrderNum()) 
							    .putExtra("time", orderData.getTime())
							    .putExtra("classfy", orderData.getType())
							    .putExtra("wantPrice", orderData.getWantPrice())
							    .putExtra("price", orderData.getPrice())
							    .putExtra("prePrice", orderData.getAdvancePrice())
							    .putExtra("orderId", orderData.getId())
							    .putExtra("images", orderData.getImages())
							    .putExtra("service_content", orderData.getContent())
							    .putExtra("studioId", Constants.CHAT_ID);
							  	// Needed because the activity is started from a service context,
							  	// which has no task of its own.
							  	mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							  	context.startActivity(mintent);
						}
					});
					
					break;
				// 请求失败
				case 4104:
					CommonUtils.showToast(context, "服务器异常，请检查网络");
					break;
				}
			}
		};
	}
		private void initChatManager(){
			try {
				XMPPConnection conn=XmppConnectionManager.getInstance().getConnection();
		    	// Only Message.Type.chat packets reach pListener; other message types are ignored.
		    	conn.addPacketListener(pListener, new MessageTypeFilter(Message.Type.chat));
		    	
			} catch (Exception e) {
				AppManager.getInstance().AppExit(context);
			}
		}
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			return super.onStartCommand(intent, flags, startId);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			XmppConnectionManager.getInstance().getConnection().removePacketListener(pListener);
			// Frees the player left over from the last notification sound.
			if (mediaPlayer != null) mediaPlayer.release();
			
		}
			
			//聊天消息监听
			PacketListener pListener= new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					Message message=((Message)packet);
				    // Skips messages whose body is missing or is the literal text "null".
				    if(message != null && message.getBody()!=null&&!message.getBody() .equals("null")){
				    	IMMessage msg=new IMMessage();
				    	 // Releases the previous player before creating a new one, so only one
				    	 // notification player exists at a time.
				    	 if (mediaPlayer != null) mediaPlayer.release();
				    	 mediaPlayer=MediaPlayer.create(IMChatService.this, R.raw.office);
				    	 mediaPlayer.start();
				    	try {
				    		String strMsg= message.getBody();
				    		CommonUtils.L(TAG, "收到消息111111111111111111"+strMsg);
					    		// A body that is not JSON or lacks any required key throws
					    		// JSONException; the message is then neither saved nor broadcast,
					    		// though the sound has already played.
					    		JSONObject jObject = new JSONObject(strMsg);
					    		String messageFrom=jObject.getString("messageFrom");
								msg.setMessageFrom(messageFrom );
					    		msg.setMessageTo(jObject.getString("messageTo"));
					    		msg.setMessageContent(jObject.getString("messageContent"));
					    		msg.setMessageDate(jObject.getString("messageDate"));
					    		msg.setMessageType(jObject.getInt("messageType"));
					    		// Type 3 also carries latitude and longitude strings.
					    		if(jObject.getInt("messageType")==3){
					    			msg.setMessageLat(jObject.getString("messageLat"));
					    			msg.setMessageLon(jObject.getString("messageLon"));
					    			msgType=0;
					    		}else if (jObject.getInt("messageType")==4){
					    			msgType=4;
					    			// messageFrom must be numeric; otherwise NumberFormatException
					    			// lands in the general catch and the message is dropped.
					    			Constants.CHAT_ID = Integer.parseInt(msg.getMessageFrom());
					    			orderNum=jObject.getString("messageContent");
					    			CommonUtils.L(TAG, ">>ChatMineAcitivity.resumedStudioId="+ChatMineAcitivity.resumedStudioId+">>>>messageFrom="+messageFrom+Constants.ISChatMineActity);
					    			// The order load is skipped only when
					    			// Constants.ISChatMineActity is false and
					    			// ChatMineAcitivity.resumedStudioId equals the sender id; in
					    			// every other case the details are fetched on a new thread.
					    			if(!Constants.ISChatMineActity&&ChatMineAcitivity.resumedStudioId==Integer.parseInt(messageFrom)){
					    				
					    			}else{
					    				new Thread(new Runnable() {
					    					@Override
					    					public void run() {
					    						loadOrderData();
					    					}
					    				}).start();
					    			}
					    		}else{
					    			msgType=0;
					    		}
				    		// Runs for every type that parsed, after the branch has set msgType
				    		// and orderNum.
				    		MessageManager.getInstance(context).saveIMMessage(msg);
				    		Constants.ISCHATINGWITH=messageFrom;
				    		// The receiver gets the sender id as an int extra named "studioId".
				    		Intent intent=new Intent("roster.newmessage").putExtra("studioId", Integer.parseInt(messageFrom));
							sendBroadcast(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							CommonUtils.L(TAG,"收到消息Exception"+e.getMessage());
							e.printStackTrace();
						}
				    }
				}
			};
			/**
			 * Builds the order summary dialog from common_order_chat and attaches yesListener to
			 * the agree button. Its width is 4/5 of Constants.SCREEN_WIDTH and its height is 3/5
			 * of that width: for 1080 the width is 864 and the height 518.
			 */
			private void showAlertDialog(String companyName,String sure,String orderNum ,String time,String classfy,String price,String advPrice , android.view.View.OnClickListener yesListener) {
				View v = View.inflate(context, R.layout.common_order_chat, null);
				TextView order = (TextView) v.findViewById(R.id.orderNum);
				TextView date = (TextView) v.findViewById(R.id.time);
				TextView company = (TextView) v.findViewById(R.id.company);
				TextView classify = (TextView) v.findViewById(R.id.classfy);
				TextView priceView = (TextView) v.findViewById(R.id.price);
				TextView advPriceView = (TextView) v.findViewById(R.id.advPrice);
				TextView cancel = (TextView) v.findViewById(R.id.cancle);
				TextView agree = (TextView) v.findViewById(R.id.agree);
				agree.setText(sure);
				agree.setOnClickListener(yesListener);
				order.setText(orderNum);
				company.setText(companyName);
				date.setText(time);
				classify.setText(classfy);
				priceView.setText("价格：" + price);
				advPriceView.setText("预付款：" + advPrice);
				// Each call overwrites the dialog field, so hideAlertDialog closes only the most
				// recent dialog.
				dialog = new Dialog(context, R.style.loading_dialog);
				int dWidth = Constants.SCREEN_WIDTH * 4 / 5;
				int dHeight = dWidth * 3 / 5;

				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(v, new RelativeLayout.LayoutParams(dWidth, dHeight));
				// A system alert window lets the dialog appear from a service with no activity
				// window, which needs the SYSTEM_ALERT_WINDOW permission.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.show();
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						hideAlertDialog();
					}
				});

			}
			private void hideAlertDialog() {
				// Safe to call when no dialog was ever shown or when it is already closed.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			private Dialog loadingDlg;
			/**
			 * Shows a loading dialog with an animated image, sized to the intrinsic size of the
			 * app_loading_logo drawable.
			 */
			public void showloadingDialog(String msg) {
				View loading = View.inflate(context, R.layout.common_loading_dialog, null);
				ImageView spaceshipImageBg = (ImageView) loading.findViewById(R.id.loading_dialog_tips);
				TextView tipTextView = (TextView) loading.findViewById(R.id.loading_dialog_msg);
				tipTextView.setText(msg);
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.app_loading_scale);
				spaceshipImageBg.startAnimation(hyperspaceJumpAnimation);
				loadingDlg = new Dialog(context, R.style.loading_dialog);
				int dWidth = context.getResources().getDrawable(R.drawable.app_loading_logo).getIntrinsicWidth();
				int dHeight = context.getResources().getDrawable(R.drawable.app_loading_logo).getIntrinsicHeight();

				loadingDlg.setCanceledOnTouchOutside(false);
				loadingDlg.setContentView(loading, new RelativeLayout.LayoutParams(dWidth, dHeight));
				loadingDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				loadingDlg.show();
			}

			private void hideLoadingDialog() {
				// Assumes showloadingDialog ran first; otherwise loadingDlg is null.
				loadingDlg.dismiss();
			}
			/**
			 * Runs on a worker thread. It posts userId, secrettoken, orderNo (the static orderNum)
			 * and siteId (Constants.CHAT_ID) as JSON, then sends 8193 when "success" is true and
			 * the order parses, or 4104 when success is false or any JSON step fails.
			 */
			private void loadOrderData() {
				String result="";
				try {
					JSONObject param=new JSONObject();
					// Falls back to userId 0 and a null token when they are not stored.
					param.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
					param.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", null));
					param.put("orderNo", orderNum);
					param.put("siteId", Constants.CHAT_ID);
					result=HttpUtils.getHttpString("https://request.studio-app.example/website/order/info", param.toString());
					CommonUtils.L(TAG, "聊天订单详情》》》》》》》》》"+result);
					JSONObject obj=new JSONObject(result);
					boolean success=obj.getBoolean("success");
					if(success){
						// The "object" value is read as a string and parsed again as JSON before
						// its fields are read.
						String records=obj.getString("object");
						JSONObject orderJson=new JSONObject(records);
						orderData=new OrderData();
						orderData.setOrderNum(orderNum);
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
						// orderData is fully filled before 8193 is sent, so the handler never sees
						// a partial order.
						mHandler.sendEmptyMessage(8193);
					}else{
						mHandler.sendEmptyMessage(4104);
					}
				} catch (JSONException e) {
					mHandler.sendEmptyMessage(4104);
					e.printStackTrace();
				}
				
			}
}
