/*
 * Negative button of the activation confirmation: it only closes the dialog, so nothing is
 * activated and no state changes.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 取消开通对话框监听器。
 */
final class CancelActivateListener implements DialogInterface.OnClickListener {
    final TokenWebViewClient owner;

    CancelActivateListener(TokenWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
