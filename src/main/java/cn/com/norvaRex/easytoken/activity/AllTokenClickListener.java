/*
 * Click handler that first offers the back key to AllToken, and steps back within the parent
 * activity group only when AllToken does not consume it.
 */
package cn.com.norvaRex.easytoken.activity;

import android.view.KeyEvent;
import android.view.View;
import cn.com.norvaRex.easytoken.util.ActivityHistory;

final class AllTokenClickListener implements android.view.View.OnClickListener {
	final AllToken token;

	AllTokenClickListener(AllToken allToken)
	{
		super();
		token = allToken;
	}

	public final void onClick(View view)
	{
		boolean flag = token.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		if(!flag)
			ActivityHistory.back((android.app.ActivityGroup)token.getParent(), token);
	}

}
