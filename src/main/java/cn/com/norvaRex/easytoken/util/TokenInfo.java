package cn.com.norvaRex.easytoken.util;

/** One app of the catalogue: id, name, icon url, otp length, otp type, fee code, key type, seed type. */
public class TokenInfo {
	/**
	 * Values stay as the XML text, with no number parsing; any of them is null when its element
	 * was missing.
	 */
	private final String id, name, iconUrl, otpLength, otpType, feeCode, keyType, seedType;

	/**
	 * All eight parameters are Strings, so swapped arguments still compile.
	 */
	public TokenInfo(String id, String name, String iconUrl, String otpLength,
			String otpType, String feeCode, String keyType, String seedType) {
		this.id = id;
		this.name = name;
		this.iconUrl = iconUrl;
		this.otpLength = otpLength;
		this.otpType = otpType;
		this.feeCode = feeCode;
		this.keyType = keyType;
		this.seedType = seedType;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String getIconUrl() { return iconUrl; }
	public String getOtpLength() { return otpLength; }
	public String getOtpType() { return otpType; }
	public String getFeeCode() { return feeCode; }
	public String getKeyType() { return keyType; }
	public String getSeedType() { return seedType; }
}
