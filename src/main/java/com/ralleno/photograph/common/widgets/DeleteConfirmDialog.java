/*
 * Builds and immediately shows a confirmation dialog with a title and a message given by the
 * caller, plus two buttons. The constructor inflates the layout into a window of the given width
 * and height with a transparent background, then fills both text views. Both button taps go to a
 * single listener that has one method for each button. The dialog stays open after either tap
 * until the caller calls dismiss.
 */
package com.ralleno.photograph.common.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralleno.photograph.R;

public class DeleteConfirmDialog {
    protected Dialog mDialog;
    protected LayoutInflater mInflater;
    protected TextView mTitleTV;
    protected TextView mContentTV;

    protected Button mPositiveBtn;
    protected Button mNegativeBtn;
    /**
     * One listener serves both buttons, and while it is null, taps on either button are ignored.
     * It is read at tap time, so it can be set after the dialog is already showing.
     */
    protected onDeleteBtnClickListener mDeleteBtnClickListener;

    public DeleteConfirmDialog(Context context, String title, String content, int width,
                               int height) {
        mDialog = new Dialog(context);
        // The dialog is shown before its content view is set, so it is visible as soon as the
        // constructor returns.
        mDialog.show();

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.delete_friend_dialog, null);

        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setContentView(v, new ViewGroup.LayoutParams(width, height));
        mPositiveBtn = (Button) v.findViewById(R.id.report_positive_btn);
        mNegativeBtn = (Button) v.findViewById(R.id.report_negative_btn);
        mTitleTV = (TextView) v.findViewById(R.id.report_title);
        mContentTV = (TextView) v.findViewById(R.id.report_content);

        mTitleTV.setText(title);
        // The title and the message are set only here, and no method changes them later.
        mContentTV.setText(content);

        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteBtnClickListener != null)
                    mDeleteBtnClickListener.onPositiveButtonClick();
            }
        });

        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null check is repeated for each button, because each handler reads the shared
                // field on its own.
                if (mDeleteBtnClickListener != null) {
                    mDeleteBtnClickListener.onNegativeButtonClick();
                }
            }
        });
    }

    public void setOnDeleteBtnClickListener(onDeleteBtnClickListener deleteBtnClickListener) {
        mDeleteBtnClickListener = deleteBtnClickListener;
    }

    public interface onDeleteBtnClickListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
