/*
 * Builds CustomDialog instances. showCustomDialog wires the listeners and shows a dialog for a
 * given view, and dismissDialog closes a dialog only when it is showing. showShareDialog returns
 * an unshown dialog whose buttons share a web page through WxManager.
 */
package com.hikvision.automobile.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.haizhen.customone.R;
import com.hikvision.automobile.customview.CustomDialog;
import com.hikvision.automobile.wxapi.WxManager;

public class DialogUtils {

    /**
     * Shows view in a CustomDialog of the given style, as BaseActivity.showDialog does.
     */
    public static CustomDialog showCustomDialog(Context context, View view, int style,
                                                DialogInterface.OnShowListener showListener,
                                                DialogInterface.OnCancelListener cancelListener,
                                                DialogInterface.OnDismissListener dismissListener,
                                                boolean cancelable) {
        CustomDialog dialog = new CustomDialog(context, style);
        dialog.setOnShowListener(showListener);
        dialog.setOnCancelListener(cancelListener);
        dialog.setOnDismissListener(dismissListener);
        // cancelable controls the back key. Touches outside never close the dialog, because of the
        // line below.
        dialog.setCancelable(cancelable);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // Null or hidden dialogs are left alone, so the call needs no checks by the caller.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A dialog, not yet shown, that shares the web page url to a WeChat chat or to Moments.
     */
    public static Dialog showShareDialog(Context context, int kind, final String url, final String thumb,
                                         final String title, final String desc, boolean cancelable) {
        // Inflated without a parent, since the dialog becomes its container.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        final CustomDialog dialog = new CustomDialog(context, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button closes the dialog first, cancel included.
                dialog.dismiss();
                // The two share buttons differ only in the flag: the friend-circle button passes
                // true for Moments, and the friend button passes false for a chat.
                if (v.getId() != R.id.share_cancel) {
                    WxManager.getInstance().shareWebpage(v.getId() == R.id.wechat_share_to_friend_circle_btn,
                            url, thumb, title, desc);
                }
            }
        };
        view.findViewById(R.id.wechat_share_to_friend_btn).setOnClickListener(listener);
        view.findViewById(R.id.wechat_share_to_friend_circle_btn).setOnClickListener(listener);
        view.findViewById(R.id.share_cancel).setOnClickListener(listener);
        return dialog;
    }
}
