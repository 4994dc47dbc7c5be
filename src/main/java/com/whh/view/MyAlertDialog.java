/*
 * Builds a white vertical panel holding a centred title, a centred message and a row of two
 * equal-width buttons, and puts it into the window of an AlertDialog that is already showing. The
 * constructor does all the building, and the setters then fill in text afterwards. Each button
 * stays hidden until its setter is called. The caller closes the dialog with dismiss().
 */
package com.whh.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An alert shown as soon as it is made; the caller then fills in its title, message and buttons
 * (a button appears once it is set) and closes it with dismiss().
 */
public class MyAlertDialog {

    private final AlertDialog ad;
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public MyAlertDialog(Context context) {
        // show() is called before the window's content is replaced, because AlertDialog installs
        // its own layout when it is first shown, and that layout would otherwise cover the panel
        // set at the end of the constructor.
        ad = new AlertDialog.Builder(context).create();
        ad.show();

        // The same padding in pixels is used on all four sides of the panel and above and below
        // the message.
        int pad = dp(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setPadding(0, pad, 0, pad);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        positiveButton = new Button(context);
        negativeButton = new Button(context);
        // Both buttons start as GONE so that an unset button takes no room in the row.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        // Width 0 with weight 1 makes the visible buttons share the row equally. A GONE button
        // takes no share, so a single set button fills the whole row.
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        ad.getWindow().setContentView(root);
    }

    /**
     * The cast truncates the pixel value. For example, 16 dp at density 1.5 gives 24 px, and at
     * density 1.3 it gives 20.8, which becomes 20.
     */
    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Calling this again replaces the text and the listener. Nothing here closes the dialog on a
     * click, so the listener calls dismiss() when the click should close it.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        ad.dismiss();
    }
}
