/*
 * Computes an SM3 digest of the bytes passed to update, collecting them in a 64-byte buffer and
 * compressing each full block into a running state through Sm3Core. Each update returns the digest
 * of all input so far, found by padding the buffered tail and compressing it.
 */
package com.selvarel;

public final class Sm3Hasher {
	private byte[]			buffer;
	private int				bufferOffset;
	private byte[]			state;
	private int				blockCount;

	public Sm3Hasher() {
		buffer = new byte[64];
		// The state is a clone because compressBlock writes into it, which must not change the
		// shared initial vector.
		state = Sm3Core.initialVector.clone();
		blockCount = 0;
	}
	private void processBlock() {
		final int blockSize = 64;
		final byte[] source = buffer;
		final int sourceOffset = 0;
		final byte[] temp = new byte[64];
		for (int i = 0, len = blockSize; i < len; i += 64) {
			System.arraycopy(source, i + sourceOffset, temp, 0, temp.length);
			compressBlock(temp);
		}
		bufferOffset = 0;
	}

	private void compressBlock(final byte[] m) {
		final byte[] z = Sm3Core.compress(state, m);
		System.arraycopy(z, 0, state, 0, state.length);
		++blockCount;
	}
	public final byte[] update(final byte[] input) {
		byte[] temp = new byte[64];
		int len = input.length;
		int processSoFar = 0;
		final int rest = 64 - bufferOffset;
		if (rest < len) {
			System.arraycopy(input, 0, buffer, bufferOffset, rest);
			len -= rest;
			processSoFar += rest;
			processBlock();
			// Strictly greater than 64, so a final full block stays buffered for padding; 150
			// bytes from empty compress two blocks and leave 22.
			while (len > 64) {
				System.arraycopy(input, processSoFar, buffer, 0, 64);
				len -= 64;
				processSoFar += 64;
				processBlock();
			}
		}
		System.arraycopy(input, processSoFar, buffer, bufferOffset, len);
		bufferOffset += len;

		// pad
		temp = new byte[64];
		final byte[] destination=new byte[bufferOffset];
		System.arraycopy(buffer, 0, destination, 0, destination.length);

		// blockCount lets the length field cover earlier compressed blocks too.
		final byte[] padded = Sm3Core.padMessage(destination, blockCount);
		int paddedLength=padded.length;
		// the padding goes into a copy, so that a later update goes on from the unpadded state
		byte[] digest = state.clone();
		for (int i = 0; i < paddedLength; i += 64) {
			System.arraycopy(padded, i, temp, 0, temp.length);
			digest = Sm3Core.compress(digest, temp);
		}
		return digest;
	}
}
