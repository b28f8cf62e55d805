/*
 * Positive button of ActivationResultHandler notices; it only closes the dialog and never reads
 * the handler it keeps.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 提示对话框确定监听器（仅关闭对话框）。
 */
final class NoOpDismissListener implements DialogInterface.OnClickListener {
    final ActivationResultHandler owner;

    NoOpDismissListener(ActivationResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
