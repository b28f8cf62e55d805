/*
 * Positive button of the activation confirmation: closes the dialog first, then starts activation
 * through AllToken.addAppAndActivate on the activity that owns the web client.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;

/**
 * 确认开通对话框监听器。
 */
final class ConfirmActivateListener implements DialogInterface.OnClickListener {
    final TokenWebViewClient owner;

    ConfirmActivateListener(TokenWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        System.out.println("Test:++++ " + "确认开通提示");
        AllToken.addAppAndActivate(owner.owner);
    }
}
