/*
 * Shows the static disclaimer layout; its only behavior is the back row, which finishes the
 * activity and returns to the previous screen.
 */
package com.ralleno.photograph.control.mine;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.ralleno.photograph.R;
import com.ralleno.photograph.control.BaseActivity;

public class Disclaimer extends BaseActivity {
	
	private LinearLayout common_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
		common_back = (LinearLayout) findViewById(R.id.common_back_layout);
		common_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
