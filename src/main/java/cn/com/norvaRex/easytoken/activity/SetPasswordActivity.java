/*
 * Lets the user set a four-character startup password. Confirm checks that both fields are filled,
 * both are four characters long and both match. Each failed check shows a centred toast. On
 * success it stores password state 1 and the password in TokenDatabase, then shows a dialog that
 * continues through OpenTokenPasswordListener. Back hides the keyboard and returns through
 * ActivityHistory inside the parent ActivityGroup.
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

public class SetPasswordActivity extends Activity implements View.OnClickListener {
	Button confirmButton;
	EditText firstPasswordEdit, secondPasswordEdit;
	private ImageButton backButton;
	private TokenDatabase database;

    /**
     * Does nothing when no view holds focus, since there is then no window token to hide the
     * keyboard from.
     */
    private void hideKeyboard()
    {
      View view = getCurrentFocus();
      if (view != null)
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tokenpassword_qd:
			// Stays true only when every check below passes; each failing branch clears it and
			// shows its own toast.
			Boolean isOk = true;

			if (!firstPasswordEdit.getText().toString().equals("")
					&& !secondPasswordEdit.getText().toString().equals("")) {
				// Only character count is checked here, not whether the characters are digits.
				if (firstPasswordEdit.getText().toString().length() == 4
						&& secondPasswordEdit.getText().toString().length() == 4) // 判断密码位数
				{
					if (!firstPasswordEdit.getText().toString().equals(
							secondPasswordEdit.getText().toString())) {
						isOk = false;

						Toast toast = Toast.makeText(getApplicationContext(),
								"两次输入密码不同，请重新输入！", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Both fields are cleared only on a mismatch; on a wrong length the
						// entered text is kept.
						firstPasswordEdit.setText("");
						secondPasswordEdit.setText("");
					}
				} else {
					isOk = false;
					Toast toast = Toast.makeText(getApplicationContext(),
							"请输入四位密码！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				isOk = false;
				Toast toast = Toast.makeText(getApplicationContext(), "请完成输入！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			if (isOk) {
				// State 1 is the value SplashActivity reads as "startup password required", which
				// makes it open PasswordLoginActivity.
				database.setPwdState(1);
				database.setPwd(firstPasswordEdit.getText().toString());
				hideKeyboard();
				AlertDialog.Builder dialog = new AlertDialog.Builder(SetPasswordActivity.this).setTitle("提示").setMessage(
						"您的启动密码已设置成功！").setPositiveButton(
						"确定", new OpenTokenPasswordListener(
								this));
				dialog.show();
			}
			break;
		case R.id.tokenpassword_back:
			hideKeyboard();
			// Requires this activity to be hosted inside an ActivityGroup; otherwise the cast
			// throws ClassCastException.
			ActivityHistory.back((ActivityGroup) SetPasswordActivity.this
					.getParent(), SetPasswordActivity.this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);
		database = new TokenDatabase(this);
		confirmButton = (Button) findViewById(R.id.tokenpassword_qd);
		firstPasswordEdit = (EditText) findViewById(R.id.tokenpassword_p0);
		secondPasswordEdit = (EditText) findViewById(R.id.tokenpassword_p1);
		backButton = (ImageButton) findViewById(R.id.tokenpassword_back);
		confirmButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		firstPasswordEdit.addTextChangedListener(new FirstPinWatcher(this));
		secondPasswordEdit.addTextChangedListener(new SecondPinWatcher(this));
	}

	@Override
	protected void onStop() {
		// Closes the database opened in onCreate.
		database.close();
		super.onStop();
	}
}
