/*
 * Runs the activation of one token on a worker thread: it signals the owner, pauses, derives a
 * fresh seed, looks up the phone number for the owner's serial number, then encrypts the seed with
 * a triple-DES key and sends it to the server. The key comes from a built-in table when the app id
 * is listed there, otherwise from the database, and that choice also fixes the message layout. In
 * mode "1" an XML SSO message follows, and the encrypted seed is stored only when that reply's
 * result code is "0". Results reach the UI only as owner.sendHandlerMessage codes. owner.seed and
 * owner.tdesKey are written in run() and read in sendSsoMessage, so that method depends on run()
 * having set them first.
 */
package cn.com.norvaRex.easytoken.activity;

import android.text.TextUtils;

import common.text.xml.util.XmlTagParser;
import cn.com.norvaRex.easytoken.hex.ByteCodec;
import cn.com.norvaRex.easytoken.util.AppConstants;
import cn.com.norvaRex.easytoken.util.HexEncoder;
import cn.com.norvaRex.easytoken.util.NetUtil;
import cn.com.norvaRex.easytoken.util.TripleDesCipher;
import cn.com.norvaRex.easytoken.util.parser.ResponseParser;
import cn.com.norvaRex.easytoken.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;

/**
 * 开通线程。负责向后台发送种子并发送 SSO 消息。
 */
final class ActivationTask implements Runnable {

    /**
     * Activity whose fields (seed, key, ids, prefs, database helper) this task reads and writes.
     */
    final AllToken owner;
    /**
     * Number returned by the lookup; stays null when the lookup throws, and sendSsoMessage uses it
     * both as sequence id and as charge number.
     */
    String msisdn;

    ActivationTask(AllToken owner) {
        this.owner = owner;
        this.msisdn = null;
    }

    @Override
    public final void run() {
        // Message 3 goes out before any work, ahead of the pause.
        owner.sendHandlerMessage(3);
        try {
            // 休眠3000 毫秒。
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // An interrupt is only printed; the task carries on without the rest of the pause.
            e.printStackTrace();
        }

        // The seed is the MD5 of the key index, a random long and the date's string form joined
        // together; it is hex-decoded later together with the key index.
        owner.seed = Md5Util.md5(owner.keyIndex
                + new SecureRandom().nextLong() + new Date());

        String msisdnUrl = "http://203.0.113.8/sotpms_server/GetMsisdn?sn="
                + owner.serialNumber;

        InputStream inputStream = null;
        try {
            inputStream = NetUtil.openStream(msisdnUrl);
            // The third element of the parsed reply is taken as the number; a shorter array
            // throws, is caught below, and leaves msisdn null.
            String msisdnRes[] = ResponseParser.parse(inputStream);
            msisdn = msisdnRes[2];

            System.out.println("获取到的手机号=" + msisdn);
            // 将msisdn内容存到editor
            owner.editor = owner.prefs.edit();
            owner.editor.putString("numCode", msisdn);
            owner.editor.commit();

        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { if (inputStream != null) inputStream.close(); } catch (IOException e) { }
        }
        if (TextUtils.isEmpty(msisdn)) { // the lookup failed: no number to activate with
            owner.sendHandlerMessage(0);
        } else if (msisdn.equals("0")) {
            owner.sendHandlerMessage(7);
        } else {
            byte[] content;
            String seedContent;
            StringBuilder contentBuilder;
            // regionKind records where the key came from: 1 for the built-in table, 2 for the
            // database, and it picks the payload layout below.
            int regionKind = 1;
            // indexOfName gives the position of the app id in the built-in list, or -1; the same
            // position selects the key in AppConstants.keys.
            int builtInKeyIndex = NetUtil.indexOfName(owner.appId);
            if (builtInKeyIndex != -1) {
                regionKind = 1;
                owner.tdesKey = AppConstants.keys[builtInKeyIndex];
            } else {
                regionKind = 2;
                owner.tdesKey = owner.dbHelper.getKey(owner.appId,
                        owner.keyIndex);
            }

            if (builtInKeyIndex != -1) {
                // With a built-in key the plaintext is "01", then the key index, then the seed,
                // all hex-decoded; with a database key the "01" prefix is left out.
                content = TripleDesCipher.encryptBytes(ByteCodec
                        .decode(owner.tdesKey), ByteCodec.decode("01"
                        + owner.keyIndex + owner.seed));
            } else {
                content = TripleDesCipher.encryptBytes(ByteCodec
                        .decode(owner.tdesKey), ByteCodec.decode(owner.keyIndex
                        + owner.seed));
            }

            contentBuilder = new StringBuilder();
            // Layout 1 is fee code, app id, key index and the cipher hex passed through
            // hexToStarList; layout 2 is fee code, app id, "101", serial number, key index and the
            // raw cipher hex.
            if (regionKind == 1) {
                contentBuilder.append(owner.dbHelper
                        .getFeeCode(owner.appId, 0));
                contentBuilder.append(owner.appId);
                contentBuilder.append(owner.keyIndex);
                contentBuilder.append(NetUtil
                        .hexToStarList(new String(ByteCodec.encode(content))));
                seedContent = contentBuilder.toString();
            } else {
                contentBuilder.append(owner.dbHelper
                        .getFeeCode(owner.appId, 0));
                contentBuilder.append(owner.appId);
                contentBuilder.append("101");
                contentBuilder.append(owner.serialNumber);
                contentBuilder.append(owner.keyIndex);
                contentBuilder.append(new String(ByteCodec.encode(content)));
                seedContent = contentBuilder.toString();
            }

            System.out.println("星河的发送种子内容为" + seedContent);
            // The whole payload is hex-encoded once more for the msg parameter, with the number as
            // src.
            String urlStr = "http://203.0.113.124:9090/sotpms_server/SOTPMService?src="
                    + msisdn
                    + "&msg="
                    + HexEncoder.toHex(seedContent);

            // Mode "1" sends the seed and then the SSO message; mode "2" sends only the seed; any
            // other mode sends nothing and posts no further message.
            if (owner.appMode.equals("1")) {
                try {
                    // The stream is opened only to make the request; the reply is not read, and a
                    // failure is only printed, so the SSO step still runs.
                    NetUtil.openStream(urlStr).close();
                    System.out.println("传种子到后台开通的url为：" + urlStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendSsoMessage();
            } else if (owner.appMode.equals("2")) {
                try {
                    NetUtil.openStream(urlStr).close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 向后台发送sso信息
     */
    private void sendSsoMessage() {
        // Sequence id and charge number are both the looked-up number.
        String SeqID = msisdn;
        String CommandID = "1";
        String ChargeMSISDN = msisdn;
        String IDtype = "0";
        String SPID = "YOUR_SP_ID";
        String Code = "888";

        StringBuilder ssoMessage = new StringBuilder();
        ssoMessage
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        ssoMessage.append("<SSOMessage version=\"1.0\">");
        {
            ssoMessage.append("<SSOParas>");
            {
                ssoMessage.append("<SeqID>" + SeqID + "</SeqID>");
                ssoMessage.append("<CommandID>" + CommandID
                        + "</CommandID>");
                // The MSISDN element reuses SeqID, which holds the same number.
                ssoMessage.append("<MSISDN>" + SeqID + "</MSISDN>");
                ssoMessage
                        .append("<ChargeMSISDN>" + ChargeMSISDN
                                + "</ChargeMSISDN>");
                ssoMessage.append("<SPID>" + SPID + "</SPID>");
                ssoMessage.append("<Code>" + Code + "</Code>");
                ssoMessage.append("<IDtype>" + IDtype + "</IDtype>");
                ssoMessage.append("<ID>YOUR_SERVICE_ID</ID>");
            }
            ssoMessage.append("</SSOParas>");
        }
        ssoMessage.append("</SSOMessage>");

        byte[] xmlData;
        String strUrl = "http://203.0.113.8/sotpms_server/GetSSOMessage";
        try {

            // The body is encoded to UTF-8 first so Content-Length counts bytes rather than
            // characters.
            xmlData = ssoMessage.toString().getBytes("UTF-8");
            System.out.println("发送的xml为" + ssoMessage);
            URL url = new URL(strUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            // Five-second connect timeout; no read timeout is set.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Length",
                    String.valueOf(xmlData.length));
            urlConnection.setRequestProperty("Content-Type",
                    "text/xml; charset=UTF-8");
            urlConnection.getOutputStream().write(xmlData);
            urlConnection.getOutputStream().flush();
            urlConnection.getOutputStream().close();

            // A non-200 status throws, and the catch below only prints it, so no handler message
            // is sent in that case.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int len = 0;
                // Copies the reply in 1024-byte chunks until the stream ends.
                while ((len = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, len);
                }
                String response = outputStream.toString("UTF-8");
                System.out.println("返回的xml为+" + response);
                outputStream.close();
                // seqId is only printed; resultCode alone decides the outcome.
                String seqId = XmlTagParser.extractBetween(response, "<SeqID>",
                        "</SeqID>");
                String resultCode = XmlTagParser.extractBetween(response,
                        "<ResultCode>", "</ResultCode>");
                System.out.println("返回的sqid为" + seqId);
                System.out.println("返回的resultCode结果为" + resultCode);

                // On "0" the bare seed, without the key index, is encrypted with the same key and
                // stored as uppercase hex through initSeed.
                if (resultCode.equals("0")) {
                    byte[] content = TripleDesCipher.encryptBytes(ByteCodec
                            .decode(owner.tdesKey), ByteCodec.decode(owner.seed));
                    String newOtpSeed = new String(ByteCodec.encode(content)).toUpperCase();
                    owner.dbHelper.initSeed(owner.appId, newOtpSeed);
                    // App type "1" reports message 1; any other type has the app revoked and
                    // reports message 4.
                    if (owner.appType.equals("1")) {
                        owner.sendHandlerMessage(1);
                    } else {
                        owner.dbHelper.revokeApp(owner.appId);
                        owner.sendHandlerMessage(4);
                    }
                } else {
                    // Any other result code is reported as message 5.
                    owner.sendHandlerMessage(5);
                }
            } else {
                throw new RuntimeException("请求url失败");
            }
        } catch (Exception e) {
            // Every failure in this method is only printed, so the UI gets no handler message for
            // it.
            System.out.println(e);
        }
    }
}
