/*
 * Refreshes the bind, version and time labels on the settings screen from SettingActivity state.
 * When numCode is empty or "0", a background thread asks the server for the phone number tied to
 * serialNumber. A result other than "0" is saved to preferences as numCode with bind=true. The
 * bind label is then updated on the UI thread.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.InputStream;

import cn.com.norvaRex.easytoken.util.NetUtil;
import cn.com.norvaRex.easytoken.util.parser.ResponseParser;

final class SettingsRefreshTask implements Runnable
{
	final SettingActivity activity;

	SettingsRefreshTask(SettingActivity settingActivity)
	{
		activity = settingActivity;
	}

	public final void run()
	{
		try
		{
			// Any exception in this outer block ends the refresh without logging, and labels not
			// yet set keep their old text.
			int timeSwitch = activity.database.getIsAutoGetTime();
			int versionSwitch = activity.database.getIsAutoGetVer();
			// A numCode of "0" is treated the same as no number, so the lookup thread runs.
			if(!TextUtils.isEmpty(activity.numCode) && !activity.numCode.equals("0"))
			{
				activity.bindButton.setText("已绑定");
				activity.bindLayout.setClickable(false);
			} else
			{
				new Thread()
				{
					public void run()
					{
						try
						{
							StringBuilder builder = new StringBuilder("http://203.0.113.8/sotpms_server/GetMsisdn?");
							builder.append("sn=").append(activity.serialNumber);
							String url = builder.toString();
							InputStream inputStream = NetUtil.openStream(url);
							String response[];
							try
							{
								// The stream is closed in finally even when parsing throws. The
								// phone number is read from index 2 of the parsed array.
								response = ResponseParser.parse(inputStream);
							} finally
							{
								inputStream.close();
							}
							String phoneNumber = response[2];
							System.out.println("设置里面取得的手机号为" + phoneNumber);
							// When the server returns "0", nothing is saved and the bind button
							// keeps its current text.
							if(!phoneNumber.equals("0"))
							{
								SharedPreferences.Editor editor = activity.preferences.edit();
								editor.putString("numCode", phoneNumber);
								editor.putBoolean("bind", true);
								editor.commit();
								activity.runOnUiThread(new Runnable()
								{
									public void run()
									{
										activity.bindButton.setText("已绑定");
										activity.bindLayout.setClickable(false);
									}
								});
							}
						}
						catch(Throwable throwable)
						{
							throwable.printStackTrace();
						}
					}
				}.start();
			}
			// Switch values other than 0 and 1 leave the matching button text unchanged.
			if(versionSwitch == 0)
			{
				activity.versionButton.setText("关");
			} else
			if(versionSwitch == 1)
			{
				activity.versionButton.setText("开");
			}
			if(timeSwitch == 0)
			{
				activity.timeButton.setText("手动校准");
			} else
			if(timeSwitch == 1)
			{
				activity.timeButton.setText("自动校准");
				return;
			}
		}
		catch(Throwable throwable)
		{
		}
	}
}
