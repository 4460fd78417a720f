package cn.evnefen.dmbillsdk;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text, the ciphertext in Base64. The key is the first 8
 * bytes of the key string in UTF-8, padded with zeros.
 */
public class CipherUtil {

	private static Cipher cipher(int mode, String key) throws Exception {
		DESKeySpec spec = new DESKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}

	public static String encrypt(String data, String key) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String data, String key) throws Exception {
		byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
		return new String(out, "UTF-8");
	}
}
