/*
 * Shows one photography order's details, taken from the launching Intent, and lays its sample
 * photos out as a horizontal strip of thumbnails. From the screen the user can chat with the
 * studio, open the studio page, or pay the prepayment through Alipay. Network work runs on plain
 * background threads: SureOrder confirms the order, and loadData fetches payment credentials into
 * the static PartnerConfig. Those threads report back only by sending empty messages to mHandler,
 * which shows or hides the loading dialog, toasts a failure or starts Alipay. mHandler must
 * therefore exist before findView wires the listeners and before any thread starts.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.alipay.Alipay;
import com.ralleno.photograph.common.alipay.PartnerConfig;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.campaign.LargeImageActivity;
import com.ralleno.photograph.control.model.QueryEntity;
import com.ralleno.photograph.control.studio.StudioDetailActivity;
import com.ralleno.photograph.xmpp.ChatMineAcitivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单页面
 */
public class OrderDetailActivity extends BaseActivity {

	private String TAG = OrderDetailActivity.class.getSimpleName();
	private String time, classfy, price, wantPrice, ordernum, prepay_Price;
	private String photo_show, service_content;
	private LinearLayout common_back;
	private TextView orderNumTex, timeTex, classfyTex, priceTex, wantPriceTex,
			prepay_PriceTex;
	private TextView service_contentTex,textpicshow;
	private LinearLayout consultLine, paymentLine, goShopLine, image_layout;
	/**
	 * orderId and studioId default to -1 when the Intent lacks them and are sent unchanged to the
	 * confirm call. With isfromOrder 0 the order is confirmed on entry; any other value defers
	 * confirmation until payment is tapped.
	 */
	private int orderId = -1, isfromOrder = 0, studioId = -1;
	private String studioLogo, studioName;
	private HorizontalScrollView scrollView;
	/**
	 * Picture paths split from photo_show. The load-failure and click callbacks read this list
	 * long after findView returns, and findView is the only place that reassigns it.
	 */
	private List<String> pictureList = new ArrayList<String>();
	private View service_content_line, pic_listview_line;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		// 获取页面传值
		orderId = getIntent().getIntExtra("orderId", -1);
		ordernum = getIntent().getStringExtra("ordernum");
		time = getIntent().getStringExtra("time");
		classfy = getIntent().getStringExtra("classfy");
		wantPrice = getIntent().getStringExtra("wantPrice");
		price = getIntent().getStringExtra("price");
		prepay_Price = getIntent().getStringExtra("prePrice");
		service_content = getIntent().getStringExtra("service_content");
		photo_show = getIntent().getStringExtra("images");
		CommonUtils.L(TAG, "样照》》《《《《>>>>>>>" + photo_show);
		studioId = getIntent().getIntExtra("studioId", -1);
		studioLogo = getIntent().getStringExtra("studioLogo");
		studioName = getIntent().getStringExtra("studioName");
		isfromOrder = getIntent().getIntExtra("isfromOrder", 0);
		// Runs on the main thread, so every UI change after a network call goes through here. 4098
		// hides the dialog and toasts a connection failure, 8194 starts Alipay with the current
		// PartnerConfig values, 4100 shows the loading dialog and 4101 hides it.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4098:
					CommonUtils.hideLoadingDialog();
					CommonUtils.showToast(OrderDetailActivity.this, "连接服务器失败");
					break;
				case 8194:
					// 调用支付宝进行支付
					Alipay pay = new Alipay(OrderDetailActivity.this);
					pay.pay();
					break;
				case 4100:
					CommonUtils.showloadingDialog(OrderDetailActivity.this,
							"正在加载中，请稍后...");
					break;
				case 4101:
					CommonUtils.hideLoadingDialog();
					break;
				default:
					break;
				}
			}

		};
		// Must come after the handler is assigned, because the listeners set up in findView post
		// to mHandler.
		findView();
		// isfromOrder 为 0 时进入页面即调用接口确认订单
		if (0 == isfromOrder) {
			// SureOrder makes a blocking HTTP call, so it runs off the main thread. Its boolean
			// result is discarded here, and a failure shows only as the 4098 toast.
			new Thread(new Runnable() {
				@Override
				public void run() {
					SureOrder();
				}
			}).start();
		}
	}

	private void findView() {
		scrollView=(HorizontalScrollView)findViewById(R.id.imges_horizontal_layout);
		orderNumTex = (TextView) findViewById(R.id.orderNum);
		timeTex = (TextView) findViewById(R.id.publish_time);
		classfyTex = (TextView) findViewById(R.id.classfy);
		priceTex = (TextView) findViewById(R.id.Price);
		wantPriceTex = (TextView) findViewById(R.id.wantPrice);
		prepay_PriceTex = (TextView) findViewById(R.id.prepay_Price);
		service_contentTex = (TextView) findViewById(R.id.service_content);
		consultLine = (LinearLayout) findViewById(R.id.studio_detail_chat_layout);
		paymentLine = (LinearLayout) findViewById(R.id.studio_detail_pay_layout);
		goShopLine = (LinearLayout) findViewById(R.id.studio_detail_going_layout);
		common_back = (LinearLayout) findViewById(R.id.common_back_layout);
		service_content_line = findViewById(R.id.service_content_line);
		pic_listview_line = findViewById(R.id.pic_listview_line);
		textpicshow = (TextView) findViewById(R.id.textpicshow);
		image_layout = (LinearLayout) findViewById(R.id.images_body);
		orderNumTex.setText("需求单号:" + ordernum);
		timeTex.setText("发布时间:" + time);
		classfyTex.setText("类别:" + classfy);
		// A blank or null price falls back to 暂无 instead of printing the text "null".
		if (!StringUtils.isBlank(wantPrice)) {
			wantPriceTex.setText("预算价格:" + wantPrice);
		} else {
			wantPriceTex.setText("预算价格:暂无");
		}
		if (!StringUtils.isBlank(price)) {
			priceTex.setText("报价价格:" + price);
		} else {
			priceTex.setText("报价价格:暂无");
		}
		if (!StringUtils.isBlank(prepay_Price)) {
			prepay_PriceTex.setText("预付价格:" + prepay_Price);
		} else {
			prepay_PriceTex.setText("预付价格:暂无");
		}
		if (!StringUtils.isBlank(service_content)) {
			service_contentTex.setText("服务清单：" + service_content);
		} else {
			// With no service content, both the text and its divider line leave the layout.
			service_contentTex.setVisibility(View.GONE);
			service_content_line.setVisibility(View.GONE);
		}
		// Example: "a.jpg|b.jpg" yields two square thumbnails, each a quarter of
		// Constants.SCREEN_WIDTH wide, with 10px side margins and 5px top and bottom margins.
		if (!StringUtils.isBlank(photo_show)) {
			pictureList = toList(photo_show);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 5;
			params.topMargin = 5;
			params.leftMargin = 10;
			params.rightMargin = 10;
			params.width = Constants.SCREEN_WIDTH / 4;
			params.height = params.width;
			// Drops any earlier thumbnails so the strip matches pictureList one to one.
			image_layout.removeAllViews();
			for (int i = 0; i < pictureList.size(); i++) {
				final ImageView image = new ImageView(this);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setLayoutParams(params);
				// j holds this iteration's index for the failure callback, which runs after the
				// loop has moved on.
				final int j = i;
				// Tries the old-style URL first. onLoadingFailed then retries the same path
				// through ImageUtils.getWholeUrl, and that second call has no listener, so each
				// image gets at most one retry.
				ImageLoader.getInstance().displayImage(
						ImageUtils.getOldWholeUrl(pictureList.get(i)), image,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// 旧地址加载失败时改用新地址重新加载
								if(view!=null){
								if (!pictureList.isEmpty()
										&& pictureList.size() != 0) {
									ImageLoader.getInstance().displayImage(
											ImageUtils.getWholeUrl(pictureList
													.get(j)), (ImageView) view);
								}
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				final int position = i;
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rejoins every path with '|' so LargeImageActivity receives the whole set
						// plus the tapped position. For example, [a, b, c] becomes "a|b|c" once
						// the trailing separator is trimmed, and a single path is passed alone.
						String images = null;
						if (pictureList.size() > 1) {
							images = pictureList.get(0) + "|";
							for (int i = 1; i < pictureList.size(); i++) {
								images = images + pictureList.get(i) + "|";
							}
							if (images.endsWith("|")) {
								images = images.substring(0,
										images.lastIndexOf("|"));
							}
						} else {
							images = pictureList.get(0);
						}
						Intent intent = new Intent(OrderDetailActivity.this,
								LargeImageActivity.class);
						intent.putExtra("images", images)
								.putExtra("position", position)
								.putExtra("oldImage", 1);
						startActivity(intent);
					}
				});
				// Each thumbnail schedules this 100 ms later, giving layout time to measure the
				// strip. The offset is the measured width minus the visible width, and nothing
				// scrolls when it is zero or negative.
				image.postDelayed(new Runnable() {
					public void run() {
						int offset = scrollView.getMeasuredWidth() - scrollView.getWidth();
						if (offset > 0) {
							scrollView.smoothScrollTo(offset, 0);
						}
					}
				}, 100);
				image_layout.addView(image);
			}
			image_layout.invalidate();
		}else{
			// With no photos, the heading, the divider and the whole scroll strip are hidden.
			textpicshow.setVisibility(View.GONE);
			pic_listview_line.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
		}

		// 咨询工作室
		consultLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,	ChatMineAcitivity.class).putExtra("studioId", studioId)
						.putExtra("studioLogo", studioLogo)	.putExtra("studioName", studioName);
				startActivity(intent);

			}
		});

		// 支付
		paymentLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For isfromOrder 0, confirmation was already started in onCreate, so this branch
				// goes straight to payment setup.
				if (0 == isfromOrder) {
					PartnerConfig.ORDER_NUM = ordernum;
					PartnerConfig.SUBJECT = classfy;
					PartnerConfig.BODY = classfy;
					PartnerConfig.PRICE = prepay_Price;
					// Credentials are fetched only when both PARTNER and RSA_PRIVATE are blank.
					// Once loadData has filled them, later clicks send 8194 directly and reuse the
					// stored values.
					if (StringUtils.isBlank(PartnerConfig.PARTNER)
							&& StringUtils.isBlank(PartnerConfig.RSA_PRIVATE)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								loadData();
							}
						}).start();
					} else {
						mHandler.sendEmptyMessage(8194);
					}
				} else {
					// Here confirmation runs first, and payment proceeds only when SureOrder
					// reports success. On failure, the 4098 toast is the only feedback.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (SureOrder()) {
								PartnerConfig.ORDER_NUM = ordernum;
								PartnerConfig.SUBJECT = classfy;
								PartnerConfig.BODY = classfy;
								PartnerConfig.PRICE = prepay_Price;
								if (StringUtils
										.isBlank(PartnerConfig.PARTNER)
										&& StringUtils
												.isBlank(PartnerConfig.RSA_PRIVATE)) {
									loadData();
								} else {
									mHandler.sendEmptyMessage(8194);
								}
							}
						}
					}).start();
				}
			}
		});

		// 进入工作室详情
		goShopLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,StudioDetailActivity.class)
						.putExtra("name", studioName).putExtra("studioId", studioId).putExtra("logo", studioLogo);
				startActivity(intent);
			}
		});

		// 返回
		common_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 加载支付宝data
	 */
	private void loadData() {
		// Runs on a worker thread. It posts the user id and token from shared preferences (0 and
		// null when absent) as Gson JSON. On success it copies the response object's fields into
		// PartnerConfig and then sends 8194 to start Alipay. An unsuccessful response and a JSON
		// parse error both send 4098.
		QueryEntity mQueryEntity = new QueryEntity(mApplication.mSharedPreferences.getInt(
				"userId", 0), mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson mgson = new Gson();
		String query_str = mgson.toJson(mQueryEntity);
		String result = HttpUtils.getHttpString(
				"https://api.photo-service.example/website/order/detail", query_str);
		CommonUtils.L(TAG, "支付宝参数>>>>>>>>>>>>>>>>>>>>");
		try {
			// A response that is not valid JSON throws JSONException here and ends in the 4098
			// branch.
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				String object = jsonObject.getString("object");
				JSONObject mJsonObject = new JSONObject(object);
				PartnerConfig.PARTNER = mJsonObject.getString("partnerId");
				PartnerConfig.SELLER = mJsonObject.getString("sellerId");
				PartnerConfig.RSA_ALIPAY_PUBLIC = mJsonObject
						.getString("publicKey");
				PartnerConfig.RSA_PRIVATE = mJsonObject
						.getString("privateKey");
				mHandler.sendEmptyMessage(8194);
			} else {
				// 获取支付宝信息失败
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			// 网络错误
			mHandler.sendEmptyMessage(4098);
			e.printStackTrace();
		}
	}

	/**
	 * 图片地址字符串按“|”拆分成列表的方法
	 */
	private List<String> toList(String photo_show) {
		// Splits on a literal '|', which is escaped because split takes a regex. A string without
		// '|' becomes a one-element list. Example: "a|b" and "a|b|" both give [a, b], since split
		// drops trailing empty strings, but "a||b" keeps an empty middle entry.
		List<String> str = new ArrayList<String>();
		str.clear();
		if (photo_show.contains("|")) {
			String[] str_list = photo_show.split("\\|");
			for (String st : str_list) {
				str.add(st);
			}
		} else {
			str.add(photo_show);
		}
		return str;
	}

	/**
	 * 确认订单
	 */
	private Boolean SureOrder() {
		// Sends 4100 to show the loading dialog before the blocking request. Every JSON outcome
		// then ends with 4101 or 4098, and both of those hide the dialog. The request carries the
		// user id, token, order id and studio id. The method returns the server's success flag, or
		// false on any parse error.
		Boolean result = false;
		mHandler.sendEmptyMessage(4100);
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
			jsonObject.put("secrettoken",
					mApplication.mSharedPreferences.getString("secrettoken", null));
			jsonObject.put("id", orderId);
			jsonObject.put("siteId", studioId);
			String res = HttpUtils.getHttpString(
					"https://api.photo-service.example/website/order/comfirm",
					jsonObject.toString());
			CommonUtils.L(TAG, "订单确认结果》》》》》" + res);
			JSONObject mJsonObject = new JSONObject(res);
			result = mJsonObject.getBoolean("success");
			if (result) {
				mHandler.sendEmptyMessage(4101);
			} else {
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(4098);
			e.printStackTrace();
		}
		return result;
	}
}
