package cn.com.norvaRex.easytoken.util;

/** One app of the catalogue: id, name, icon url, otp length, otp type, fee code, key type, seed type. */
public class TokenInfo {
	private final String text1, text2, text3, text4, text5, text6, text7, text8;

	public TokenInfo(String id, String name, String iconUrl, String otpLength,
			String otpType, String feeCode, String keyType, String seedType) {
		text1 = id;
		text2 = name;
		text3 = iconUrl;
		text4 = otpLength;
		text5 = otpType;
		text6 = feeCode;
		text7 = keyType;
		text8 = seedType;
	}

	public String getText1() { return text1; }
	public String getText2() { return text2; }
	public String getText3() { return text3; }
	public String getText4() { return text4; }
	public String getText5() { return text5; }
	public String getText6() { return text6; }
	public String getText7() { return text7; }
	public String getText8() { return text8; }
}
