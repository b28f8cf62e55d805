/*
 * Turns each incoming SMS into messages and acts only on those from one fixed sender whose body
 * starts with a command character. An 'r' body is encrypted with TripleDesCipher under a fixed
 * key. Four characters of the result become the startup password: they are stored in TokenDatabase
 * and broadcast under an action named after SetPasswordActivity. A 'j' body carries an appid and a
 * counter, which go to the database before ChgOtpActivity opens for that appid. A '<' body is only
 * swallowed, and every handled command aborts the ordered broadcast first.
 */
package cn.com.norvaRex.easytoken.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import cn.com.norvaRex.easytoken.database.TokenDatabase;
import cn.com.norvaRex.easytoken.util.TripleDesCipher;

public class SMSReceiver extends BroadcastReceiver {
	/**
	 * Opened for a single command and closed as soon as that command's writes are done.
	 */
	private TokenDatabase database;
	/**
	 * Holds the last derived startup password, four characters long.
	 */
	private String password;

	/**
	 * Builds one SmsMessage per PDU in the "pdus" extra, so the extra must be present. If
	 * createFromPdu throws part-way, the later slots stay null, and onReceive stops at the first
	 * null.
	 */
	private static SmsMessage[] getMessagesFromIntent(Intent intent) {
		SmsMessage messages[] = null;
		Object pdus[] = (Object[]) intent.getSerializableExtra("pdus");
		byte[][] pduBytes = new byte[pdus.length][];
		for (int i = 0; i < pdus.length; ++i)                    
			pduBytes[i] = (byte[]) pdus[i];
		messages = new SmsMessage[pduBytes.length];
		try {
			for (int i = 0; i < messages.length; i++) {
				messages[i] = SmsMessage.createFromPdu(pduBytes[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("获取短信内容失败！");
		}
		return messages;
	}

	/**
	 * At most one command is acted on per broadcast, because the 'r' and 'j' branches return when
	 * they finish. A body with any other first character also returns, so later messages in the
	 * same batch are skipped.
	 */
	public void onReceive(Context context, Intent intent) {
		System.out.println("SMSReceiver,isOrderedBrodacast()="+isOrderedBroadcast());
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			SmsMessage messages[] = null;
			messages = getMessagesFromIntent(intent);
			for (SmsMessage message : messages) {
				if (message == null)
					return;
				try {
					if (message.equals(""))
						return;
					if (message.getOriginatingAddress() == null)// 发送的号码不存在
						return;
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("获取短信失败！");
					return;
				}
				if (message.getOriginatingAddress() != null
						&& !message.getOriginatingAddress().toString().equals("")) {// 确认短信来源
					// Only an exact string match on the sender address is accepted.
					if (message.getOriginatingAddress().equals("10690000000")) { 
						String body = message.getDisplayMessageBody();
						char resetPrefix = 'r';
						char syncPrefix = 'j';
						char blockPrefix = '<';
						if (body.charAt(0) == resetPrefix) {

							try {
								// The broadcast is aborted before parsing, so a command that later
								// fails is still hidden from lower-priority receivers.
								this.abortBroadcast();
								String passmessage = body.substring(1);
								
								String key = "3A5F0C7B19E2D4866B1E09A7F2C43D58";
								password = TripleDesCipher.encrypt(key, passmessage);
								
								if (password != null) {
									// The ciphertext must be at least 28 characters long; a
									// shorter one throws, the catch below handles it, and nothing
									// is stored or broadcast.
									password = password.substring(24, 28);
									
									database = new TokenDatabase(context);//广播中使用
									database.setPwdState(1);
									database.setPwd(password);
									database.close();
									
									Intent commandIntent = new Intent("cn.com.norvaRex.easytoken.activity.SetPasswordActivity");
							        Bundle bundle =new Bundle();
							        bundle.putString("password", password);
							        commandIntent.putExtras(bundle);
							        context.sendBroadcast(commandIntent);
								}
							} catch (Exception e) {
								System.out.println(e.toString());
							}
							return;
						} else if (body.charAt(0) == syncPrefix) {
							try {
								this.abortBroadcast();
								String msg = body.substring(1);
								if (msg != null)
									System.out.println("msg:" + msg);
								// For the body "jA01@12", msg is "A01@12", appid is "A01" and
								// counter is 12. A missing '@' or a non-numeric counter throws
								// before the database is touched.
								String[] msgPart = msg.split("@");
								String appid = msgPart[0];
								int counter = Integer.parseInt(msgPart[1]);
								System.out.println("短信下发appid为"+ appid);
								System.out.println("短信下发计数器为"+ counter);
								database = new TokenDatabase(context);//广播中使用
								database.incrementCounter(appid,counter);//同步计数器
								database.close();
								// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is
								// not an Activity.
								Intent commandIntent = new Intent(context,ChgOtpActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						        Bundle bundle =new Bundle();
						        bundle.putString("appid", appid);
						        commandIntent.putExtras(bundle);
						        context.startActivity(commandIntent);
							} catch (Exception e) {
								System.out.println(e.toString());
							}
							return;
						} else if (body.charAt(0) == blockPrefix) {
							// Unlike the other commands, this one does not return, so the loop
							// goes on to the next message.
							this.abortBroadcast();
						} else {
							return;
						}
					}
				}

			}

		}
	}

}
