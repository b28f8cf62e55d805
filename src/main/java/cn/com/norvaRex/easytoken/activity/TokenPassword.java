/*
 * Shows the password-settings tab and sends each of its three buttons to its own screen inside the
 * parent ActivityGroup. onCreate reads the stored password state from TokenDatabase once. State 0
 * shows only the set button; state 1 hides it and shows the layout that holds the other two
 * buttons; any other value leaves the layout's default visibility. The database helper is opened
 * in onCreate and closed in onStop.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.ActivityNavigator;

/***
 * 功能：
 * 导航到token中口令密码区，进入该界面判断是否已经设置了口令密码，如果已经设置则启用“删除口令密码”按钮，否则启用“设置口令密码”按钮
 *
 */

public class TokenPassword extends Activity implements View.OnClickListener{

	private Button setPasswordButton;
	private Button changePasswordButton;
	private Button delPasswordButton;
	private LinearLayout passwordLayout;
	private TokenDatabase tokenStore;

	@Override
	public void onClick(View v) {
		Intent intent;
		ActivityNavigator navigator;
		switch(v.getId()){
		case R.id.tab2_b1:
			intent = new Intent(this,SetPasswordActivity.class);
			// The cast requires this activity to be embedded in an ActivityGroup. The third
			// argument is the target class's simple name, and the same pattern repeats for the
			// other two buttons.
			navigator = new ActivityNavigator(intent,(ActivityGroup)this.getParent(), "SetPasswordActivity");
			navigator.launch();
			break;
		case R.id.tab2_b2:
			intent = new Intent(this,DelPassWordActivity.class);
			navigator = new ActivityNavigator(intent,(ActivityGroup)this.getParent(), "DelPassWordActivity");
			navigator.launch();
			break;
		case R.id.tab2_b3:
			intent = new Intent(this,ChangePasswordActivity.class);
			navigator = new ActivityNavigator(intent,(ActivityGroup)this.getParent(), "ChangePasswordActivity");
			navigator.launch();
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab2);
		tokenStore=new TokenDatabase(this);
		setPasswordButton=(Button) findViewById(R.id.tab2_b1);
		delPasswordButton=(Button) findViewById(R.id.tab2_b2);
		changePasswordButton=(Button) findViewById(R.id.tab2_b3);
		passwordLayout=(LinearLayout)findViewById(R.id.tab2_l1);
		setPasswordButton.setOnClickListener(this);
		delPasswordButton.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);
		// Read only here, so a password set or removed in the child screens shows up in the button
		// layout only when this activity is created again.
		int pwdState=tokenStore.getPwdState();
		if(0==pwdState){
			setPasswordButton.setVisibility(View.VISIBLE);
			passwordLayout.setVisibility(View.GONE);
			
		}
		else if(1==pwdState){
			setPasswordButton.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.VISIBLE);
			
		}
	}


	@Override
	protected void onStop() {
		tokenStore.close();
		super.onStop();
	}
	 

}
