/*
 * Button listener for ActivationResultHandler dialogs that only closes the dialog; the stored
 * handler is never read here.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 仅关闭对话框。
 */
final class DismissOnlyListener implements DialogInterface.OnClickListener {
    final ActivationResultHandler owner;

    DismissOnlyListener(ActivationResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
