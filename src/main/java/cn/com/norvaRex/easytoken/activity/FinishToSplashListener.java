/*
 * Closes the dialog, finishes the handler's activity and starts SplashActivity from it, so the
 * user lands on the splash screen. finish() runs first, and the finishing activity is still used
 * as the context for the start.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 退出到闪屏页。
 */
final class FinishToSplashListener implements DialogInterface.OnClickListener {
    final ActivationResultHandler owner;

    FinishToSplashListener(ActivationResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.finish();
        Intent intent = new Intent(owner.activity, SplashActivity.class);
        owner.activity.startActivity(intent);
    }
}
