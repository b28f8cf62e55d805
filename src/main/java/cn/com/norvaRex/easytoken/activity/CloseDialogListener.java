/*
 * Button listener for ActivationResultHandler dialogs that only closes the dialog; the handler it
 * keeps is not read here.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 关闭提示对话框。
 */
final class CloseDialogListener implements DialogInterface.OnClickListener {
    final ActivationResultHandler owner;

    CloseDialogListener(ActivationResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
