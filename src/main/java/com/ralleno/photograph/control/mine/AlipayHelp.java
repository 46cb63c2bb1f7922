/*
 * Shows the payment help screen with a back row and a tappable phone number. Tapping the number
 * pops up a TelCalllModerBar anchored to the bottom of the screen. This activity is the bar's
 * button listener: it either opens the system dialer with the number filled in or dismisses the
 * bar. onResume and onPause report page start and end, and session time, to MobclickAgent in
 * matching pairs.
 */
package com.ralleno.photograph.control.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.common.widgets.TelCalllModerBar;
import com.ralleno.photograph.common.widgets.TelCalllModerBar.onTelCallBtnClickListener;
import com.ralleno.photograph.control.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class AlipayHelp extends BaseActivity implements
		onTelCallBtnClickListener {
	
	private LinearLayout common_back;//返回键
	private TextView rallenoTel;
	private TelCalllModerBar telCall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_help);
		
		common_back = (LinearLayout) findViewById(R.id.common_back_layout);
		rallenoTel = (TextView) findViewById(R.id.rallenoTel);
		
		// The bar is built once here and reused on every tap; it is only shown when rallenoTel is
		// tapped, at the bottom with no offset.
		telCall = new TelCalllModerBar(this,
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		telCall.setOnButtonClickListener(this);

		common_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rallenoTel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				telCall.showAtLocation(rallenoTel, Gravity.BOTTOM, 0, 0);
			}
		});
		
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name here must match the one passed to onPageEnd in onPause so the visit is
		// reported as a pair.
		MobclickAgent.onPageStart("AlipayHelp"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AlipayHelp");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onCall() {
		// 打开拨号界面并填入号码
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + "055501230000"));
		// ACTION_DIAL only opens the dialer with the number filled in, and the user still has to
		// press call.
		startActivity(intent);
		
	}
	@Override
	public void onCallCancell() {
		// Called from the bar's cancel button; it closes the popup without dialing.
		telCall.dismiss();
		
	}
}
