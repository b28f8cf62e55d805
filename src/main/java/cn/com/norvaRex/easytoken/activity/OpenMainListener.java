/*
 * Closes the dialog and opens MainActivity inside the parent ActivityGroup under the id
 * "MainActivity" through ActivityNavigator. The handler's activity must be hosted in an
 * ActivityGroup, or the cast of getParent() fails.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;

import cn.com.norvaRex.easytoken.util.ActivityNavigator;

/**
 * 打开主页面。
 */
final class OpenMainListener implements DialogInterface.OnClickListener {
    final ActivationResultHandler owner;

    OpenMainListener(ActivationResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(owner.activity, MainActivity.class);
        new ActivityNavigator(intent, (ActivityGroup) owner.activity.getParent(),
                "MainActivity").launch();
    }
}
