/*
 * Encrypts strings to Base64 text and decrypts them back with AES/CBC/PKCS5Padding. It uses two
 * Cipher objects that the constructor sets up once and that every encrypt and decrypt call then
 * reuses.
 */
package jp.evrabex.nativegame.core.adr.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.evrabex.nativegame.core.adr.lib.codec.base64.Base64Util;

/**
 * AES暗号方式を利用して暗号化・複合化を行うクラス。
 * コンストラクタ引数のstrKeyは鍵とIVの両方に使用します。
 */
public final class AesCipher {
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public AesCipher(String strKey) {
		try {
			// The same raw bytes serve as both key and IV, so init succeeds only when they are
			// exactly 16 bytes; getBytes uses the platform default charset.
			byte key[] = strKey.getBytes();
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(key);
			encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		} catch (Exception e) {
			// Only the message is kept here; the original exception's type and stack trace are not
			// carried into the RuntimeException.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * 文字列をAES暗号化し、base64文字列を返します。
	 * @param strToEncrypt 暗号化対象文字列
	 * @return 文字列
	 * @throws InterruptedException
	 */
	public String encrypt(String strToEncrypt) throws InterruptedException {
		try {
			// doFinal returns the cipher to its initialized state, so each call starts again from
			// the same key and IV.
			byte[] encrypted = encryptCipher.doFinal(strToEncrypt.getBytes());
			return Base64Util.encode(encrypted);
		} catch (Exception e) {
			throw new InterruptedException(e.getMessage());
		}
	}

	/**
	 * 文字列をAES複号化します。
	 * @param encryptedStr 複号化したい文字列
	 * @return 複号化された文字列
	 * @throws InterruptedException 
	 */
	public String decrypt(String encryptedStr) throws InterruptedException {
		try {
			byte[] rawData = Base64Util.decode(encryptedStr);
			byte[] decrypted = decryptCipher.doFinal(rawData);
			return new String(decrypted);
		} catch (Exception e) {
			throw new InterruptedException(e.getMessage());
		}
	}
}
