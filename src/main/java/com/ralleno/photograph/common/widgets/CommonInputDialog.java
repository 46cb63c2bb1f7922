/*
 * Builds and immediately shows a dialog with a title given by the caller, an editable text field
 * and two buttons, and passes taps to optional callbacks. The constructor inflates the layout,
 * sets the title, and sizes the window, which has a transparent background, to the given width and
 * height. Callers may prefill the field with setEditTextContent and read the trimmed input with
 * getEditTextContent. Neither button closes the dialog, so the caller must call dismiss.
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
import android.widget.EditText;
import android.widget.TextView;

import com.ralleno.photograph.R;

public class CommonInputDialog {
    protected Dialog mDialog;
    protected LayoutInflater mInflater;
    protected EditText mEditText;
    protected Button mPositiveBtn;
    protected Button mNegativeBtn;
    protected TextView mTitleTV;

    protected onPositiveBtnClickListener mOnPositiveClickListener;
    /**
     * Both listeners stay null until they are set, and a tap on a button without a listener is
     * ignored. The handlers read these fields at tap time, so the listeners can be set after
     * construction.
     */
    protected onNegativeBtnClickListener mOnNegativeClickListener;

    public CommonInputDialog(Context context, int width, int height, String title) {
        mDialog = new Dialog(context);
        // The dialog becomes visible before its layout is attached, so the constructor alone puts
        // it on screen.
        mDialog.show();

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.content_enter_dialog, null);

        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setContentView(v, new ViewGroup.LayoutParams(width, height));
        mEditText = (EditText) v.findViewById(R.id.content_edit);
        mPositiveBtn = (Button) v.findViewById(R.id.agree_btn);
        mNegativeBtn = (Button) v.findViewById(R.id.reject_btn);
        mTitleTV = (TextView) v.findViewById(R.id.name_tv);
        // The title is applied only once, here, and no method changes it afterwards.
        mTitleTV.setText(title);

        mPositiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPositiveClickListener != null)
                    mOnPositiveClickListener.onPositiveButtonClick();
            }
        });
        mNegativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNegativeClickListener != null) {
                    mOnNegativeClickListener.onNegativeButtonClick();
                }

            }
        });
    }

    /**
     * The argument becomes real text in the field, not placeholder text, so getEditTextContent
     * returns it trimmed unless the user edits it.
     */
    public void setEditTextContent(String hint) {
        mEditText.setText(hint);
    }

    public String getEditTextContent() {
        // Input such as "  abc " is returned as "abc", and input made only of spaces is returned
        // as "".
        return mEditText.getText().toString().trim();
    }

    public interface onPositiveBtnClickListener {
        void onPositiveButtonClick();
    }

    public interface onNegativeBtnClickListener {
        void onNegativeButtonClick();
    }

    public void setOnPositiveBtnClickListener(onPositiveBtnClickListener positiveBtnClickListener) {
        mOnPositiveClickListener = positiveBtnClickListener;
    }

    public void setOnNegativeBtnClickListener(onNegativeBtnClickListener negativeBtnClickListener) {
        mOnNegativeClickListener = negativeBtnClickListener;
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
