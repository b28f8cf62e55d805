/*
 * Posts an SSO order command for the stored phone number and applies the reply to the local token
 * store. The XML uses the numCode preference for SeqID, MSISDN and ChargeMSISDN, and SeqID and
 * ResultCode are read back from the reply. On ResultCode "0", action "1" resets and deletes appId
 * and sends message 1, while action "2" suspends it and sends 6. Code "130" sends 6 and any other
 * code sends 7. A non-200 status or any exception is only printed, and no message is sent.
 */
package cn.com.norvaRex.easytoken.activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class SsoOrderTask implements Runnable {

	/**
	 * Id of the tokenStore app entry that a successful result changes.
	 */
	private String appId;
	/**
	 * "1" removes the app and "2" suspends it. Any other value changes nothing on success and
	 * sends no message.
	 */
	private String action;
	final MainActivity activity;

	public SsoOrderTask(final MainActivity activity, String appid,
			String orderAction) {
		this.activity = activity;
		appId = appid;
		action = orderAction;
	}

	public final void run() {
		// With no stored numCode, append writes the text "null" into each number tag.
		String phoneNumber = activity.prefs.getString("numCode", null);
		System.out.println("退订时候取得的手机号码为" + phoneNumber);
		StringBuilder ssoMessage = (new StringBuilder())
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		ssoMessage.append("<SSOMessage version=\"1.0\">");
		ssoMessage.append("<SSOParas>");
		ssoMessage.append("<SeqID>").append(phoneNumber).append("</SeqID>");
		ssoMessage.append("<CommandID>").append(3).append("</CommandID>");
		ssoMessage.append("<MSISDN>").append(phoneNumber).append("</MSISDN>");
		ssoMessage.append("<ChargeMSISDN>").append(phoneNumber)
				.append("</ChargeMSISDN>");
		ssoMessage.append("<SPID>").append("SP_ID_PLACEHOLDER").append("</SPID>");
		ssoMessage.append("<Code>").append("888").append("</Code>");
		ssoMessage.append("<IDtype>").append("0").append("</IDtype>");
		ssoMessage.append("<ID>").append("PRODUCT_ID_PLACEHOLDER")
				.append("</ID>");
		ssoMessage.append("</SSOParas>");
		ssoMessage.append("</SSOMessage>");
		try {
			byte xmlData[] = ssoMessage.toString().getBytes("UTF-8");
			System.out.println("发送的xml为" + ssoMessage);
			URL url = new URL(
					"http://203.0.113.8/sotpms_server/GetSSOMessage");
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5000);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			// Content-Length is the UTF-8 byte count, which can exceed the character count when
			// the body has multibyte characters.
			connection.setRequestProperty("Content-Length",
					String.valueOf(xmlData.length));
			connection.setRequestProperty("Content-Type",
					"text/xml; charset=UTF-8");
			connection.getOutputStream().write(xmlData);
			connection.getOutputStream().flush();
			connection.getOutputStream().close();
			// getResponseCode completes the request and waits for the status. The body is read
			// only on 200.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = connection.getInputStream();
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte buffer[] = new byte[1024];
				int len;
				// The body is collected in 1024-byte chunks and decoded as UTF-8 only once
				// complete, so a character split across two chunks still decodes correctly.
				while ((len = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
				String response = outputStream.toString("UTF-8");
				System.out.println("返回的xml为+" + response);
				outputStream.close();
				String seqId = common.text.xml.util.XmlTagParser.extractBetween(
						response, "<SeqID>", "</SeqID>");
				String resultCode = common.text.xml.util.XmlTagParser.extractBetween(response,
						"<ResultCode>", "</ResultCode>");

				System.out.println("返回的sqid为" + seqId);
				System.out.println("返回的resultCode结果为" + resultCode);
				if (resultCode.equals("0")) {

					if (action.equals("1")) {
						activity.tokenStore.resetApp(appId);
						activity.tokenStore.deleteApp(appId);
						activity.sendHandlerMessage(1);
					} else if (action.equals("2")) {
						activity.tokenStore.suspendApp(appId);
						activity.sendHandlerMessage(6);
					}
				} else {
					if (resultCode.equals("130")) {
						activity.sendHandlerMessage(6);
					} else {
						activity.sendHandlerMessage(7);
					}
				}
			} else {
				// This is caught by the catch below, so a failed status ends like any other error:
				// printed, with no handler message.
				throw new RuntimeException("请求url失败");
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
