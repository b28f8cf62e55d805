/*
 * Lets the user change or cancel the startup password kept in TokenDatabase. onCreate wires the
 * three password fields, each with its own text watcher, and routes the confirm, reset and back
 * buttons to onClick. onClick validates the entry, updates the stored password state and shows a
 * confirmation dialog. onStop closes the database opened in onCreate.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.ActivityHistory;

public class ChangePasswordActivity extends Activity implements
		android.view.View.OnClickListener {

	EditText oldPassword;
	EditText newPassword;
	EditText confirmPassword;
	private Button resetButton;
	Button confirmButton;
	private ImageButton backButton;
	TokenDatabase dbHelper;

	/**
	 * Hides the soft keyboard only when some view holds focus, since that view's window token is
	 * needed.
	 */
	final void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏键盘
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.changepw_back:
			hideKeyboard();
			// Assumes this activity is hosted in an ActivityGroup; otherwise the cast fails.
			ActivityHistory.back((ActivityGroup) getParent(), this);
			break;
		case R.id.changepw_qd:
			boolean flag = false; // 初始，合法性标志
			// Checks run in order, and the first failure shows a centered toast and stops. The old
			// password must match the stored one, neither new field may be empty unless both are,
			// both must be four characters, and they must match. For example, a correct old
			// password with new "12" and confirm "12" fails the length check and clears nothing.
			if (!oldPassword.getText().toString().equals(dbHelper.getPwd())) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"输入密码错误，请重新输入！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				oldPassword.setText("");
				newPassword.setText("");
				confirmPassword.setText("");
			} else if (newPassword.getText().toString().equals("")
					|| confirmPassword.getText().toString().equals("")) {
				// Both fields empty means cancelling the password, so it counts as valid; only one
				// empty asks the user to finish input.
				if (newPassword.getText().toString().equals(confirmPassword
						.getText().toString())) // 存在新密码为空的情况
					flag = true;
				else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"请完成输入！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else if (newPassword.getText().toString().length() != 4
					|| confirmPassword.getText().toString().length() != 4) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"请输入四位密码！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (!newPassword.getText().toString().equals(confirmPassword
					.getText().toString())) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"两次输入密码不同，请重新输入！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				newPassword.setText("");
				confirmPassword.setText("");
			} else {
				flag = true; // 密码合法
			}
			if (!flag)
				break;
			// An empty new password sets the password state to 0; otherwise state 1 is set and a
			// different listener handles the dialog's confirm button.
			if (newPassword.getText().toString().equals("")) {
				dbHelper.setPwdState(0);	// 取消密码
				hideKeyboard();
				new android.app.AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您的启动密码已成功取消！")
						.setPositiveButton("确定",
								new SubmitPasswordClickListener(this)).show();
			} else {
				dbHelper.setPwdState(1);
				new android.app.AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您的启动密码已修改成功！")
						.setPositiveButton("确定",
								new SubmitPasswordResetClickListener(this))
						.show();
			}
			break;
		// Reached only if the reset button is shown again, since onCreate hides it.
		case R.id.changepw_qx:
			oldPassword.setText("");
			newPassword.setText("");
			confirmPassword.setText("");
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.changepw);
		dbHelper = new TokenDatabase(this);
		confirmButton = (Button) findViewById(R.id.changepw_qd);
		resetButton = (Button) findViewById(R.id.changepw_qx);
		oldPassword = (EditText) findViewById(R.id.changepw_p0);
		newPassword = (EditText) findViewById(R.id.changepw_p1);
		confirmPassword = (EditText) findViewById(R.id.changepw_p2);
		backButton = (ImageButton) findViewById(R.id.changepw_back);
		confirmButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		resetButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		oldPassword.addTextChangedListener(new FocusAdvanceWatcher(this));
		newPassword.addTextChangedListener(new NewPasswordAdvanceWatcher(this));
		confirmPassword.addTextChangedListener(new ConfirmPasswordAdvanceWatcher(this));
	}

	/**
	 * Clears all three fields, the same as the reset button's branch.
	 */
	final void resetFields() {
		oldPassword.setText("");
		newPassword.setText("");
		confirmPassword.setText("");
	}

	protected void onStop() {
		dbHelper.close();
		super.onStop();
	}
}
