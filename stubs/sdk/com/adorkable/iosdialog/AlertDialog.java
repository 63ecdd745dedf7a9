// Stand-in for the iOS-style AlertDialog library: builds a modal android.app.Dialog with an optional title, a
// message and a negative and a positive button; a click runs the button's listener, then dismisses.
// It wraps the Dialog rather than extending it, since its setters chain (setCancelable returns this).
package com.adorkable.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog {

    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mMsg;
    private Button mNegative;
    private Button mPositive;

    public AlertDialog(Context context) {
        mContext = context;
    }

    public AlertDialog builder() {
        int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        mTitle = new TextView(mContext);
        mTitle.setTextSize(18);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setVisibility(View.GONE);
        mMsg = new TextView(mContext);
        mMsg.setTextSize(16);
        mMsg.setGravity(Gravity.CENTER);
        mMsg.setPadding(0, pad, 0, pad);
        mNegative = new Button(mContext);
        mPositive = new Button(mContext);
        LinearLayout buttons = new LinearLayout(mContext);
        buttons.addView(mNegative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(mPositive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(mTitle);
        root.addView(mMsg);
        root.addView(buttons);
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        return this;
    }

    public AlertDialog setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mMsg.setText(msg);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(mNegative, text, listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(mPositive, text, listener);
        return this;
    }

    private void bind(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mDialog.dismiss();
            }
        });
    }

    public AlertDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        mDialog.show();
    }
}
