/*
 * A ProgressDialog that also keeps a reference to the AllToken activity and adds no behaviour of
 * its own.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度提示对话框。
 */
final class LoadingDialog extends ProgressDialog {
    final AllToken owner;

    LoadingDialog(AllToken owner, Context context) {
        super(context);
        this.owner = owner;
    }
}
