/*
 * Builds a progress dialog in code and wraps its show, hide and release. The constructor lays out
 * a spinner and the message in a horizontal row with 16dp padding converted through Util.dip2px.
 * The show and dismiss methods check the dialog's current state, so repeated calls do nothing.
 */
package cn.selsatra.pay.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A plain progress dialog made in code: a spinner beside the message.
 */
public class AlipayStyleDialog {
    private Dialog dialog;

    public AlipayStyleDialog(Activity activity, String message) {
        LinearLayout rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dip2px(activity, 16);
        rootView.setPadding(padding, padding, padding, padding);
        rootView.addView(new ProgressBar(activity));

        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setPadding(padding, 0, 0, 0);
        rootView.addView(messageView);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        // Back presses and outside taps do not close it; only dismissDialog or destroy does.
        dialog.setCancelable(false);
    }

    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        dismissDialog();
        // After this, showDialog and dismissDialog are no-ops because of their null checks.
        dialog = null;
    }
}
