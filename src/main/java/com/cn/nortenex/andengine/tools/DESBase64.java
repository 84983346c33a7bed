/*
 * Converts bytes to Base64 text and back using the standard alphabet. encode emits four characters
 * for each three input bytes and pads the last group with '='. decode skips characters outside the
 * alphabet and stops at the first '='. Empty input gives empty output, and a null argument throws
 * NullPointerException at the first length access.
 */
package com.cn.nortenex.andengine.tools;

import java.io.ByteArrayOutputStream;

/**
 * DESencryption的Base64编码（标准Base64字母表，带=填充，不换行）
 */
public class DESBase64 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int b0 = data[i] & 0xff;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
			sb.append(ALPHABET[b0 >> 2]);
			sb.append(ALPHABET[((b0 & 0x03) << 4) | (b1 >> 4)]);
			// For the two bytes of "Ma", the groups are 19, 22 and 4, so the output is "TWE=". The
			// three bytes of "Man" give "TWFu".
			sb.append(i + 1 < data.length ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >> 6)] : '=');
			sb.append(i + 2 < data.length ? ALPHABET[b2 & 0x3f] : '=');
		}
		return sb.toString();
	}

	public static byte[] decode(String str) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(str.length() * 3 / 4);
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			int v;
			if (c >= 'A' && c <= 'Z') {
				v = c - 'A';
			} else if (c >= 'a' && c <= 'z') {
				v = c - 'a' + 26;
			} else if (c >= '0' && c <= '9') {
				v = c - '0' + 52;
			} else if (c == '+') {
				v = 62;
			} else if (c == '/') {
				v = 63;
			} else if (c == '=') {
				break;
			} else {
				continue; // 跳过换行等空白
			}
			buffer = (buffer << 6) | v;
			bits += 6;
			// A byte is written whenever 8 or more bits are buffered, and only the low bits are
			// read, so bits shifted out of the int do not matter. Decoding "TWE=" writes 77 after
			// W and 97 after E, and the 2 leftover bits are dropped.
			if (bits >= 8) {
				bits -= 8;
				out.write((buffer >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
