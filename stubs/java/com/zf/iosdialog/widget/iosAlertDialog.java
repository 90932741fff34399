// Stand-in for iosdialog (com.zf.iosdialog.widget): an iOS-style alert, title, message and up to
// two buttons, built in code over android.app.Dialog. A button closes the dialog, then runs its
// listener.
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class iosAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView title;
    private TextView msg;
    private TextView negative;
    private TextView positive;
    private View buttonLine;

    public iosAlertDialog(Context context) {
        this.context = context;
    }

    /** A new dialog, already built. */
    public static iosAlertDialog Builder(Context context) {
        return new iosAlertDialog(context).builder();
    }

    public iosAlertDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * density);
        root.setBackground(bg);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(pad, pad, pad, 0);
        title.setVisibility(View.GONE);
        root.addView(title);

        msg = new TextView(context);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(16);
        msg.setTextColor(Color.BLACK);
        msg.setPadding(pad, pad / 2, pad, 0);
        msg.setVisibility(View.GONE);
        root.addView(msg);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#C6C6C6"));
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineLp.topMargin = pad;
        root.addView(line, lineLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negative = button();
        buttonLine = new View(context);
        buttonLine.setBackgroundColor(Color.parseColor("#C6C6C6"));
        positive = button();
        positive.setTypeface(Typeface.DEFAULT_BOLD);
        buttons.addView(negative, new LinearLayout.LayoutParams(0, (int) (43 * density), 1f));
        buttons.addView(buttonLine, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(positive, new LinearLayout.LayoutParams(0, (int) (43 * density), 1f));
        root.addView(buttons);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    private TextView button() {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#037BFF"));
        tv.setVisibility(View.GONE);
        return tv;
    }

    public iosAlertDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public iosAlertDialog setMsg(String text) {
        msg.setText(text);
        msg.setVisibility(View.VISIBLE);
        return this;
    }

    /** The message view. */
    public TextView getTextView() {
        return msg;
    }

    public iosAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public iosAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        bind(positive, text, listener);
        return this;
    }

    public iosAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        bind(negative, text, listener);
        return this;
    }

    private void bind(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
    }

    /** Without any button a "确定" button that only closes the dialog is shown. */
    public void show() {
        if (positive.getVisibility() != View.VISIBLE && negative.getVisibility() != View.VISIBLE) {
            bind(positive, "确定", null);
        }
        buttonLine.setVisibility(positive.getVisibility() == View.VISIBLE
                && negative.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        dialog.show();
        dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
