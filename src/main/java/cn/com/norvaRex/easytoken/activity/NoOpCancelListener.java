/*
 * Negative button of the bind prompt: it does nothing, so closing is left to the dialog's default
 * and the binding state stays unchanged.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 无操作的取消监听器。
 */
final class NoOpCancelListener implements DialogInterface.OnClickListener {
    final TokenWebViewClient owner;

    NoOpCancelListener(TokenWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
