/*
 * Encodes bytes as single-line Base64 without line breaks, and decodes Base64 text with default
 * flags.
 */
package jp.evrabex.nativegame.core.adr.lib.codec.base64;

import android.util.Base64;

/**
 * Base64の変換（改行なし）
 */
public final class Base64Util {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
