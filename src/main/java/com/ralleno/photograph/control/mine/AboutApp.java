/*
 * Shows the about screen. It puts the app version in a text view and wires the rows: back closes
 * the activity, introduction opens IntroductionAppActivity, comment opens this package's store
 * page, and the phone row pops up a TelCalllModerBar at the bottom. The activity is also that
 * bar's button listener, so onCall opens the dialer and onCallCancell dismisses the bar. onResume
 * and onPause report page start and end to MobclickAgent.
 */
package com.ralleno.photograph.control.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.widgets.TelCalllModerBar;
import com.ralleno.photograph.control.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/***
 * 关于我们
 * 
 */
public class AboutApp extends BaseActivity implements
		TelCalllModerBar.onTelCallBtnClickListener {

	private LinearLayout common_back;
	private RelativeLayout introduction;
	private RelativeLayout comment;
	private RelativeLayout telphone;

	private TextView version;
	private TelCalllModerBar telCall;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.about_app);
		common_back = (LinearLayout) findViewById(R.id.common_back_layout);
		introduction = (RelativeLayout) findViewById(R.id.introduction);
		comment = (RelativeLayout) findViewById(R.id.comment);
		telphone = (RelativeLayout) findViewById(R.id.telphone);
		version = (TextView) findViewById(R.id.version);
		// Built once here and reused on every tap of the phone row. It is a popup, so nothing
		// shows until showAtLocation is called.
		telCall = new TelCalllModerBar(this, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		telCall.setOnButtonClickListener(this);
		version.setText("拍.照   V" + CommonUtils.getVerName(this));
		telphone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				telCall.showAtLocation(telphone, Gravity.BOTTOM, 0, 0);
			}
		});

		common_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		introduction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutApp.this,
						IntroductionAppActivity.class);
				startActivity(intent);
			}
		});
		comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A market: link needs an installed store app to handle it. Without one,
				// startActivity throws ActivityNotFoundException, which is caught so the user gets
				// a toast instead of a crash.
				Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					CommonUtils.showToast(AboutApp.this, "找不到android市场");
				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name given here must match the one passed to onPageEnd in onPause so the two
		// calls pair up.
		MobclickAgent.onPageStart("AboutApp");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutApp");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCall() {
		// ACTION_DIAL only fills in the dialer. The user still has to press call, and the bar
		// stays on screen.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ "000000000000"));
		startActivity(intent);
	}

	@Override
	public void onCallCancell() {
		telCall.dismiss();
	}
}
