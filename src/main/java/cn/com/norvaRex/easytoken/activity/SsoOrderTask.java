package cn.com.norvaRex.easytoken.activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class SsoOrderTask implements Runnable {

	private String phoneNumber;
	private String action;
	final MainActivity activity;

	public SsoOrderTask(final MainActivity activity, String msisdn,
			String otpResponse) {
		this.activity = activity;
		phoneNumber = msisdn;
		action = otpResponse;
	}

	public final void run() {
		String num1 = activity.prefs.getString("numCode", null);
		System.out.println("退订时候取得的手机号码为" + num1);
		StringBuilder stringbuilder = (new StringBuilder())
				.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		stringbuilder.append("<SSOMessage version=\"1.0\">");
		stringbuilder.append("<SSOParas>");
		stringbuilder.append("<SeqID>").append(num1).append("</SeqID>");
		stringbuilder.append("<CommandID>").append(3).append("</CommandID>");
		stringbuilder.append("<MSISDN>").append(num1).append("</MSISDN>");
		stringbuilder.append("<ChargeMSISDN>").append(num1)
				.append("</ChargeMSISDN>");
		stringbuilder.append("<SPID>").append("SP_ID_PLACEHOLDER").append("</SPID>");
		stringbuilder.append("<Code>").append("888").append("</Code>");
		stringbuilder.append("<IDtype>").append("0").append("</IDtype>");
		stringbuilder.append("<ID>").append("PRODUCT_ID_PLACEHOLDER")
				.append("</ID>");
		stringbuilder.append("</SSOParas>");
		stringbuilder.append("</SSOMessage>");
		try {
			byte xmlbyte[] = stringbuilder.toString().getBytes("UTF-8");
			System.out.println("发送的xml为" + stringbuilder);
			URL url = new URL(
					"http://203.0.113.8/sotpms_server/GetSSOMessage");
			HttpURLConnection httpurlconnection = (HttpURLConnection) url
					.openConnection();
			httpurlconnection.setConnectTimeout(5000);
			httpurlconnection.setDoOutput(true);
			httpurlconnection.setDoInput(true);
			httpurlconnection.setUseCaches(false);
			httpurlconnection.setRequestMethod("POST");
			httpurlconnection.setRequestProperty("Connection", "Keep-Alive");
			httpurlconnection.setRequestProperty("Charset", "UTF-8");
			httpurlconnection.setRequestProperty("Content-Length",
					String.valueOf(xmlbyte.length));
			httpurlconnection.setRequestProperty("Content-Type",
					"text/xml; charset=UTF-8");
			httpurlconnection.getOutputStream().write(xmlbyte);
			httpurlconnection.getOutputStream().flush();
			httpurlconnection.getOutputStream().close();
			if (httpurlconnection.getResponseCode() == 200) {
				InputStream inputstream = httpurlconnection.getInputStream();
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				byte datas[] = new byte[1024];
				int j;
				while ((j = inputstream.read(datas)) != -1) {
					bytearrayoutputstream.write(datas, 0, j);
				}
				String response = bytearrayoutputstream.toString("UTF-8");
				System.out.println("返回的xml为+" + response);
				bytearrayoutputstream.close();
				String sqid = common.text.xml.util.XmlTagParser.extractBetween(
						response, "<SeqID>", "</SeqID>");
				String resultCode = common.text.xml.util.XmlTagParser.extractBetween(response,
						"<ResultCode>", "</ResultCode>");

				System.out.println("返回的sqid为" + sqid);
				System.out.println("返回的resultCode结果为" + resultCode);
				if (resultCode.equals("0")) {

					if (action.equals("1")) {
						activity.tokenStore.resetApp(phoneNumber);
						activity.tokenStore.deleteApp(phoneNumber);
						activity.changeHandler(1);
					} else if (action.equals("2")) {
						activity.tokenStore.suspendApp(phoneNumber);
						activity.changeHandler(6);
					}
				} else {
					if (resultCode.equals("130")) {
						activity.changeHandler(6);
					} else {
						activity.changeHandler(7);
					}
				}
			} else {
				throw new RuntimeException("请求url失败");
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}
}
