/*
 * After closing the dialog, opens the next OTP screen for the current app id, passed as "appid":
 * type 4 goes to WheelotpActivity, any other type to ChgOtpActivity with an "otpType" extra.
 * getOtpType is queried again for each check rather than read once.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * OTP 类型选择下一步监听器。
 */
final class OtpTypeChooserListener implements DialogInterface.OnClickListener {
    final ActivationResultHandler owner;

    OtpTypeChooserListener(ActivationResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Bundle bundle = new Bundle();
        bundle.putString("appid", owner.activity.appId);
        if (owner.activity.dbHelper.getOtpType(owner.activity.appId) == 4) {
            Intent intent = new Intent(owner.activity, WheelotpActivity.class);
            intent.putExtras(bundle);
            owner.activity.startActivity(intent);
        } else if (owner.activity.dbHelper.getOtpType(owner.activity.appId) != 4) {
            Intent intent = new Intent(owner.activity, ChgOtpActivity.class);
            int otpType = owner.activity.dbHelper.getOtpType(owner.activity.appId);
            // Type 2 is passed on as 0; other types go through unchanged, e.g. 3 stays 3.
            bundle.putInt("otpType", otpType == 2 ? 0 : otpType);
            intent.putExtras(bundle);
            owner.activity.startActivity(intent);
        }
    }
}
