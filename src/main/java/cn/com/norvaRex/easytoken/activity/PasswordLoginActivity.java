/*
 * Collects a four-character start-up password on an on-screen keypad. PasswordKeypadListener
 * receives the keypad taps, and updatePasswordDots mirrors the entered length as four filled or
 * empty dot images. Reaching four characters posts message code 404 to PasswordVerifyHandler. Back
 * ends the screen with RESULT_CANCELED.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.KeypadAdapter;

public class PasswordLoginActivity extends Activity {
    private GridView keypad;
    TokenDatabase tokenStore;
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private Handler handler;
    /**
     * Starts empty. It is package-private, so other classes in this package can read and replace
     * it.
     */
    String password = "";

    /**
     * Fills the first n dots for a length n from 0 to 4; for example, "12" fills dot1 and dot2.
     * Lengths above 4 leave the dots unchanged. Only length 4 touches handler, so handler must
     * already be set before any four-character call.
     */
    final void updatePasswordDots(String pass) {
        switch (pass.length()) {
            case 0:
                dot1.setImageResource(R.drawable.edit1);
                dot2.setImageResource(R.drawable.edit1);
                dot3.setImageResource(R.drawable.edit1);
                dot4.setImageResource(R.drawable.edit1);
                break;
            case 1:
                dot1.setImageResource(R.drawable.edit2);
                dot2.setImageResource(R.drawable.edit1);
                dot3.setImageResource(R.drawable.edit1);
                dot4.setImageResource(R.drawable.edit1);
                break;
            case 2:
                dot1.setImageResource(R.drawable.edit2);
                dot2.setImageResource(R.drawable.edit2);
                dot3.setImageResource(R.drawable.edit1);
                dot4.setImageResource(R.drawable.edit1);
                break;
            case 3:
                dot1.setImageResource(R.drawable.edit2);
                dot2.setImageResource(R.drawable.edit2);
                dot3.setImageResource(R.drawable.edit2);
                dot4.setImageResource(R.drawable.edit1);
                break;
            case 4:
                dot1.setImageResource(R.drawable.edit2);
                dot2.setImageResource(R.drawable.edit2);
                dot3.setImageResource(R.drawable.edit2);
                dot4.setImageResource(R.drawable.edit2);
                // Each call made at length 4 posts another 404 message, so repeated calls at that
                // length post repeatedly.
                Message message = new Message();
                message.what = 404;
                this.handler.sendMessage(message);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //使返回后退可用，向后退
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            //不设置密码退出时所设置的返回值为0
            setResult(RESULT_CANCELED, new Intent(this, SplashActivity.class));
            //结束当前的活动
            finish();
            // Returning true keeps this Back press away from the default key handling.
            return true;
        }
        return super.dispatchKeyEvent(event); //执行父类其他点击事件
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwordlogin);
        this.setTitle("启动密码");
        this.dot1 = ((ImageView) findViewById(R.id.pass1));
        this.dot2 = ((ImageView) findViewById(R.id.pass2));
        this.dot3 = ((ImageView) findViewById(R.id.pass3));
        this.dot4 = ((ImageView) findViewById(R.id.pass4));
        this.keypad = ((GridView) findViewById(R.id.passgrid));
        tokenStore = new TokenDatabase(this);
        this.keypad.setAdapter(new KeypadAdapter(this));
        this.keypad.setOnItemClickListener(new PasswordKeypadListener(this));
        // Runs before handler is assigned. This works only because the password is empty here, and
        // the length-0 case never uses handler.
        updatePasswordDots(this.password);
        this.handler = new PasswordVerifyHandler(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Closes the store that onCreate opened.
        tokenStore.close();
        super.onStop();
    }


}
