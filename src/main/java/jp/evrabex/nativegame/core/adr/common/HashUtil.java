/*
 * Produces lowercase hex SHA-1 and Base64 text from a string's UTF-8 bytes. Any exception, such as
 * a null input, is logged and yields an empty string.
 */
package jp.evrabex.nativegame.core.adr.common;

import java.security.MessageDigest;

import jp.evrabex.nativegame.core.adr.lib.codec.base64.Base64Util;

/**
 * ハッシュとエンコードのユーティリティ
 */
public final class HashUtil {
	/**
	 * SHA-1 of the UTF-8 bytes, as lowercase hex.
	 */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps negative bytes positive: -1 becomes 255 and prints as ff, so 20
				// digest bytes give 40 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			Logger.error(e);
			return "";
		}
	}

	/**
	 * Base64 of the UTF-8 bytes.
	 */
	public static String encode(String text) {
		try {
			return Base64Util.encode(text.getBytes("UTF-8"));
		} catch (Exception e) {
			Logger.error(e);
			return "";
		}
	}
}
