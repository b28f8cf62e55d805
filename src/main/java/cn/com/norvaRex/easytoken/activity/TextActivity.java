/*
 * Shows either the help or the about text, chosen by the integer extra "text": 0 gives help, and 1
 * gives about together with the app's version name. Any other value leaves the layout's default
 * text. The back button is handled by TextBackClickListener.
 */
package cn.com.norvaRex.easytoken.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.norvaRex.R;
import cn.com.norvaRex.easytoken.util.AppVersion;

public class TextActivity extends Activity {
	private TextView textView;
	private ImageButton backButton;
	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text);
		this.textView = (TextView) findViewById(R.id.text_tx1);
		this.versionView = (TextView) findViewById(R.id.version1);
		this.backButton = (ImageButton) findViewById(R.id.text_back);
		this.backButton.setOnClickListener(new TextBackClickListener(this));
		Intent intent = getIntent();
		// The launching intent must carry extras; with none, getInt is called on null and throws.
		Bundle extras = intent.getExtras();
		int textKind = extras.getInt("text");
		if (textKind == 0)
			textView.setText(R.string.help);
		else if (textKind == 1){
			textView.setText(R.string.about);
			this.versionView.setText(AppVersion.getVersionName(this));
		}
	}
}
