/*
 * Hex-encoded reversible scrambling of configuration strings. encrypt turns text into UTF-8 bytes,
 * XORs each byte with the key cycled by index, negates it, and hex encodes the result. decrypt
 * undoes these steps in reverse order: it hex decodes, negates, then XORs. A null input gives ""
 * in both directions, and any failure is rethrown as a wrapped Exception.
 */
package com.netease.mobsecurity.sync;

// XOR with a repeating key plus byte negation, hex encoded
public class ConfigCipher
{
	/**
	 * Lowercase digits, so toHex output is always lowercase.
	 */
	private static final char[] hexDigits = new char[]{
													'0', '1', '2', '3',
													'4', '5', '6', '7',
													'8', '9', 'a', 'b',
													'c', 'd', 'e', 'f'
													};
	
	/**
	 * Accepts digits and both letter cases; any other character decodes as 0 instead of failing.
	 */
	private static int hexValue(char c) {
		return c >= 48 && c <= 57 ? c - 48 : (
		c >= 65 && c <= 70 ? c - 65 + 10 : (c >= 97 && c <= 102 ? c - 97 + 10 : 0));
	}
	
	public static String encrypt(String input) throws Exception {
		if (input == null) {
			return "";
		}
		byte[] key = {};
		try {
			byte[] bytes = input.getBytes("utf-8");
			byte[] out = new byte[bytes.length];

			for (int i = 0, j = 0; i < bytes.length; i++, j++) {
				out[i] = (byte) (bytes[i] ^ key[j % key.length]);
				// Negation is two's complement modulo 256, so 0x01 becomes 0xFF and 0x80 stays
				// 0x80.
				out[i] = (byte) (0 - out[i]);
			}
			return toHex(out);
		} catch (Exception e) {
			throw new Exception("Configuration encrypt error", e);
		}
	}
	
	public static String toHex(byte[] data) {
		char[] hexChars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The byte widens to a signed int, so the mask is needed: for 0xFF this gives 15,
			// which becomes 'f', and the full byte becomes "ff".
			int highNibble = (data[i] >>> 4) & 0x0F;
			int lowNibble = data[i] & 0x0F;
			hexChars[i * 2] = hexDigits[highNibble];
			hexChars[i * 2 + 1] = hexDigits[lowNibble];
		}
		return new String(hexChars);
	}
	
	public static String decrypt(String input) throws Exception {
		if (input == null) {
			return "";
		}
		byte[] key = {};
		try {
			byte[] bytes = fromHex(input);
			byte[] out = new byte[bytes.length];

			for (int i = 0, j = 0; i < bytes.length; i++, j++) {
				// Negation comes before the XOR here because encrypt applied them in the opposite
				// order.
				out[i] = (byte) (0 - bytes[i]);
				out[i] = (byte) (out[i] ^ key[j % key.length]);
			}
			return new String(out, "utf-8");
		} catch (Exception e) {
			throw new Exception("Configuration decrypt error", e);
		}
	}
	
	// an odd-length input takes its first digit as a single-nibble byte
	private static byte[] fromHex(String hexData) {
		int hexLen = hexData.length();
		// Rounds up, so "abc" needs 2 bytes: 0x0a from the lone first digit, then 0xbc.
		byte[] result = new byte[(hexLen + 1) / 2];
		int index = 0;
		int offset = 0;
		if (hexLen % 2 == 1) {
			result[0] = (byte) hexValue(hexData.charAt(0));
			offset = 1;
			index = 1;
		}
		for (int i = index, j = offset; i < hexLen; j++) {
			// Each pass reads two digits, high nibble first, and advances i twice.
			result[j] = (byte)(hexValue(hexData.charAt(i++)) << 4 | hexValue(hexData.charAt(i++)));
		}
		return result;
	}

}
