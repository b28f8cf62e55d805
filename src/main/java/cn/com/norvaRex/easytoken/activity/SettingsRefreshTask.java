package cn.com.norvaRex.easytoken.activity;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.InputStream;

import cn.com.norvaRex.easytoken.util.NetUtil;
import cn.com.norvaRex.easytoken.util.parser.ResponseParser;

final class SettingsRefreshTask implements Runnable
{
	final SettingActivity activity;

	SettingsRefreshTask(SettingActivity settingactivity)
	{
		activity = settingactivity;
	}

	public final void run()
	{
		try
		{
			int ttype = activity.database.getIsAutoGetTime();
			int v = activity.database.getIsAutoGetVer();
			if(!TextUtils.isEmpty(activity.numCode) && !activity.numCode.equals("0"))
			{
				activity.bindButton.setText("已绑定");
				activity.bind1Layout.setClickable(false);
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
							String str1 = builder.toString();
							NetUtil netutils = new NetUtil();
							InputStream inputstream = NetUtil.openStream(str1);
							String arr[];
							try
							{
								arr = ResponseParser.parse(inputstream);
							} finally
							{
								inputstream.close();
							}
							String str2 = arr[2];
							System.out.println((new StringBuilder("设置里面取得的手机号为")).append(str2).toString());
							if(!str2.equals("0"))
							{
								SharedPreferences.Editor editor = activity.preferences.edit();
								editor.putString("numCode", str2);
								editor.putBoolean("bind", true);
								editor.commit();
								activity.runOnUiThread(new Runnable()
								{
									public void run()
									{
										activity.bindButton.setText("已绑定");
										activity.bind1Layout.setClickable(false);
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
			if(v == 0)
			{
				activity.versionButton.setText("关");
			} else
			if(v == 1)
			{
				activity.versionButton.setText("开");
			}
			if(ttype == 0)
			{
				activity.timeButton.setText("手动校准");
			} else
			if(ttype == 1)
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
