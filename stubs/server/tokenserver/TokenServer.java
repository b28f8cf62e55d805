/*
 * A stand-in for the app's token platform, for the tests and the README's start (shared/SERVER.md).
 * One small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 that keeps its state in memory
 * and computes every reply from the request and that state. It takes plain paths (T_INFO.SERV_URL set
 * to its address) and proxy requests (the JVM's http.proxyHost/Port set to it, so the hosts written in
 * the app land here); only the request's path routes. The host's parts that no app code does have
 * paths of its own: /sms (an SMS the phone sent to the operator) and /resetSms (the platform's
 * password-reset SMS). Nothing leaves the machine.
 */
package tokenserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TokenServer implements HttpHandler {
	/** AllToken stores one KEY (AppConstants.appKeys) for every app; getKey(appId, "01") gives this part. */
	static final String STORED_KEY01 = "31323334353637383132333435363738";
	/** util.AppConstants.names/keys: apps whose seed message ActivationTask encrypts with a built-in key. */
	static final Map<String, String> BUILT_IN = Map.of("00000001", "D620413900CB97F56ADBC05EC3758C09",
			"00000002", "4FF3F327622BB19B4074C0068B2B8AF4");
	/** SMSReceiver's key for the "r" (password reset) message. */
	static final String SMS_KEY = "3A5F0C7B19E2D4866B1E09A7F2C43D58";
	/** The host AllToken loads the add page from (its links resolve against it). */
	static final String ADD_BASE = "http://203.0.113.8/sotpcms/";
	static final String APK_PREFIX = "EasyToken_tylp_A_";
	static final String[] FIELDS = { "Op", "AppID", "Result", "SN", "Msisdn", "Counter", "OpType", "Time", "Seed", "Status" };

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final List<String> versions = new ArrayList<>();
	private final byte[] catalog;
	private final Map<String, Map<String, String>> apps = new LinkedHashMap<>();
	private final byte[] icon;
	/** serial number → IMEI, IMEI → serial number, serial number → bound phone. */
	private final Map<String, String> imeiOf = new HashMap<>(), snOf = new HashMap<>(), phoneOf = new HashMap<>();
	/** "owner/appId" → seed, owner being a serial number (SOTPMSTSServer) or a phone (SOTPMService). */
	private final Map<String, String> seeds = new HashMap<>();
	private final Map<String, String> counters = new HashMap<>();
	private final Set<String> ssoOrders = new HashSet<>();

	private TokenServer(int port, String version) throws Exception {
		versions.add(version);
		File file = new File(System.getProperty("tokenserver.catalog", "stubs/server/catalog.xml"));
		catalog = Files.readAllBytes(file.toPath());
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getElementsByTagName("App");
		for (int i = 0; i < list.getLength(); i++) {
			Map<String, String> app = new LinkedHashMap<>();
			for (Node n = list.item(i).getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					app.put(n.getNodeName(), n.getTextContent().trim());
			apps.put(app.get("id"), app);
		}
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++)
			for (int y = 0; y < 16; y++)
				image.setRGB(x, y, new Color(0x2E, 0x7D, 0x32).getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		icon = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts the stand-in on port (0: any free port); its newest product version is tokenserver.version or "1.0". */
	public static TokenServer start(int port) throws Exception {
		return start(port, System.getProperty("tokenserver.version", "1.0"));
	}

	public static TokenServer start(int port, String version) throws Exception {
		return new TokenServer(port, version);
	}

	public static void main(String[] args) throws Exception {
		TokenServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899,
				args.length > 1 ? args[1] : System.getProperty("tokenserver.version", "1.0"));
		System.out.println("token server stand-in listening at " + s.address());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:port", the value for T_INFO.SERV_URL. */
	public String address() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	/** Makes name the newest version GetProductVersion names (the older ones stay behind it). */
	public synchronized void setNewestVersion(String name) {
		versions.remove(name);
		versions.add(0, name);
	}

	public synchronized String boundPhone(String sn) {
		return phoneOf.get(sn);
	}

	/** Whether appId is ordered or subscribed for the serial number or phone (or the phone bound to it). */
	public synchronized boolean subscribed(String snOrPhone, String appId) {
		return seedOf(snOrPhone, appId) != null;
	}

	/** The seed recorded for appId and the serial number or phone (or the phone bound to it), else null. */
	public synchronized String seedOf(String snOrPhone, String appId) {
		for (String owner : owners(snOrPhone))
			if (seeds.containsKey(owner + "/" + appId))
				return seeds.get(owner + "/" + appId);
		return null;
	}

	public synchronized boolean ssoOrdered(String phone) {
		return ssoOrders.contains(phone);
	}

	public synchronized String counterOf(String sn, String appId) {
		return counters.get(sn + "/" + appId);
	}

	/** The link the add page gives for a catalogue app, as the WebView would hand it to its client. */
	public String addLink(String appId) {
		Map<String, String> a = apps.get(appId);
		String url = a.get("icon");
		return ADD_BASE + "Open?appid=" + appId + "&appicon=" + url.substring(url.lastIndexOf('/') + 1)
				+ "&otptype=" + a.get("otptype") + "&appfee=" + a.get("appfee") + "&keytype=" + a.get("keytype")
				+ "&otplen=" + a.get("otplen") + "&feecode=" + a.get("feecode") + "&appmode=" + a.get("appmode")
				+ "&seedType=" + a.get("seedtype");
	}

	/** The password-reset SMS body for pin (4 digits): SMSReceiver's encrypt of it has pin at 24..27. */
	public String resetSms(String pin) {
		String result = randomHex(16);
		result = result.substring(0, 24) + pin + result.substring(28);
		return "r" + HexFormat.of().withUpperCase().formatHex(des(Cipher.DECRYPT_MODE, SMS_KEY, hex(result)));
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			route(ex);
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain; charset=UTF-8", e.toString());
		}
	}

	private void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String p : raw == null ? new String[0] : raw.split("&"))
			q.put(URLDecoder.decode(p.substring(0, p.indexOf('=') < 0 ? p.length() : p.indexOf('=')), StandardCharsets.UTF_8),
					p.indexOf('=') < 0 ? "" : URLDecoder.decode(p.substring(p.indexOf('=') + 1), StandardCharsets.UTF_8));
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String a = q.getOrDefault("appid", ""), sn;
		switch (path) {
		case "/sotpas_server/GetSn": {
			String imei = q.getOrDefault("imei", "");
			sn = snOf.get(imei);
			if (sn == null && !imei.isEmpty()) {
				do
					sn = String.format("86%016d", Math.floorMod(random.nextLong(), 10_000_000_000_000_000L));
				while (imeiOf.containsKey(sn));
				snOf.put(imei, sn);
				imeiOf.put(sn, imei);
			}
			reply(ex, path, q, sn == null ? "1" : "0", sn == null ? "" : sn, "", sn == null ? "1" : "0");
			break;
		}
		case "/sotpms_server/GetMsisdn":
			sn = q.getOrDefault("sn", "");
			reply(ex, path, q, phoneOf.getOrDefault(sn, "0"), sn, "", "0");
			break;
		case "/sotpms/GetMsisdn":
			sn = q.getOrDefault("sn", "");
			send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response><Msisdn>"
					+ esc(phoneOf.getOrDefault(sn, "")) + "</Msisdn><SN>" + esc(sn) + "</SN></Response>");
			break;
		case "/sotpms_server/GetChargeState":
			sn = q.getOrDefault("softSn", "");
			reply(ex, path, q, "0", sn, "", seedOf(sn, a) != null ? "0" : "1");
			break;
		case "/sotpms_server/GetTime":
			reply(ex, path, q, "0", "", "", "0");
			break;
		case "/sotpms_server/SOTPMSTSServer":
			sn = q.getOrDefault("msisdn", "");
			if ("c".equals(q.get("optype"))) {
				String code = !imeiOf.containsKey(sn) ? "1" : !isDevice(imeiOf.get(sn), q.getOrDefault("data", "")) ? "2" : "0";
				String seed = code.equals("0") ? randomHex(16) : "";
				if (code.equals("0"))
					seeds.put(sn + "/" + a, seed);
				reply(ex, path, q, code, sn, seed, code);
			} else if ("e".equals(q.get("optype"))) {
				boolean ended = false;
				for (String owner : owners(sn))
					ended |= seeds.remove(owner + "/" + a) != null;
				reply(ex, path, q, ended ? "0" : "1", sn, "", "0");
			} else
				reply(ex, path, q, "3", sn, "", "3");
			break;
		case "/sotpms_server/SOTPMService": {
			String phone = q.getOrDefault("src", "");
			boolean ok = phoneOf.containsValue(phone) && seedMessage(phone, q.getOrDefault("msg", ""));
			reply(ex, path, q, ok ? "0" : "1", snOfPhone(phone), "", "0");
			break;
		}
		case "/sotpms_server/GetSSOMessage": {
			String cmd = tag(body, "CommandID"), phone = tag(body, "MSISDN"), code = "1";
			if (cmd.equals("1") && phoneOf.containsValue(phone)) {
				ssoOrders.add(phone);
				code = "0";
			} else if (cmd.equals("3") && phoneOf.containsValue(phone)) { // an unknown MSISDN: "1" as for CommandID 1
				List<String> owners = ownersOfPhone(phone);
				boolean ended = ssoOrders.remove(phone);
				ended |= seeds.keySet().removeIf(k -> owners.contains(k.substring(0, k.indexOf('/'))));
				code = ended ? "0" : "130";
			}
			send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SSOMessage version=\"1.0\"><SSOParas><SeqID>"
					+ esc(tag(body, "SeqID")) + "</SeqID><ResultCode>" + code + "</ResultCode></SSOParas></SSOMessage>");
			break;
		}
		case "/sotpas_server/correctOtpCou":
			sn = q.getOrDefault("sn", "");
			counters.put(sn + "/" + a, q.getOrDefault("counter", ""));
			reply(ex, path, q, "0", sn, "", "0");
			break;
		case "/sotpcms/GetProductVersion":
			send(ex, 200, "application/json; charset=UTF-8", "[\"" + String.join("\",\"", versions) + "\"]");
			break;
		case "/sotpcms/GetAppList":
			send(ex, 200, "text/xml; charset=UTF-8", catalog);
			break;
		case "/sotpcms/Add": {
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>添加令牌</title></head><body>");
			for (String id : apps.keySet())
				page.append("<p><a href=\"").append(esc(addLink(id).substring(ADD_BASE.length()))).append("\">")
						.append(esc(apps.get(id).get("name"))).append("</a></p>");
			send(ex, 200, "text/html; charset=UTF-8", page.append("</body></html>").toString());
			break;
		}
		case "/sms": {
			String from = q.getOrDefault("from", ""), text = q.getOrDefault("text", "");
			boolean ok;
			if (text.startsWith("BDTEL")) {
				ok = imeiOf.containsKey(text.substring(5)) && !from.isEmpty();
				if (ok)
					phoneOf.put(text.substring(5), from);
			} else {
				List<String> owners = ownersOfPhone(from);
				ok = seeds.keySet().removeIf(k -> owners.contains(k.substring(0, k.indexOf('/')))
						&& text.endsWith(k.substring(k.indexOf('/') + 1)));
			}
			reply(ex, path, q, ok ? "0" : "1", snOfPhone(from), "", "0");
			break;
		}
		case "/resetSms":
			send(ex, 200, "text/plain; charset=UTF-8", resetSms(q.getOrDefault("pin", "")));
			break;
		default:
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/sotpcms/appIcon/") && iconNames().contains(name))
				send(ex, 200, "image/png", icon);
			else if (path.startsWith("/web/Android/") && name.startsWith(APK_PREFIX) && name.endsWith(".apk")
					&& versions.contains(name.substring(APK_PREFIX.length(), name.length() - 4)))
				send(ex, 200, "application/vnd.android.package-archive", apk(name));
			else
				send(ex, 404, "text/plain", "no " + path);
		}
	}

	/** A ResponseParser reply: ten children, [2] result or phone, [3] serial number, [7] time, [8] seed, [9] status. */
	private void reply(HttpExchange ex, String path, Map<String, String> q, String result, String sn, String seed,
			String status) throws IOException {
		String a = q.getOrDefault("appid", "");
		String[] values = { path.substring(path.lastIndexOf('/') + 1), a, result, sn, phoneOf.getOrDefault(sn, ""),
				counters.getOrDefault(sn + "/" + a, ""), q.getOrDefault("optype", ""),
				DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS").format(LocalDateTime.now()), seed, status };
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
		for (int i = 0; i < FIELDS.length; i++)
			xml.append('<').append(FIELDS[i]).append('>').append(esc(values[i])).append("</").append(FIELDS[i]).append('>');
		send(ex, 200, "text/xml; charset=UTF-8", xml.append("</Response>").toString());
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** AllToken.activateApp's data: "01" + the device's ICCID form of its IMEI encrypted with key part 01. */
	private static boolean isDevice(String imei, String data) {
		try {
			byte[] form = hex(String.format("%020d", Long.parseLong(imei, 16)));
			byte[] plain = des(Cipher.DECRYPT_MODE, STORED_KEY01, hex(data.substring(2)));
			return data.startsWith("01") && Arrays.equals(plain, Arrays.copyOf(form, (form.length + 7) / 8 * 8));
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * ActivationTask's seed message: feeCode + appId + "01" + star list of 3DES(built-in key, "0101" + seed)
	 * for built-in apps, else feeCode + appId + "101" + sn + "01" + hex of 3DES(key part 01, "01" + seed).
	 */
	private boolean seedMessage(String phone, String msg) {
		try {
			String text = new String(hex(msg), StandardCharsets.UTF_8), id = null, seed = null;
			int at = -1;
			Set<String> ids = new LinkedHashSet<>(apps.keySet());
			ids.addAll(BUILT_IN.keySet());
			for (String i : ids)
				if (text.indexOf(i) >= 0 && (at < 0 || text.indexOf(i) < at)) {
					at = text.indexOf(i);
					id = i;
				}
			if (id == null)
				return false;
			String rest = text.substring(at + id.length());
			if (BUILT_IN.containsKey(id) && rest.startsWith("01")) {
				String plain = HexFormat.of().formatHex(des(Cipher.DECRYPT_MODE, BUILT_IN.get(id), hex(rest.substring(2).replace("*", ""))));
				seed = plain.startsWith("0101") ? plain.substring(4, 36) : null;
			} else
				for (String s : imeiOf.keySet())
					if (rest.startsWith("101" + s + "01")) {
						String plain = HexFormat.of().formatHex(des(Cipher.DECRYPT_MODE, STORED_KEY01, hex(rest.substring(s.length() + 5))));
						seed = plain.startsWith("01") ? plain.substring(2, 34) : null;
					}
			if (seed != null)
				seeds.put(phone + "/" + id, seed);
			return seed != null;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** util.TripleDesCipher's 3DES (ECB, no padding, K1K2 used as K1K2K1, data zero-padded), either way. */
	static byte[] des(int mode, String keyHex, byte[] data) {
		byte[] k = hex(keyHex), key = Arrays.copyOf(k, 24);
		if (k.length == 16)
			System.arraycopy(k, 0, key, 16, 8);
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().withUpperCase().formatHex(b);
	}

	/** The serial number itself (or the phone itself) and the phone bound to it. */
	private List<String> owners(String snOrPhone) {
		List<String> owners = new ArrayList<>(List.of(snOrPhone));
		if (phoneOf.containsKey(snOrPhone))
			owners.add(phoneOf.get(snOrPhone));
		return owners;
	}

	/** The phone and every serial number bound to it. */
	private List<String> ownersOfPhone(String phone) {
		List<String> owners = new ArrayList<>(List.of(phone));
		for (Map.Entry<String, String> e : phoneOf.entrySet())
			if (e.getValue().equals(phone))
				owners.add(e.getKey());
		return owners;
	}

	private String snOfPhone(String phone) {
		List<String> owners = ownersOfPhone(phone);
		return owners.size() > 1 ? owners.get(owners.size() - 1) : "";
	}

	private Set<String> iconNames() {
		Set<String> names = new HashSet<>();
		for (Map<String, String> app : apps.values())
			names.add(app.get("icon").substring(app.get("icon").lastIndexOf('/') + 1));
		return names;
	}

	/** The held update package: a zip (as an APK is) naming its version. */
	private static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("assets/version.txt"));
			zip.write(name.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	private static String tag(String xml, String name) {
		int i = xml.indexOf("<" + name + ">"), j = xml.indexOf("</" + name + ">");
		return i < 0 || j < i ? "" : xml.substring(i + name.length() + 2, j);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
