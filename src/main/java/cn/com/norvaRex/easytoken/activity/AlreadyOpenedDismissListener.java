/*
 * Positive button of the already-activated notice; it only closes the dialog, and the owner it
 * keeps is not read in this class.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * “已开通”提示对话框确定监听器。
 */
final class AlreadyOpenedDismissListener implements DialogInterface.OnClickListener {
    final TokenWebViewClient owner;

    AlreadyOpenedDismissListener(TokenWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
