/*
 * Confirms binding: records the bind flag and current IMSI in prefs, picks an SMS service number
 * from the IMSI prefix, sends "BDTEL" plus the serial number to it, then opens the activation
 * confirmation. The binding is stored before the SMS goes out, so later checks see the phone as
 * bound whatever happens to the message.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.com.norvaRex.easytoken.util.SmsSender;

/**
 * 确认绑定并发送绑定短信。
 */
final class BindSmsSendListener implements DialogInterface.OnClickListener {
    final TokenWebViewClient owner;
    /**
     * Serial number read when the prompt was built, sent as the SMS body after "BDTEL".
     */
    private final String serialNumber;

    BindSmsSendListener(TokenWebViewClient owner, String serialNumber) {
        this.owner = owner;
        this.serialNumber = serialNumber;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The saved IMSI lets TokenWebViewClient later spot a SIM change by comparing it with
        // readImsi().
        owner.owner.editor = owner.owner.prefs.edit();
        owner.owner.editor.putBoolean("bind", true);
        owner.owner.editor.putString("imsi", owner.owner.readImsi());
        owner.owner.editor.commit();

        String smsCode = "10650000002"; // an operator not named below: the number used when the SIM tells none
        String imsi = owner.owner.readImsi();

        // Prefixes 46000, 46002 and 46001 switch to the other service number with a toast; 46003
        // shows a toast and keeps the default; any other prefix or a null IMSI keeps the default
        // with no toast.
        if (imsi != null) {
            String phoneStr = "当前手机号码为移动号码";
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                Toast.makeText(owner.owner.getApplicationContext(), phoneStr, Toast.LENGTH_SHORT).show();
                smsCode = "106900000001";
            } else if (imsi.startsWith("46001")) {
                phoneStr = "当前手机号码为联通号码";
                Toast.makeText(owner.owner.getApplicationContext(), phoneStr, Toast.LENGTH_SHORT).show();
                smsCode = "106900000001";
            } else if (imsi.startsWith("46003")) {
                smsCode = "10650000002";
                phoneStr = "当前手机号码为电信号码";
                Toast.makeText(owner.owner.getApplicationContext(), phoneStr, Toast.LENGTH_SHORT).show();
            }

        } else {
            smsCode = "10650000002";
        }

        new SmsSender().sendSms(owner.owner.getApplicationContext(), smsCode,
                "BDTEL" + serialNumber);
        System.out.println("短信发送号码为" + smsCode + "内容为BDTEL" + serialNumber);
        // The confirmation opens right after sending, without waiting for any delivery result.
        owner.showActivationConfirm();
        dialog.dismiss();
    }
}
