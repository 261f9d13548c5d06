package com.lannedor.cando.service;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The protocol between the SDK and the store app: the app's signature (hex MD5 of its first
 * signing certificate) and TEA (64-bit blocks, 128-bit key, 32 cycles) over UTF-8 text, as hex.
 */
final class TEA {

	private static final int DELTA = 0x9E3779B9;
	private static final int CYCLES = 32;

	/**
	 * Empty when the package manager knows no signing certificate for the app.
	 */
	static String getSignature(Activity activity) {
		try {
			Signature[] signatures = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Only the first certificate counts. Null signatures or a missing package throw, and
			// the catch below turns that into the empty string.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
			StringBuilder hex = new StringBuilder();
			for (byte b : md5)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * The text is padded with zero bytes to whole blocks.
	 */
	static String doEncrypt(String text, String key) {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		// Rounds up to a multiple of 8: 13 bytes become 16. Empty text gives no block and an empty
		// result.
		ByteBuffer in = ByteBuffer.wrap(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
		int[] k = toKey(key);
		StringBuilder hex = new StringBuilder();
		while (in.hasRemaining()) {
			// ByteBuffer reads big-endian, so the first four bytes of each block form v0.
			int v0 = in.getInt(), v1 = in.getInt(), sum = 0;
			for (int i = 0; i < CYCLES; i++) {
				sum += DELTA;
				v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
			}
			// %08x prints a negative int as its 32-bit pattern, so each block is exactly 16 hex
			// digits.
			hex.append(String.format("%08x%08x", v0, v1));
		}
		return hex.toString();
	}

	/**
	 * The inverse of doEncrypt: the text without its padding.
	 */
	static String doDecrypt(String key, String hex) {
		int[] k = toKey(key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A trailing piece shorter than 16 digits is skipped.
		for (int b = 0; b + 16 <= hex.length(); b += 16) {
			// Parsed as a long because ffffffff overflows parseInt. The cast keeps the 32 bits, so
			// ffffffff gives -1.
			int v0 = (int) Long.parseLong(hex.substring(b, b + 8), 16);
			int v1 = (int) Long.parseLong(hex.substring(b + 8, b + 16), 16);
			// 32 × DELTA wraps to 0xC6EF3720, the sum after the last encrypt cycle.
			int sum = DELTA * CYCLES;
			for (int i = 0; i < CYCLES; i++) {
				// Undoes each cycle in reverse order: v1 first, since encryption changed it last.
				v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
				v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				sum -= DELTA;
			}
			out.write(ByteBuffer.allocate(8).putInt(v0).putInt(v1).array(), 0, 8);
		}
		byte[] data = out.toByteArray();
		int length = data.length;
		while (length > 0 && data[length - 1] == 0)
			length--;
		return new String(data, 0, length, StandardCharsets.UTF_8);
	}

	/**
	 * The key's first 16 bytes, zero-filled when it is shorter.
	 */
	private static int[] toKey(String key) {
		// Counts bytes, not characters. A longer key is cut at 16 bytes, so its tail never counts.
		ByteBuffer k = ByteBuffer.wrap(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16));
		return new int[] { k.getInt(), k.getInt(), k.getInt(), k.getInt() };
	}
}
