/*
 * Builds and shows a dialog with a text field and two buttons, using the report_dialog layout
 * sized to the given width and height. The constructor shows the dialog at once and then sets its
 * content, so creating an instance is enough to display it. Positive and negative taps go to
 * separate listeners set afterward. The caller reads the trimmed text with getEditTextContent and
 * closes the dialog with dismiss, because neither button closes it.
 */
package com.ralleno.photograph.common.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ralleno.photograph.R;

public class ReportDialog {

	protected onPositiveBtnClickListener mOnPositiveClickListener;
	protected onNegativeBtnClickListener mOnNegativeClickListener;
	protected Button mPositiveBtn;
	protected Button mNegativeBtn;
	protected LayoutInflater mInflater;
	protected EditText mEditText;
	protected Dialog mDialog;

	public ReportDialog(Context context, int width, int height) {

		mDialog = new Dialog(context);
		mDialog.show();

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = mInflater.inflate(R.layout.report_dialog, null);
		
		Window window = mDialog.getWindow();
		// A transparent window background means only the inflated layout's own drawing shows.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// The constructor's width and height size the content here, either as pixels or as a
		// LayoutParams constant such as MATCH_PARENT.
		window.setContentView(dialogView, new ViewGroup.LayoutParams(width, height));
			
		mEditText = (EditText) dialogView.findViewById(R.id.report_content);
		mPositiveBtn = (Button) dialogView.findViewById(R.id.report_positive_btn);
		mNegativeBtn = (Button) dialogView.findViewById(R.id.report_negative_btn);

		mPositiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mOnPositiveClickListener != null) {
					mOnPositiveClickListener.onPositiveButtonClick();
				}
			}
		});

		mNegativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mOnNegativeClickListener != null) {
					mOnNegativeClickListener.onNegativeButtonClick();
				}
			}
		});
		
	}

	public String getEditTextContent() {
		return mEditText.getText().toString().trim();
	}

	public void setOnPositiveBtnClickListener(onPositiveBtnClickListener listener) {
		this.mOnPositiveClickListener = listener;
	}

	public void setOnNegativeBtnClickListener(
			onNegativeBtnClickListener listener) {
		this.mOnNegativeClickListener = listener;
	}

	public interface onPositiveBtnClickListener {
		public void onPositiveButtonClick();
		
	}

	public interface onNegativeBtnClickListener {
		public void onNegativeButtonClick();
	}
	
	public void dismiss () {
		mDialog.dismiss();
	}

}
