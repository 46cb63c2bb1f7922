/*
 * Static introduction screen that shows the introductionapp layout and closes itself when the
 * shared back area, common_back_layout, is tapped.
 */
package com.ralleno.photograph.control.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralleno.photograph.R;
import com.ralleno.photograph.control.BaseActivity;

public class IntroductionAppActivity extends BaseActivity {
	private LinearLayout common_back; //返回按鈕

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introductionapp);
		common_back = (LinearLayout) findViewById(R.id.common_back_layout);
		common_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntroductionAppActivity.this.finish();
			}
		});
	}

}
