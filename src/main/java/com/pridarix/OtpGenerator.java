package com.pridarix;

import com.selvarel.Sm3Hasher;
import common.util.bytes.ByteFormatter;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A generator of machine-readable OTPs.<br/>
 * This class provides APIs to generate OTPs with different counting modes
 * including:<br/>
 * (1)time;<br/>
 * (2)event;<br/>
 * (3)challenge of response.<br/>
 */
public final class OtpGenerator {
	/** Mark if this class should log the middle-result. */
	public static boolean debug = false;
	
	/**
	 * Generate an OTP by the SM3 algorithm with the specified parameters, notice that the generation may fail due to
	 * invalid parameter input
	 *
	 * @param T0 T0 can be null if no time-mode is specified
	 * @param stepInSeconds the period, null or 0 = 1, unit is second
	 * @param C the counter,null if no counter-mode is specified last-time
	 * @param Q null if no challenge/response mode is specified. The
	 *            challenge/response,an alphanumeric(a string) entered from UI
	 *
	 * @param K The shared secret, an array of 16 bytes
	 * @param codeDigits the number of digits to return
	 * @return a numeric String in base 10 that includes codeDigits digits
	 */
	public static String generateCode(Long T0, Integer stepInSeconds,
			final Integer C, final String Q, byte[] K,
			final int codeDigits) {
		try {
			// A null or zero step falls back to 1 second only when T0 is given, so the division
			// below never divides by zero.
			if (T0 != null && (stepInSeconds == null || stepInSeconds == 0))
				stepInSeconds = 1;
			Long T = null;
			// T counts whole steps in T0; for example, T0 = 95 with a 30-second step gives T = 3.
			if (T0 != null)
				T = T0 / stepInSeconds;
			byte[] data = null;
			if (T != null) {
				// The time part is 8 big-endian bytes and always comes first in data.
				final byte[] TBytes = longToBytes(T);
				if (debug)
					System.out.println("TBytes=" + ByteFormatter.format(TBytes));
				final byte[] clonedTBytes = new byte[TBytes.length];
				System.arraycopy(TBytes, 0, clonedTBytes, 0, TBytes.length);

				data = new byte[clonedTBytes.length];
				System.arraycopy(clonedTBytes, 0, data, 0, clonedTBytes.length);
			}
			// data is laid out as T || C || Q, with each part present only when non-null; C adds 4
			// big-endian bytes, so C = 1 adds 00 00 00 01.
			if (C != null) {
				final byte[] CBytes = intToBytes(C);
				if (debug)
					System.out.println("CBytes=" + ByteFormatter.format(CBytes));
				final byte[] clonedCBytes = new byte[CBytes.length];
				System.arraycopy(CBytes, 0, clonedCBytes, 0, CBytes.length);
				if (data != null) {
					final byte[] canonicalData = data.clone();
					data = new byte[canonicalData.length + clonedCBytes.length];
					System.arraycopy(canonicalData, 0, data, 0,
							canonicalData.length);
					System.arraycopy(clonedCBytes, 0, data,
							canonicalData.length, clonedCBytes.length);
				} else {
					data = new byte[clonedCBytes.length];
					System.arraycopy(clonedCBytes, 0, data, 0,
							clonedCBytes.length);
				}
			}
			// Q is added through String.getBytes(), so its bytes follow the platform default
			// charset; a non-ASCII challenge gives the same bytes only under the same charset.
			if (Q != null) {
				if (debug)
					System.out.println("Q=" + ByteFormatter.format(Q.getBytes()));
				if (data != null) {
					final byte[] canonicalData = data.clone();
					data = new byte[canonicalData.length + Q.getBytes().length];
					System.arraycopy(canonicalData, 0, data, 0,
							canonicalData.length);
					System.arraycopy(Q.getBytes(), 0, data,
							canonicalData.length, Q.getBytes().length);
				} else {
					data = new byte[Q.getBytes().length];
					System.arraycopy(Q.getBytes(), 0, data, 0,
							Q.getBytes().length);
				}
			}
			// The inputs are checked only after data is built; once any of T0, C or Q is non-null,
			// data is non-null when it is joined to K below.
			if (T0 == null && C == null && Q == null)
				throw new Exception("T0,C,Q must not all be null.");

			if (K == null)
				throw new Exception("K must not all be null.");
			if (K.length != 16) {
				System.out.println("K's length is " + K.length + " now.");
				throw new Exception("K's length must be 16.");
			}
			// Ten digits are enough for every value of OD, which stays below 2^32.
			if (codeDigits <= 0 || codeDigits > 10)
				throw new Exception("codeDigits must be in [1,10].");
			// 混合信息
			final byte[] mixedInfo = new byte[K.length + data.length];
			// The SM3 input is the 16 key bytes followed by data.
			System.arraycopy(K, 0, mixedInfo, 0, K.length);
			System.arraycopy(data, 0, mixedInfo, K.length, data.length);
			// 加密得到 hiddenData
			final byte[] hiddenData = new Sm3Hasher().update(mixedInfo);
			if (debug) {
				System.out.println("K.length=" + K.length);
				System.out.println("SM3加密结果=" + ByteFormatter.format(hiddenData));
			}
			final long[] hiddenDataNum = new long[hiddenData.length];
			int hiddenDataNumOffset = 0;
			for (final byte a : hiddenData) {
				// a >>> 4 works on the sign-extended int, but the mask keeps only the high nibble,
				// so high * 16 + low is the byte read as unsigned, 0 to 255. For example, byte
				// 0xAB gives 10 * 16 + 11 = 171.
				final long high = a >>> 4 & (1 << 4) - 1;
				final long low = a & (1 << 4) - 1;
				hiddenDataNum[hiddenDataNumOffset++] = low + high * (1 << 4);
			}
			// Each s is one big-endian 4-byte word of the 32-byte SM3 result, from 0 to 2^32 - 1,
			// so all 32 bytes take part.
			final long s1 = hiddenDataNum[0] << 24 | hiddenDataNum[1] << 16
					| hiddenDataNum[2] << 8 | hiddenDataNum[3];
			final long s2 = hiddenDataNum[4] << 24 | hiddenDataNum[5] << 16
					| hiddenDataNum[6] << 8 | hiddenDataNum[7];
			final long s3 = hiddenDataNum[8] << 24 | hiddenDataNum[9] << 16
					| hiddenDataNum[10] << 8 | hiddenDataNum[11];
			final long s4 = hiddenDataNum[12] << 24 | hiddenDataNum[13] << 16
					| hiddenDataNum[14] << 8 | hiddenDataNum[15];
			final long s5 = hiddenDataNum[16] << 24 | hiddenDataNum[17] << 16
					| hiddenDataNum[18] << 8 | hiddenDataNum[19];
			final long s6 = hiddenDataNum[20] << 24 | hiddenDataNum[21] << 16
					| hiddenDataNum[22] << 8 | hiddenDataNum[23];
			final long s7 = hiddenDataNum[24] << 24 | hiddenDataNum[25] << 16
					| hiddenDataNum[26] << 8 | hiddenDataNum[27];
			final long s8 = hiddenDataNum[28] << 24 | hiddenDataNum[29] << 16
					| hiddenDataNum[30] << 8 | hiddenDataNum[31];
			// The eight words add up to less than 2^35, so the long sum cannot overflow, and
			// values below 2^53 survive the double remainder exactly; OD ends in 0 to 2^32 - 1.
			long OD=  (long)((s1+s2+s3+s4+s5+s6+s7+s8)%Math.pow(2, 32)) ;
			if (debug) {
				System.out.println("s1=" + s1);
				System.out.println("s2=" + s2);
				System.out.println("s3=" + s3);
				System.out.println("s4=" + s4);
				System.out.println("s5=" + s5);
				System.out.println("s6=" + s6);
				System.out.println("s7=" + s7);
				System.out.println("s8=" + s8);
				
				System.out.println("int OD=" + OD);
				
				System.out.println("OD.length=" + longToBytes(OD).length);
				System.out.println("OD=" + ByteFormatter.format(longToBytes(OD)));
			}
			
			// OD is never negative here, so Math.abs changes nothing; the remainder keeps the low
			// codeDigits decimal digits, and %0Nd restores leading zeros. For example, OD =
			// 3456789012 with 6 digits gives 789012, and OD = 5007 with 3 digits gives 007.
			return String.format("%0" + codeDigits + "d",
					(long) (Math.abs(OD) % (Math.pow(10, codeDigits))));
		} catch (final Throwable thrown) {
			// Checked exceptions leave unwrapped, even though this method declares none.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Generates an OTP from the HMAC-SHA-1 of the counter, keyed with K.
	 *
	 * @param K the bytes to use for the HMAC key
	 * @param C the counter
	 * @param codeDigits the number of digits to return
	 * @return a numeric String in base 10 of codeDigits digits
	 */
	public static String hmacOtp(final byte[] K, long C,  final int codeDigits) throws InvalidKeyException, NoSuchAlgorithmException {
		// put C to doc the counter object
		final byte[] data = new byte[8];
		// C becomes 8 big-endian bytes, so C = 1 gives seven zero bytes and then 01; a negative
		// counter keeps its two's-complement bytes.
		long value = C;
		for (int i = data.length - 1; i >= 0; i--) {
			data[i] = (byte) (value & 0xFF);
			value >>= 8;
		}
		// compute the HMAC of the counter with key K
		final byte[] hash = hmacSha1(K, data);

		if (debug) System.out.println("hash="+ByteFormatter.format(hash));

		// take the 4 least significant bits (1 hexadecimal character) from the
		// hashed counter to use as an offset

		int offset = hash[hash.length - 1] & 0xf;

		// The offset is 0 to 15, so offset + 3 stays inside the 20-byte SHA-1 result; masking the
		// top bit with 0x7f keeps binary non-negative.
		int binary =
		    ((hash[offset] & 0x7f) << 24) |
		    ((hash[offset + 1] & 0xff) << 16) |
		    ((hash[offset + 2] & 0xff) << 8) |
		    (hash[offset + 3] & 0xff);

		// codeDigits must lie in 0 to 10 to index powersOfTen; since binary is below 2^31, ten
		// digits keep it whole, and the loop adds leading zeros.
		String result = Integer.toString((int) (binary % powersOfTen[codeDigits]));
		while (result.length() < codeDigits) {
			 result = "0" + result;
		}
		return result;
	}

		/**
		 * Generates an OTP from the SHA-1 of C followed by Q, encrypted with 3DES in CBC mode under K.
		 */
		public static String desEncryptOtp(byte []K, byte [] C,byte[] Q, int codeDigits){
			byte [] KK=new byte [24];
			// challenge is C followed by Q; either may be empty, but neither may be null.
			byte [] challenge=new byte[Q.length+C.length];
			for (int i=0;i<challenge.length-Q.length;i++)
				challenge[i]= C[i];
			for (int i=0;i<Q.length;i++)
				challenge[challenge.length-Q.length+i] = Q[i];
			byte [] encryptedChallange;
			try{
				//A 3DES key is 24 bytes
				if (K.length==16){
					//3TDES长度是长度是24
					System.arraycopy(K, 0, KK, 0, K.length);
					// A 16-byte key becomes K1 K2 K1, with its first 8 bytes repeated as the last
					// 8. A key of any other length reaches DESedeKeySpec unchanged, which rejects
					// fewer than 24 bytes and reads only the first 24.
					System.arraycopy(K, 0, KK, 16,8);
					K=KK;
				}
				// codeLength, from 1 to 8, is both the pad byte and the pad count; a challenge
				// that is already a multiple of 8 gets a whole block of 8s. For example, 13 bytes
				// get three bytes of 3, making 16.
				int codeLength=8-challenge.length%8;
				SecretKey secretKey= SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(K));
				// This is always the next multiple of 8 above challenge.length, since the
				// NoPadding cipher takes only whole 8-byte blocks.
				byte [] nonEncrytedChallange=new byte[(challenge.length/8)*8+8];
				for (int i=0;i<challenge.length;i++)
					nonEncrytedChallange[i]=challenge[i];
				for (int i=challenge.length;i<nonEncrytedChallange.length;i++){
					nonEncrytedChallange[i]=(byte)codeLength;
				}
				// The IV is eight zero bytes, so equal K, C and Q always give the same ciphertext
				// and therefore the same code.
				IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte [8]);
				//初始化CBC模式算法
				Cipher cipher = Cipher.getInstance("DESede/CBC/Nopadding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey,ivParameterSpec);
				//加密数据
				encryptedChallange=cipher.doFinal(nonEncrytedChallange);
				
			}catch(NoSuchAlgorithmException e){
				e.printStackTrace();
				throw sneakyThrow(e);
			}catch(InvalidKeyException e){
				e.printStackTrace();
				throw sneakyThrow(e);
			}catch(Exception e){
				e.printStackTrace();
				throw sneakyThrow(e);
			}
			// The whole ciphertext is hashed with SHA-1 and cut down the same way as in hmacOtp.
			final byte[] hash = sha1(encryptedChallange);
			int offset = hash[hash.length - 1] & 0xf;
			int binary =
			    ((hash[offset] & 0x7f) << 24) |
			    ((hash[offset + 1] & 0xff) << 16) |
			    ((hash[offset + 2] & 0xff) << 8) |
			    (hash[offset + 3] & 0xff);

			String result = Integer.toString((int) (binary % powersOfTen[codeDigits]));
			while (result.length() < codeDigits) {
				 result = "0" + result;
			}
			return result;
		}

	/**
	 * Index d holds 10^d for d from 0 to 10; the last two entries need long.
	 */
	private static final long[] powersOfTen = { 1, 10, 100, 1000, 10000, 100000,
		1000000, 10000000, 100000000, 1000000000L, 10000000000L, };
	/**
	 * Converts a 4-byte integer to a 4-byte array (big-endian).
	 *
	 * @param num the integer value to convert to byte array
	 *
	 * @return the byte array representation of {@code num}
	 */
	private static byte[] intToBytes(final int num) {
		final byte[] bytes = new byte[4];
		int i = bytes.length;
		int value = num;
		// The loop only counts to four; bytes fill from the end, which gives big-endian order. For
		// example, 0x01020304 becomes 01 02 03 04.
		for (final int index : new int[i]) {
			bytes[--i] = (byte) (value & 0xFF);
			value >>= 8;
		}
		return bytes;
	}

	/**
	 * Converts an 8-byte integer to a 8-byte array (big-endian).
	 *
	 * @param num the integer value to be converted
	 *
	 * @return a byte array representation of {@code num}
	 */
	public static byte[] longToBytes(final long num) {
		final byte[] bytes = new byte[8];
		int i = bytes.length;
		long value = num;
		// This uses the same scheme over 8 bytes; the sign-keeping shift does no harm, because
		// each step keeps only the low byte.
		for (final int index : new int[i]) {
			bytes[--i] = (byte) (value & 0xFF);
			value >>= 8;
		}
		return bytes;
	}


	/**
	 * Create an instance of a {@link MessageDigest} and digest the given input.
	 *
	 * @param data Input to digest
	 * @return Message digest computed with the current algorithm
	 */
	private static byte[] sha1(final byte[] data) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-1");
		} catch (final NoSuchAlgorithmException ignored) {
		}
		digest.update(data);
		return digest.digest();
	}
	
	/**
	 * Computes the HMAC-SHA-1 hash of the given byte array data using the given key.
	 *
	 * @param key Key to use while computing the HMAC-SHA-1 hash
	 * @param data Data by which the hash is to be computed
	 * @return HMAC-SHA-1 hash of the given data
	 * @throws InvalidKeyException if the given key is inappropriate for initializing this MAC
	 * @throws NoSuchAlgorithmException if neither "HmacSHA1" nor "HMAC-SHA-1" is available
	 */
	private static byte[] hmacSha1(final byte[] key, final byte[] data)
			throws InvalidKeyException, NoSuchAlgorithmException {
		Mac mac;
		try {
			// The standard name is tried first, and the other spelling only if that one is
			// missing.
			mac = Mac.getInstance("HmacSHA1");
		} catch (final NoSuchAlgorithmException e) {
			mac = Mac.getInstance("HMAC-SHA-1");
		}
		// HMAC takes a key of any length, so K is not limited to 16 bytes here.
		mac.init(new SecretKeySpec(key, "RAW"));
		return mac.doFinal(data);
	}

	/** Rethrows any throwable, checked or not, without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable leaves as it is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
	
}
