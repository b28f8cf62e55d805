package com.selvarel;

import java.math.BigInteger;

/**
 * An implementation of the SM3 digest algorithm.
 */
 public final class Sm3Core{

	/** Initial vector for SM3 algorithm. */
	public final static byte[]	initialVector	= new BigInteger(
														"7380166f4914b2b9"
																+ "172442d7da8a0600"
																+ "a96f30bc163138aa"
																+ "e38dee4db0fb0e4e",
														16).toByteArray();
	/** First round constants for SM3 algorithm. */
	private final static int	TJ15	= 0x79cc4519;

	/** Second+ round constants for SM3 algorithm. */
	private final static int	TJ63	= 0x7a879d8a;

	/** Round constants in an array. */
	public static int[]			roundConstants	= new int[64];
	static {
		// initialize round constants
		for (int i = 0; i < 16; i++) {
			roundConstants[i] = TJ15;
		}
		for (int i = 16; i < 64; i++) {
			roundConstants[i] = TJ63;
		}
	}

	/**as the SM3 alg requires, efficiency discarded to seek a easy way to implement.*/
	private static int rotateLeft(final int n,final int By) {
		
		// k is 0 to 31 for a non-negative By, so rotations by j up to 63 wrap, and rotating by 32
		// returns n.
		final int k = By % 32;

		// buf is big-endian, with byte 0 most significant, so moving bytes toward index 0 rotates
		// left. For example, rotating 0x12345678 by 8 gives 0x34567812.
		byte[] buf = toBytesLE(n); // 注意字节序
		// Bit shift once for each block of 8
		final int breadth = k / 8;
		// Bit shift once for each bit left to deal with
		final int depth = k % 8;
		// Bit shift for each block of 8 bits
		byte[] first=new byte[buf.length];
		if (breadth > 0) {
			byte[] tmp = new byte[buf.length];
			System.arraycopy(buf, breadth, tmp, 0, buf.length - breadth);
			System.arraycopy(buf, 0, tmp, buf.length - breadth, breadth);
			first = tmp;
		} else {
			first = buf;
		}
		byte[] second=new byte[first.length];
		// Bit shift for each leftover bit between 0 and 7 inclusive
		if (depth > 0) {
			byte[] tmp = new byte[first.length];
			// Iterate through each byte
			for (int i = 0; i < tmp.length; i++) {
				// Bit shift the first one and put those bits in the second one
				tmp[i] = (byte) ((byte)((first[i]&0xFF) << depth) | (byte)((first[(i + 1) % tmp.length]&0xFF) >> (8 - depth)));
			}
			second = tmp;
		} else {
			second = first;
		}
		return bytesToInt(second);
	}
	
	private static byte[] toBytesLE(int n){
		byte[] buf = new byte[4];
		buf[0] = (byte) ((n >> 0) & 0xff); // 注意字节序
		buf[1] = (byte) ((n >> 8) & 0xff);
		buf[2] = (byte) ((n >> 16) & 0xff);
		buf[3] = (byte) ((n >> 24) & 0xff);
		// Reversing the little-endian bytes makes the result big-endian, despite the name.
		return  reverseBytes(buf);
	}
	private static int[] toWords(byte[] data){ 
		//其长度是4的倍数
		final int dataLength = data.length;
		// data.length must be a multiple of 4, or the last copy runs past the end.
		final int[] wordsArr = new int[dataLength / 4];
		byte[] bytesArr = new byte[4];
		for (int i = 0; i < data.length; i += 4) {
			System.arraycopy(data, i, bytesArr, 0, 4);
			wordsArr[i / 4] = bytesToInt(bytesArr);
		}

		return wordsArr;
	}
	//字节序问题，Little
	private static int bytesToInt(byte[] bytes){
		// Reading the reversed bytes little-endian reads the original 4 bytes big-endian.
		bytes = reverseBytes(bytes);
		return (bytes[0] & 0xFF) << 0 | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
	}
	
	private static byte[] reverseBytes(byte[] bytes){
		byte []out = new byte[bytes.length];
		for(int i=0;i<out.length;i++){
			out[i]=bytes[out.length-i-1];
		}
		return out;
	}
	/** 
	 *	Gets a byte array whose total bit length is (a)a multiple of 512, 
	 *	fulfilled with {message bits} || {one * 1} || {zero*0} ||
	 *	{Length defined in 8 bytes}.
	 *	This is like SHA-256 padding, with length of the original
	 *	message saved in the padding-ending tail. Still, a byte here such as
	 *	the original message resides on denotes 8 bits, not zero or one, for
	 *	the sake of calculation convenience. 
	 */
	public static byte[] padMessage(final byte[] src,final int numBlocks) {
		// In bits
		int len = 448 - (src.length * 8 + 1) % 512;

		// The padding covers the 1 bit and the zeros up to 448 mod 512. For example, 3 bytes give
		// 424 bits, which is 53 bytes and a total of 64; 56 bytes pass the 448 mark and get 512
		// bits, which is 64 bytes and a total of 128.
		if (len < 0) {
			len = 960 - (src.length * 8 + 1) % 512;
		}
		len += 1;
		// Append the bit 1 to the end of the message which is bit one followed
		// by zero bits in fact
		// suppose bits number ={512N+448,N>=0}
		// bytes to be fulfilled
		byte[] append = new byte[len / 8];
		append[0] = (byte) 0x80;

		// 64-bit message length, counting the blocks already compressed
		final long l = src.length * 8L + numBlocks * 512L;

		// Append the rest 64 bits, that is an array with length 8,
		// holding the message length
		final byte[] b64 = new byte[8];
		// l is written little-endian and reversed below, so the length field ends up big-endian.
		for (int i1 = 0; i1 < 8; i1++) {
			b64[i1] = (byte) ((l >> i1 * 8) & 0xFF);
		}
		// Swap the low and high bytes
		final byte[] b64Swapped = reverseBytes(b64);

		final byte[] target = new byte[src.length + append.length + 8];
		System.arraycopy(src, 0, target, 0, src.length);
		System.arraycopy(append, 0, target, src.length + 0, append.length);
		System.arraycopy(b64Swapped, 0, target, src.length + append.length + 0,
				b64Swapped.length);
		return target;
	}

	/** 
	 *The compress core part of sm3,atom operation for the digest.
	 *@param X State
	 *@param Y Each atom block of message, only 64 bytes
	 *@return New state
	 */
	public static byte[] compress(final byte[] X, final byte[] Y) {
		// X must be 32 bytes and Y 64 bytes, giving 8 state words and 16 message words.
		final int[] V = toWords(X);
		final int[] B = toWords(Y);

		int A = V[0], B_ = V[1], C = V[2], D = V[3], E = V[4], F = V[5], G = V[6], H = V[7];
		int SS1 = 0, SS2 = 0, TT1 = 0, TT2 = 0;
		int[] W = new int[68];
		int[] W1 = new int[64];

		// Message extension
		for (int i = 0; i < B.length; i++) {
			W[i] = B[i];
		}
		// The three rotations by 0, 15 and 23 of the same value write P1 out inline.
		for (int i = 16; i < 68; i++) {
			// Data type in java is not allowed to be unsigned-int.
			W[i] = (W[i - 16] ^ W[i - 9] ^ rotateLeft(W[i - 3], 15))
					^ rotateLeft(W[i - 16] ^ W[i - 9] ^ rotateLeft(W[i - 3], 15),
					15)
					^ rotateLeft(W[i - 16] ^ W[i - 9]
							^ rotateLeft(W[i - 3], 15), 23)
					^ rotateLeft(W[i - 13], 7) ^ W[i - 6];

		}
		for (int i = 0; i < 64; i++) {
			// W1 needs W up to index 67, which is why W holds 68 words.
			W1[i] = W[i] ^ W[i + 4];
		}
		//register message method
		int[][] WW=addW(W, W1);
		W = WW[0];
		W1 = WW[1];

		//begin compression
		for (int i = 0; i < 64; i++) {
			// rotateLeft reduces i mod 32, so rounds 32 to 63 rotate the constant by i - 32.
			SS1 = rotateLeft(
					rotateLeft(A, 12) + E + rotateLeft(roundConstants[i], i), 7);
			SS2 = SS1 ^ rotateLeft(A, 12);
			// Rounds 0 to 15 use XOR for FF and GG; later rounds use majority and choose.
			TT1 = (((i>=0&&i<=15)?(A ^ B_ ^ C):(A&B_|A&C|B_&C)) + D + SS2 + W1[i]);
			TT2 = (((i>=0&&i<=15)?(E ^ F ^ G):(E&F|~E&G)) + H + SS1 + W[i]);
			D = C;
			C = rotateLeft(B_, 9);
			B_ = A;
			A = TT1;
			H = G;
			G = rotateLeft(F, 19);
			F = E;
			// This writes P0 out inline.
			E = TT2 ^ rotateLeft(TT2, 9) ^ rotateLeft(TT2, 17);

		}
		// V(i+1)=ABCDEFGH^V(i)
		V[0] = A ^ V[0];
		V[1] = B_ ^ V[1];
		V[2] = C ^ V[2];
		V[3] = D ^ V[3];
		V[4] = E ^ V[4];
		V[5] = F ^ V[5];
		V[6] = G ^ V[6];
		V[7] = H ^ V[7];
		
		//convert byte back
		final byte[] compressed = new byte[V.length * 4];
		for (int i = 0; i < V.length; i++) {
			System.arraycopy(toBytesLE(V[i]),0, compressed,i * 4, 4);
		}
		return compressed;
	}
	private static int[][] addW(int[]W,int W1[]){
			return new int[][]{W,W1};
	}
}
