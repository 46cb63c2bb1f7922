/*
 * Screen for publishing a photo order: it downloads the photo categories with their price options,
 * lets the user pick one category and one price, and posts the choice as an order. onCreate builds
 * a main-thread Handler, and two worker threads (loadData, saveOrderData) report back to it only
 * through the message codes 4097, 4098, 4100 and 4102. Views are looked up and click listeners
 * attached only after the 4097 message, so every listener can index mListData. Selection lives in
 * labelId, labelName, indexLabel, priceId and chooseprice, which the category and price listeners
 * write and the submit button checks before starting the save thread.
 */
package com.ralleno.photograph.control.takephoto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.AppManager;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.mine.OrderMineActivity;
import com.ralleno.photograph.control.model.LabelItemData;
import com.ralleno.photograph.control.model.QueryEntity;
import com.ralleno.photograph.control.model.QuerySaveOrderEntity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布订单
 */
public class TakePhotoes extends BaseActivity {
	/**
	 * Used as the log tag in both network methods and as the page name passed to the analytics
	 * calls in onResume and onPause.
	 */
	private String TAG = TakePhotoes.class.getSimpleName();
	private LinearLayout common_back; // 返回
	private RelativeLayout childrenPhoto, weddingPhoto, describePhoto, ADphoto, familyPhoto, recordPhoto;
	private TextView wedding_texv, children_texv, describe_texv, AD_texv, family_texv, record_texv;
	private ImageView wedding_imgv, children_imgv, describe_imgv, AD_imgv, family_imgv, record_imgv;
	private TextView budgetPrice, price12, price34, price45, price58, price810, price10;
	private TextView price12_choosed, price34_choosed, price45_choosed, price58_choosed, price810_choosed, price10_choosed;
	private TextView wedding_record_choosed, meeting_record_choosed, party_record_choosed, ID_record_choosed;
	private TextView wedding_record_tv, meeting_record_tv, party_record_tv, ID_record_tv;
	private LinearLayout priceOne, priceTwo, linearLayout_record1, linearLayout_record2;
	private RelativeLayout wedding_record_rel, meeting_record_rel, party_record_rel, ID_record_rel;
	/**
	 * Filled by loadData on a worker thread and read by position (0 to 5) from the handler and the
	 * click listeners; onDestroy sets it to null, which the 4097 branch checks for.
	 */
	private List<LabelItemData> mListData = new ArrayList<LabelItemData>();
	/**
	 * Scratch holder reused by loadData for each copied label.
	 */
	private LabelItemData mItemData;
	/**
	 * Id of the chosen category; 0 means no category has been picked, and the submit button
	 * refuses to post while it is 0.
	 */
	private int labelId = 0;
	private String labelName = null;
	/**
	 * Id of the chosen price or documentary type, taken from the chosen label's price list; stays
	 * 0 until a price or record tile is clicked.
	 */
	private int priceId = 0;
	/**
	 * True only after a price or record tile is clicked following the latest category click,
	 * because every category click resets it to false.
	 */
	Boolean chooseprice = false;
	private LinearLayout notifyShops;
	/**
	 * Position in mListData of the chosen category; the six price tiles read their ids from this
	 * label's price list.
	 */
	private int indexLabel = 0;

	/**
	 * Sets up the message handler, shows the loading dialog and starts loading labels; views other
	 * than the back button are not bound here but in the 4097 branch.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takephotoes);
		AppManager.getInstance().addActivity(this);
		// The handler is created on the main thread, so handleMessage runs there and may touch
		// views; the worker threads only send it empty messages.
		mHandler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes handled: 4097 after labels load, 4098 on any failed request or parse, 4100
				// to show the loading dialog, 4102 after an order is saved.
				switch (msg.what) {
					// 请求成功
				case 4097:
					// The screen was left while the labels loaded.
					if (mListData == null) {
						break;
					}
					// Views are bound and listeners attached only here, after the list is filled,
					// so a tap cannot reach mListData.get(...) while the list is still empty.
					findViewById();
					// Expects at least six labels, in the order wedding, children, describe, AD,
					// family, record, matching the six category tiles; fewer entries would throw
					// here.
					wedding_texv.setText(mListData.get(0).getName());
					children_texv.setText(mListData.get(1).getName());
					describe_texv.setText(mListData.get(2).getName());
					AD_texv.setText(mListData.get(3).getName());
					family_texv.setText(mListData.get(4).getName());
					record_texv.setText(mListData.get(5).getName());
					// The price tiles start out showing label 0's six price names, and label 0
					// must have at least six prices; no category is selected yet, so labelId is
					// still 0.
					price12.setText(mListData.get(0).getCaPriceList().get(0).getName());
					price34.setText(mListData.get(0).getCaPriceList().get(1).getName());
					price45.setText(mListData.get(0).getCaPriceList().get(2).getName());
					price58.setText(mListData.get(0).getCaPriceList().get(3).getName());
					price810.setText(mListData.get(0).getCaPriceList().get(4).getName());
					price10.setText(mListData.get(0).getCaPriceList().get(5).getName());
					// Any exception from hiding the dialog is swallowed so the rest of the branch
					// still runs.
					try {
						CommonUtils.hideLoadingDialog();
					}
					catch (Exception e) {
					}
					break;
				// 请求失败
				case 4098:
					// Reached from loadData and saveOrderData alike, so the same network message
					// is shown for a failed label load and a failed order save.
					CommonUtils.showToast(TakePhotoes.this, "请求失败，请检查网络后重试");
					try {
						CommonUtils.hideLoadingDialog();
					}
					catch (Exception e) {
					}
					break;
				// 载入进度条显示
				case 4100:
					try {
						// Sent on the main thread just before each worker thread starts, so the
						// dialog is queued before any result message from that thread.
						CommonUtils.showloadingDialog(TakePhotoes.this, "正在加载中...");
					}
					catch (Exception e) {
					}
					break;
				// 发布成功
				case 4102:
					// 关闭对话框
					try {
						CommonUtils.hideLoadingDialog();
					}
					catch (Exception e) {
					}
					// Skips the success dialog when the activity is already finishing, since the
					// message may arrive after the user has left the screen.
					if (!isFinishing()) {
						CommonUtils.showMsgDialog(TakePhotoes.this, false, "", "发布成功\n请到订单列表中查看", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Confirming closes the dialog and opens the order list; this
								// activity is not finished here, so it stays on the back stack.
								CommonUtils.hideMsgDialog();
								Intent intent = new Intent(TakePhotoes.this, OrderMineActivity.class);
								startActivity(intent);
							}
						});
					}
					break;
				}
			}
		};
		// Queued before the thread starts, so the loading dialog is handled ahead of the thread's
		// 4097 or 4098 reply.
		mHandler.sendEmptyMessage(4100);
		// The label request is a blocking HTTP call, so it runs off the main thread and reports
		// back through mHandler.
		new Thread(new Runnable() {
			public void run() {
				loadData();
			}
		}).start();
		// The back button is bound immediately, unlike the other views, so the user can leave
		// while labels are still loading.
		common_back = (LinearLayout) findViewById(R.id.common_top_back_layout);
		common_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TakePhotoes.this.finish();
			}
		});
	}

	/**
	 * Private no-argument method, separate from Activity.findViewById(int); it binds every
	 * remaining view and attaches all the selection and submit listeners, and is called once per
	 * 4097 message.
	 */
	private void findViewById() {
		weddingPhoto = (RelativeLayout) findViewById(R.id.weddingPhoto);
		childrenPhoto = (RelativeLayout) findViewById(R.id.childrenPhoto);
		describePhoto = (RelativeLayout) findViewById(R.id.describePhoto);
		ADphoto = (RelativeLayout) findViewById(R.id.ADphoto);
		familyPhoto = (RelativeLayout) findViewById(R.id.familyPhoto);
		recordPhoto = (RelativeLayout) findViewById(R.id.recordPhoto);

		wedding_record_rel = (RelativeLayout) findViewById(R.id.wedding_record_rel);
		meeting_record_rel = (RelativeLayout) findViewById(R.id.meeting_record_rel);
		party_record_rel = (RelativeLayout) findViewById(R.id.party_record_rel);
		ID_record_rel = (RelativeLayout) findViewById(R.id.ID_record_rel);

		wedding_record_choosed = (TextView) findViewById(R.id.wedding_record_choosed);
		meeting_record_choosed = (TextView) findViewById(R.id.meeting_record_choosed);
		party_record_choosed = (TextView) findViewById(R.id.party_record_choosed);
		ID_record_choosed = (TextView) findViewById(R.id.ID_record_choosed);

		wedding_record_tv = (TextView) findViewById(R.id.wedding_record);
		meeting_record_tv = (TextView) findViewById(R.id.meeting_record);
		party_record_tv = (TextView) findViewById(R.id.party_record);
		ID_record_tv = (TextView) findViewById(R.id.ID_record);

		budgetPrice = (TextView) findViewById(R.id.budgetPrice);
		price12 = (TextView) findViewById(R.id.price12);
		price34 = (TextView) findViewById(R.id.price34);
		price45 = (TextView) findViewById(R.id.price45);
		price58 = (TextView) findViewById(R.id.price58);
		price810 = (TextView) findViewById(R.id.price810);
		price10 = (TextView) findViewById(R.id.price10);

		price12_choosed = (TextView) findViewById(R.id.price12_choosed);
		price34_choosed = (TextView) findViewById(R.id.price34_choosed);
		price45_choosed = (TextView) findViewById(R.id.price45_choosed);
		price58_choosed = (TextView) findViewById(R.id.price58_choosed);
		price810_choosed = (TextView) findViewById(R.id.price810_choosed);
		price10_choosed = (TextView) findViewById(R.id.price10_choosed);

		priceOne = (LinearLayout) findViewById(R.id.priceOne);
		priceTwo = (LinearLayout) findViewById(R.id.priceTwo);

		linearLayout_record1 = (LinearLayout) findViewById(R.id.linearLayout_record1);
		linearLayout_record2 = (LinearLayout) findViewById(R.id.linearLayout_record2);

		notifyShops = (LinearLayout) findViewById(R.id.notifyShops);

		wedding_imgv = (ImageView) findViewById(R.id.wedding_imgv);
		children_imgv = (ImageView) findViewById(R.id.children_imgv);
		describe_imgv = (ImageView) findViewById(R.id.describe_imgv);
		AD_imgv = (ImageView) findViewById(R.id.AD_imgv);
		family_imgv = (ImageView) findViewById(R.id.family_imgv);
		record_imgv = (ImageView) findViewById(R.id.record_imgv);

		wedding_texv = (TextView) findViewById(R.id.wedding_texv);
		children_texv = (TextView) findViewById(R.id.children_texv);
		describe_texv = (TextView) findViewById(R.id.describe_texv);
		AD_texv = (TextView) findViewById(R.id.AD_texv);
		family_texv = (TextView) findViewById(R.id.family_texv);
		record_texv = (TextView) findViewById(R.id.record_texv);

		// The four record tiles act as one single-choice group: each hides the other three
		// markers, shows its own with an animation, and takes its price from label 5 whatever
		// indexLabel holds.
		wedding_record_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				meeting_record_choosed.setVisibility(View.GONE);
				party_record_choosed.setVisibility(View.GONE);
				ID_record_choosed.setVisibility(View.GONE);

				wedding_record_choosed.startAnimation(AnimationUtils.loadAnimation(TakePhotoes.this, R.anim.show_push_down_in));
				wedding_record_choosed.setVisibility(View.VISIBLE);

				// Record tile to price index mapping is wedding 0, party 1, meeting 2, ID 3, the
				// same order the record tile texts are filled in by the record category listener.
				priceId = mListData.get(5).getCaPriceList().get(0).getId();
				chooseprice = true;
			}
		});

		meeting_record_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wedding_record_choosed.setVisibility(View.GONE);
				party_record_choosed.setVisibility(View.GONE);
				ID_record_choosed.setVisibility(View.GONE);

				meeting_record_choosed.startAnimation(AnimationUtils.loadAnimation(TakePhotoes.this, R.anim.show_push_down_in));
				meeting_record_choosed.setVisibility(View.VISIBLE);

				priceId = mListData.get(5).getCaPriceList().get(2).getId();
				chooseprice = true;
			}
		});

		ID_record_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				meeting_record_choosed.setVisibility(View.GONE);
				wedding_record_choosed.setVisibility(View.GONE);
				party_record_choosed.setVisibility(View.GONE);

				ID_record_choosed.startAnimation(AnimationUtils.loadAnimation(TakePhotoes.this, R.anim.show_push_down_in));
				ID_record_choosed.setVisibility(View.VISIBLE);

				priceId = mListData.get(5).getCaPriceList().get(3).getId();
				chooseprice = true;
			}
		});

		party_record_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				meeting_record_choosed.setVisibility(View.GONE);
				wedding_record_choosed.setVisibility(View.GONE);
				ID_record_choosed.setVisibility(View.GONE);

				party_record_choosed.startAnimation(AnimationUtils.loadAnimation(TakePhotoes.this, R.anim.show_push_down_in));
				party_record_choosed.setVisibility(View.VISIBLE);

				priceId = mListData.get(5).getCaPriceList().get(1).getId();
				chooseprice = true;
			}
		});

		// The six price tiles form a single-choice group: each hides the other five markers, shows
		// its own and reads the price with the same position from the label at indexLabel.
		price12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				price34_choosed.setVisibility(View.GONE);
				price45_choosed.setVisibility(View.GONE);
				price58_choosed.setVisibility(View.GONE);
				price810_choosed.setVisibility(View.GONE);
				price10_choosed.setVisibility(View.GONE);

				price12_choosed.startAnimation(AnimationUtils.loadAnimation(TakePhotoes.this, R.anim.show_push_down_in));
				price12_choosed.setVisibility(View.VISIBLE);

				// Example: after tapping the family category (indexLabel 4), this tile sets
				// priceId to mListData.get(4).getCaPriceList().get(0).getId().
				priceId = mListData.get(indexLabel).getCaPriceList().get(0).getId();
				chooseprice = true;
			}
		});

		price34.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				price12_choosed.setVisibility(View.GONE);
				price45_choosed.setVisibility(View.GONE);
				price58_choosed.setVisibility(View.GONE);
				price810_choosed.setVisibility(View.GONE);
				price10_choosed.setVisibility(View.GONE);

				price34_choosed.startAnimation(AnimationUtils.loadAnimation(TakePhotoes.this, R.anim.show_push_down_in));
				price34_choosed.setVisibility(View.VISIBLE);

				priceId = mListData.get(indexLabel).getCaPriceList().get(1).getId();
				chooseprice = true;
			}
		});

		price45.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				price12_choosed.setVisibility(View.GONE);
				price34_choosed.setVisibility(View.GONE);
				price58_choosed.setVisibility(View.GONE);
				price810_choosed.setVisibility(View.GONE);
				price10_choosed.setVisibility(View.GONE);

				price45_choosed.startAnimation(AnimationUtils.loadAnimation(TakePhotoes.this, R.anim.show_push_down_in));
				price45_choosed.setVisibility(View.VISIBLE);

				priceId = mListData.get(indexLabel).getCaPriceList().get(2).getId();
				chooseprice = true;
			}
		});

		price58.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				price12_choosed.setVisibility(View.GONE);
				price45_choosed.setVisibility(View.GONE);
				price34_choosed.setVisibility(View.GONE);
				price810_choosed.setVisibility(View.GONE);
				price10_choosed.setVisibility(View.GONE);

				price58_choosed.startAnimation(AnimationUtils.loadAnimation(TakePhotoes.this, R.anim.show_push_down_in));
				price58_choosed.setVisibility(View.VISIBLE);

				priceId = mListData.get(indexLabel).getCaPriceList().get(3).getId();
				chooseprice = true;
			}
		});

		price810.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				price12_choosed.setVisibility(View.GONE);
				price34_choosed.setVisibility(View.GONE);
				price45_choosed.setVisibility(View.GONE);
				price58_choosed.setVisibility(View.GONE);
				price10_choosed.setVisibility(View.GONE);

				price810_choosed.startAnimation(AnimationUtils.loadAnimation(TakePhotoes.this, R.anim.show_push_down_in));
				price810_choosed.setVisibility(View.VISIBLE);

				priceId = mListData.get(indexLabel).getCaPriceList().get(4).getId();
				chooseprice = true;
			}
		});

		price10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				price12_choosed.setVisibility(View.GONE);
				price34_choosed.setVisibility(View.GONE);
				price45_choosed.setVisibility(View.GONE);
				price58_choosed.setVisibility(View.GONE);
				price810_choosed.setVisibility(View.GONE);

				price10_choosed.startAnimation(AnimationUtils.loadAnimation(TakePhotoes.this, R.anim.show_push_down_in));
				price10_choosed.setVisibility(View.VISIBLE);

				priceId = mListData.get(indexLabel).getCaPriceList().get(5).getId();
				chooseprice = true;
			}
		});

		// Each of the five photo category tiles switches to the price rows, clears all six price
		// markers, highlights itself (icon, text colour, border), fills the price tiles from its
		// own label and records that label as the selection.
		weddingPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				priceOne.setVisibility(View.VISIBLE);
				priceTwo.setVisibility(View.VISIBLE);
				linearLayout_record1.setVisibility(View.GONE);
				linearLayout_record2.setVisibility(View.GONE);

				price12_choosed.setVisibility(View.GONE);
				price34_choosed.setVisibility(View.GONE);
				price45_choosed.setVisibility(View.GONE);
				price58_choosed.setVisibility(View.GONE);
				price10_choosed.setVisibility(View.GONE);
				price810_choosed.setVisibility(View.GONE);

				wedding_imgv.setBackgroundResource(R.drawable.wedding_icon_choosed);
				children_imgv.setBackgroundResource(R.drawable.children);
				describe_imgv.setBackgroundResource(R.drawable.describe);
				AD_imgv.setBackgroundResource(R.drawable.adv);
				family_imgv.setBackgroundResource(R.drawable.family);
				record_imgv.setBackgroundResource(R.drawable.record);

				wedding_texv.setTextColor(getResources().getColor(R.color.common_top_title_color));
				children_texv.setTextColor(getResources().getColor(R.color.white));
				describe_texv.setTextColor(getResources().getColor(R.color.white));
				AD_texv.setTextColor(getResources().getColor(R.color.white));
				family_texv.setTextColor(getResources().getColor(R.color.white));
				record_texv.setTextColor(getResources().getColor(R.color.white));

				weddingPhoto.setBackgroundResource(R.drawable.border_border);
				childrenPhoto.setBackgroundResource(0);
				describePhoto.setBackgroundResource(0);
				ADphoto.setBackgroundResource(0);
				familyPhoto.setBackgroundResource(0);
				recordPhoto.setBackgroundResource(0);

				// The header text is reset here because the record category replaces it with a
				// different caption.
				budgetPrice.setText("预算价格");
				price12.setText(mListData.get(0).getCaPriceList().get(0).getName());
				price34.setText(mListData.get(0).getCaPriceList().get(1).getName());
				price45.setText(mListData.get(0).getCaPriceList().get(2).getName());
				price58.setText(mListData.get(0).getCaPriceList().get(3).getName());
				price810.setText(mListData.get(0).getCaPriceList().get(4).getName());
				price10.setText(mListData.get(0).getCaPriceList().get(5).getName());
				// labelId, labelName and indexLabel are set together so the price tiles and the
				// saved order refer to the same label.
				labelId = mListData.get(0).getId();
				labelName = mListData.get(0).getName();
				indexLabel = 0;
				// Resetting this forces a new price pick after a category change; priceId keeps
				// the old value, but submission is blocked until a price tile sets this flag
				// again.
				chooseprice = false;
			}
		});

		childrenPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				priceOne.setVisibility(View.VISIBLE);
				priceTwo.setVisibility(View.VISIBLE);
				linearLayout_record1.setVisibility(View.GONE);
				linearLayout_record2.setVisibility(View.GONE);

				price12_choosed.setVisibility(View.GONE);
				price34_choosed.setVisibility(View.GONE);
				price45_choosed.setVisibility(View.GONE);
				price58_choosed.setVisibility(View.GONE);
				price10_choosed.setVisibility(View.GONE);
				price810_choosed.setVisibility(View.GONE);

				wedding_imgv.setBackgroundResource(R.drawable.wedding);
				children_imgv.setBackgroundResource(R.drawable.child_icon_choosed);
				describe_imgv.setBackgroundResource(R.drawable.describe);
				AD_imgv.setBackgroundResource(R.drawable.adv);
				family_imgv.setBackgroundResource(R.drawable.family);
				record_imgv.setBackgroundResource(R.drawable.record);

				wedding_texv.setTextColor(getResources().getColor(R.color.white));
				children_texv.setTextColor(getResources().getColor(R.color.common_top_title_color));
				describe_texv.setTextColor(getResources().getColor(R.color.white));
				AD_texv.setTextColor(getResources().getColor(R.color.white));
				family_texv.setTextColor(getResources().getColor(R.color.white));
				record_texv.setTextColor(getResources().getColor(R.color.white));

				weddingPhoto.setBackgroundResource(0);
				childrenPhoto.setBackgroundResource(R.drawable.border_border);
				describePhoto.setBackgroundResource(0);
				ADphoto.setBackgroundResource(0);
				familyPhoto.setBackgroundResource(0);
				recordPhoto.setBackgroundResource(0);

				budgetPrice.setText("预算价格");
				price12.setText(mListData.get(1).getCaPriceList().get(0).getName());
				price34.setText(mListData.get(1).getCaPriceList().get(1).getName());
				price45.setText(mListData.get(1).getCaPriceList().get(2).getName());
				price58.setText(mListData.get(1).getCaPriceList().get(3).getName());
				price810.setText(mListData.get(1).getCaPriceList().get(4).getName());
				price10.setText(mListData.get(1).getCaPriceList().get(5).getName());
				labelId = mListData.get(1).getId();
				labelName = mListData.get(1).getName();
				indexLabel = 1;
				chooseprice = false;
			}
		});

		describePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				priceOne.setVisibility(View.VISIBLE);
				priceTwo.setVisibility(View.VISIBLE);
				linearLayout_record1.setVisibility(View.GONE);
				linearLayout_record2.setVisibility(View.GONE);

				price12_choosed.setVisibility(View.GONE);
				price34_choosed.setVisibility(View.GONE);
				price45_choosed.setVisibility(View.GONE);
				price58_choosed.setVisibility(View.GONE);
				price10_choosed.setVisibility(View.GONE);
				price810_choosed.setVisibility(View.GONE);

				wedding_imgv.setBackgroundResource(R.drawable.wedding);
				children_imgv.setBackgroundResource(R.drawable.children);
				describe_imgv.setBackgroundResource(R.drawable.describe_icon_choosed);
				AD_imgv.setBackgroundResource(R.drawable.adv);
				family_imgv.setBackgroundResource(R.drawable.family);
				record_imgv.setBackgroundResource(R.drawable.record);

				wedding_texv.setTextColor(getResources().getColor(R.color.white));
				children_texv.setTextColor(getResources().getColor(R.color.white));
				describe_texv.setTextColor(getResources().getColor(R.color.common_top_title_color));
				AD_texv.setTextColor(getResources().getColor(R.color.white));
				family_texv.setTextColor(getResources().getColor(R.color.white));
				record_texv.setTextColor(getResources().getColor(R.color.white));

				weddingPhoto.setBackgroundResource(0);
				childrenPhoto.setBackgroundResource(0);
				describePhoto.setBackgroundResource(R.drawable.border_border);
				ADphoto.setBackgroundResource(0);
				familyPhoto.setBackgroundResource(0);
				recordPhoto.setBackgroundResource(0);

				budgetPrice.setText("预算价格");
				price12.setText(mListData.get(2).getCaPriceList().get(0).getName());
				price34.setText(mListData.get(2).getCaPriceList().get(1).getName());
				price45.setText(mListData.get(2).getCaPriceList().get(2).getName());
				price58.setText(mListData.get(2).getCaPriceList().get(3).getName());
				price810.setText(mListData.get(2).getCaPriceList().get(4).getName());
				price10.setText(mListData.get(2).getCaPriceList().get(5).getName());
				labelId = mListData.get(2).getId();
				labelName = mListData.get(2).getName();
				indexLabel = 2;
				chooseprice = false;
			}
		});

		ADphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				priceOne.setVisibility(View.VISIBLE);
				priceTwo.setVisibility(View.VISIBLE);
				linearLayout_record1.setVisibility(View.GONE);
				linearLayout_record2.setVisibility(View.GONE);

				price12_choosed.setVisibility(View.GONE);
				price34_choosed.setVisibility(View.GONE);
				price45_choosed.setVisibility(View.GONE);
				price58_choosed.setVisibility(View.GONE);
				price10_choosed.setVisibility(View.GONE);
				price810_choosed.setVisibility(View.GONE);

				wedding_imgv.setBackgroundResource(R.drawable.wedding);
				children_imgv.setBackgroundResource(R.drawable.children);
				describe_imgv.setBackgroundResource(R.drawable.describe);
				AD_imgv.setBackgroundResource(R.drawable.ad_icon_choosed);
				family_imgv.setBackgroundResource(R.drawable.family);
				record_imgv.setBackgroundResource(R.drawable.record);

				wedding_texv.setTextColor(getResources().getColor(R.color.white));
				children_texv.setTextColor(getResources().getColor(R.color.white));
				describe_texv.setTextColor(getResources().getColor(R.color.white));
				AD_texv.setTextColor(getResources().getColor(R.color.common_top_title_color));
				family_texv.setTextColor(getResources().getColor(R.color.white));
				record_texv.setTextColor(getResources().getColor(R.color.white));

				weddingPhoto.setBackgroundResource(0);
				childrenPhoto.setBackgroundResource(0);
				describePhoto.setBackgroundResource(0);
				ADphoto.setBackgroundResource(R.drawable.border_border);
				familyPhoto.setBackgroundResource(0);
				recordPhoto.setBackgroundResource(0);

				budgetPrice.setText("预算价格");
				price12.setText(mListData.get(3).getCaPriceList().get(0).getName());
				price34.setText(mListData.get(3).getCaPriceList().get(1).getName());
				price45.setText(mListData.get(3).getCaPriceList().get(2).getName());
				price58.setText(mListData.get(3).getCaPriceList().get(3).getName());
				price810.setText(mListData.get(3).getCaPriceList().get(4).getName());
				price10.setText(mListData.get(3).getCaPriceList().get(5).getName());
				labelId = mListData.get(3).getId();
				labelName = mListData.get(3).getName();
				indexLabel = 3;
				chooseprice = false;
			}
		});

		familyPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				priceOne.setVisibility(View.VISIBLE);
				priceTwo.setVisibility(View.VISIBLE);
				linearLayout_record1.setVisibility(View.GONE);
				linearLayout_record2.setVisibility(View.GONE);

				price12_choosed.setVisibility(View.GONE);
				price34_choosed.setVisibility(View.GONE);
				price45_choosed.setVisibility(View.GONE);
				price58_choosed.setVisibility(View.GONE);
				price10_choosed.setVisibility(View.GONE);
				price810_choosed.setVisibility(View.GONE);

				wedding_imgv.setBackgroundResource(R.drawable.wedding);
				children_imgv.setBackgroundResource(R.drawable.children);
				describe_imgv.setBackgroundResource(R.drawable.describe);
				AD_imgv.setBackgroundResource(R.drawable.adv);
				family_imgv.setBackgroundResource(R.drawable.family_icon_choosed);
				record_imgv.setBackgroundResource(R.drawable.record);

				wedding_texv.setTextColor(getResources().getColor(R.color.white));
				children_texv.setTextColor(getResources().getColor(R.color.white));
				describe_texv.setTextColor(getResources().getColor(R.color.white));
				AD_texv.setTextColor(getResources().getColor(R.color.white));
				family_texv.setTextColor(getResources().getColor(R.color.common_top_title_color));
				record_texv.setTextColor(getResources().getColor(R.color.white));

				weddingPhoto.setBackgroundResource(0);
				childrenPhoto.setBackgroundResource(0);
				describePhoto.setBackgroundResource(0);
				ADphoto.setBackgroundResource(0);
				familyPhoto.setBackgroundResource(R.drawable.border_border);
				recordPhoto.setBackgroundResource(0);

				budgetPrice.setText("预算价格");
				price12.setText(mListData.get(4).getCaPriceList().get(0).getName());
				price34.setText(mListData.get(4).getCaPriceList().get(1).getName());
				price45.setText(mListData.get(4).getCaPriceList().get(2).getName());
				price58.setText(mListData.get(4).getCaPriceList().get(3).getName());
				price810.setText(mListData.get(4).getCaPriceList().get(4).getName());
				price10.setText(mListData.get(4).getCaPriceList().get(5).getName());
				labelId = mListData.get(4).getId();
				labelName = mListData.get(4).getName();
				indexLabel = 4;
				chooseprice = false;
			}
		});

		// The record category swaps the two price rows for the two record rows, clears the four
		// record markers and fills the record tile texts from label 5's first four prices.
		recordPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				priceOne.setVisibility(View.GONE);
				priceTwo.setVisibility(View.GONE);
				linearLayout_record1.setVisibility(View.VISIBLE);
				linearLayout_record2.setVisibility(View.VISIBLE);

				wedding_record_choosed.setVisibility(View.GONE);
				meeting_record_choosed.setVisibility(View.GONE);
				party_record_choosed.setVisibility(View.GONE);
				ID_record_choosed.setVisibility(View.GONE);

				wedding_imgv.setBackgroundResource(R.drawable.wedding);
				children_imgv.setBackgroundResource(R.drawable.children);
				describe_imgv.setBackgroundResource(R.drawable.describe);
				AD_imgv.setBackgroundResource(R.drawable.adv);
				family_imgv.setBackgroundResource(R.drawable.family);
				record_imgv.setBackgroundResource(R.drawable.record_icon_choosed);

				wedding_texv.setTextColor(getResources().getColor(R.color.white));
				children_texv.setTextColor(getResources().getColor(R.color.white));
				describe_texv.setTextColor(getResources().getColor(R.color.white));
				AD_texv.setTextColor(getResources().getColor(R.color.white));
				family_texv.setTextColor(getResources().getColor(R.color.white));
				record_texv.setTextColor(getResources().getColor(R.color.common_top_title_color));

				weddingPhoto.setBackgroundResource(0);
				childrenPhoto.setBackgroundResource(0);
				describePhoto.setBackgroundResource(0);
				ADphoto.setBackgroundResource(0);
				familyPhoto.setBackgroundResource(0);
				recordPhoto.setBackgroundResource(R.drawable.border_border);

				// Only the four record tiles are relabelled; the six price tiles are hidden and
				// keep the texts from the previous category.
				budgetPrice.setText("纪实类别");
				wedding_record_tv.setText(mListData.get(5).getCaPriceList().get(0).getName());
				party_record_tv.setText(mListData.get(5).getCaPriceList().get(1).getName());
				meeting_record_tv.setText(mListData.get(5).getCaPriceList().get(2).getName());
				ID_record_tv.setText(mListData.get(5).getCaPriceList().get(3).getName());
				labelId = mListData.get(5).getId();
				labelName = mListData.get(5).getName();
				indexLabel = 5;
				chooseprice = false;
			}
		});

		// Submission goes ahead only when a category and a price were both picked, in that order;
		// otherwise a toast asks the user to choose them.
		notifyShops.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: tapping a price tile before any category sets priceId and chooseprice,
				// but labelId is still 0 and labelName null, so the toast appears instead of a
				// request.
				if (priceId != 0 && labelId != 0 && !StringUtils.isBlank(labelName) && chooseprice) {
					// The save runs on a worker thread and reads labelId, labelName and priceId
					// when it runs, not when the button was tapped.
					mHandler.sendEmptyMessage(4100);
					new Thread(new Runnable() {
						public void run() {
							saveOrderData();
						}
					}).start();
				}
				else {
					CommonUtils.showToast(TakePhotoes.this, "请先选择相应的类别和预算价格");
				}
			}
		});
	}

	/**
	 * Runs on a worker thread: posts the stored user id and token as JSON, parses the reply and
	 * appends one copy per returned label to the list, then posts 4097 or 4098 to the handler.
	 */
	private void loadData() {
		// The list is taken now, so leaving the screen (which nulls mListData) cannot fail the adds.
		List<LabelItemData> listData = mListData;
		// Defaults are user id 0 and a null token when nothing is stored; they are sent as they
		// are.
		QueryEntity qEntity = new QueryEntity(mApplication.mSharedPreferences.getInt("userId", 0), mApplication.mSharedPreferences.getString(
				"secrettoken", null));
		Gson gson = new Gson();
		String postString = gson.toJson(qEntity);
		String resultString = HttpUtils.getHttpString("https://api.photo.example/website/label/list", postString);
		CommonUtils.L(TAG, resultString);
		try {
			// A reply that is not valid JSON, or lacks a boolean "success" field, throws
			// JSONException and is reported as 4098.
			JSONObject jsonObject = new JSONObject(resultString);
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				String records = jsonObject.getString("records");
				// The anonymous TypeToken subclass keeps the generic type List<LabelItemData> so
				// Gson can build typed list elements from the "records" array.
				Type type = new TypeToken<List<LabelItemData>>() {
				}.getType();
				List<LabelItemData> listVo = gson.fromJson(records, type);
				if (listVo != null && listVo.size() != 0) {
					for (int i = 0; i < listVo.size(); i++) {
						LabelItemData vo = listVo.get(i);
						// Each label is copied into a fresh object holding only id, name and price
						// list before being added to the shared list.
						mItemData = new LabelItemData();
						mItemData.setId(vo.getId());
						mItemData.setName(vo.getName());
						mItemData.setCaPriceList(vo.getCaPriceList());
						listData.add(mItemData);
					}
					// Sent once, after every label has been added, so the handler never reads a
					// partly filled list.
					mHandler.sendEmptyMessage(4097);
				}
			}
			else {
				mHandler.sendEmptyMessage(4098);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}
	}

	/**
	 * Runs on a worker thread: posts the user id, token and current selection as an order and
	 * answers with 4102 when the reply reports success, or 4098 otherwise.
	 */
	private void saveOrderData() {
		QuerySaveOrderEntity qEntity = new QuerySaveOrderEntity(mApplication.mSharedPreferences.getInt("userId", 0), mApplication.mSharedPreferences
				.getString("secrettoken", null), labelId, labelName, priceId);
		Gson gson = new Gson();
		String postString = gson.toJson(qEntity);
		String resultString = HttpUtils.getHttpString("https://api.photo.example/website/userOrder/save", postString);
		CommonUtils.L(TAG, resultString);
		try {
			JSONObject jsonObject = new JSONObject(resultString);
			// As in loadData, malformed JSON or a missing "success" field lands in the catch and
			// sends 4098.
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				mHandler.sendEmptyMessage(4102);
			}
			else {
				mHandler.sendEmptyMessage(4098);
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}
	}

	/** 释放资源 **/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the list lets a 4097 that arrives after the screen closes return early in the
		// handler.
		mListData = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and resume are reported to the analytics library under TAG; onPause reports
		// the matching end and pause.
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
		// Delegates to the default behaviour, which finishes the activity like the top back
		// button.
		super.onBackPressed();
	}
}
