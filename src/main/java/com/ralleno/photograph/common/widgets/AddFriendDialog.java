/*
 * Builds and immediately shows a dialog with one text field and two buttons, and passes button
 * taps to callbacks the caller supplies. The constructor inflates the layout into a window with a
 * transparent background, sized to the given width and height, then wires each button to whichever
 * listener is set at the moment of the tap. Neither button closes the dialog, so the caller reads
 * the trimmed text with getEditTextContent and closes the dialog with dismiss.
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

import com.ralleno.photograph.R;

public class AddFriendDialog {
    protected Dialog mDialog;
    protected LayoutInflater mInflater;
    protected EditText mEditText;
    protected Button mPositiveBtn;
    protected Button mNegativeBtn;

    /**
     * Both listeners start null, and a tap on a button whose listener is null does nothing. The
     * click handlers read these fields when the tap happens, so a listener can be set or replaced
     * after the dialog is already visible.
     */
    protected onPositiveBtnClickListener mOnPositiveClickListener;
    protected onNegativeBtnClickListener mOnNegativeClickListener;

    public AddFriendDialog(Context context, int width, int height) {
        mDialog = new Dialog(context);
        // The dialog is shown before its content is attached, so it is already on screen when the
        // constructor returns; there is no separate show method.
        mDialog.show();

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mInflater.inflate(R.layout.add_friend_dialog, null);

        Window window = mDialog.getWindow();
        // A transparent window background means that only what the inflated layout draws itself is
        // visible around the content.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setContentView(v, new ViewGroup.LayoutParams(width, height));
        mEditText = (EditText) v.findViewById(R.id.add_friend_content);
        mPositiveBtn = (Button) v.findViewById(R.id.add_friend_positive_btn);
        mNegativeBtn = (Button) v.findViewById(R.id.add_friend_negative_btn);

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

    public String getEditTextContent() {
        // Leading and trailing whitespace is removed, so a field that holds only spaces yields an
        // empty string.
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
