/*
 * Lets the user remove the startup password after typing it correctly. Confirm compares the input
 * with the stored password. A mismatch shows a toast and clears the field. A match sets the
 * password state to 0 and shows a dialog whose button goes to DelPassWordClickListener. Back
 * returns through ActivityHistory inside the parent ActivityGroup.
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

public class DelPassWordActivity extends Activity implements View.OnClickListener {

	private ImageButton back;
	Button confirmButton;
	private Button resetButton;
	private TokenDatabase store;
	EditText passwordEdit;
	
	//隐藏键盘
	final void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deletepw_back:
			hideKeyboard();
			// The parent must be an ActivityGroup or the cast fails.
			ActivityHistory.back((ActivityGroup) getParent(), this);
			break;
		case R.id.deletepw_qd:
			Boolean state = true;
			String passwordInputed = passwordEdit.getText().toString();
			String passwordSaved = store.getPwd();
			// Exact string comparison; a null stored password never matches, since the input
			// string is never null.
			if (!passwordInputed.equals(passwordSaved)) {
				state = false;
				Toast toast = Toast.makeText(getApplicationContext(),
						"输入密码错误，请重新输入！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				passwordEdit.setText("");
			}
			if(state){
				// State 0 is written only after a match.
				store.setPwdState(0);
				new AlertDialog.Builder(DelPassWordActivity.this)
				.setTitle("提示")
				.setMessage("您的启动密码已成功取消！")
				.setPositiveButton("确定", new DelPassWordClickListener(this))
				.show();
			}
			break;
		case R.id.deletepw_qx:
			// Clears the input, though the button is hidden in onCreate.
			passwordEdit.setText("");
			break;
		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deletepw);

		store = new TokenDatabase(this);
		confirmButton = (Button) findViewById(R.id.deletepw_qd);	
		resetButton = (Button) findViewById(R.id.deletepw_qx);
		passwordEdit = (EditText) findViewById(R.id.deletepw_p0);
		back = (ImageButton) findViewById(R.id.deletepw_back);
		//事件监听
		confirmButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		resetButton.setVisibility(View.GONE);
		back.setOnClickListener(this);
		passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));
	}

	@Override
	protected void onStop() {
		// Closes the store opened in onCreate.
		store.close();
		super.onStop();
	}

}
