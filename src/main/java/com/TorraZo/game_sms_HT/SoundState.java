/*
 * Holds the process-wide sound on/off flag toggled from the menu.
 */
package com.TorraZo.game_sms_HT;

public final class SoundState {
	public static boolean IS_SOUND = true; // 声音是否开启
}
