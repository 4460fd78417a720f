package com.TorraZo.game_sms_HT;

import cn.evnefen.dmbillsdk.CipherUtil;

/**
 * The cipher of the save record (/mnt/sdcard/SAVE/ZLWY.txt), keyed by the string it is made with.
 */
public class desUtil {
	private final String key;

	public desUtil(String key) {
		this.key = key;
	}

	public String encrypt(String text) throws Exception {
		return CipherUtil.encrypt(text, key);
	}

	public String decrypt(String text) throws Exception {
		return CipherUtil.decrypt(text, key);
	}
}
