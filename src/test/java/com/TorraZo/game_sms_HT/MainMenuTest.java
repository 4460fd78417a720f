/*
 * Robolectric tests that launch the game's main menu on a 480x800 dp screen and check what each
 * menu button leads to: the sound toggle, the about dialog, the help screen, the exit prompt, and
 * starting a game with or without a saved record. Each test builds a fresh menu through launch()
 * and presses animated buttons through click(). It then reads the shadows of the started intent or
 * the latest alert dialog. setUp resets the static sound flag and the private static has_record
 * field before every test, since statics outlive a single test. saveLevel seeds the "Game_Record"
 * preferences that decide how starting behaves.
 */
package com.TorraZo.game_sms_HT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MainMenuTest {

	/** Launches the manifest's launcher activity, as the home screen does. */
	public static MainActivity launch() {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// setup() runs the activity through create, start and resume, so its layout is inflated
		// and visible before any view is looked up.
		return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Clicks a menu button and lets its scale animation end, which runs its action. */
	public static void click(MainActivity menu, int id) {
		menu.findViewById(id).performClick();
		// Robolectric's main looper is paused, so the animation only advances as its clock is
		// moved on; the 500 ms is taken to cover the animation's length.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Before
	public void setUp() throws Exception {
		SoundState.IS_SOUND = true;
		// has_record is private and static, so it is reached by reflection and set with a null
		// target; clearing it keeps a record from an earlier test from changing which path start
		// takes.
		Field f = MainActivity.class.getDeclaredField("has_record");
		f.setAccessible(true);
		f.set(null, false);
		// Hands ShadowMediaPlayer an empty MediaInfo for any data source, so sounds the activities
		// load are accepted instead of failing for unknown media.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void start() {
		MainActivity menu = launch();
		for (int id : new int[] { R.id.start, R.id.help, R.id.about, R.id.exit, R.id.sound_switch }) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		assertTrue((menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// These statics are read after launch and must match the w480dp-h800dp qualifiers in the
		// class's Config.
		assertEquals(480, MainActivity.CANVAS_W);
		assertEquals(800, MainActivity.CANVAS_H);
		System.out.println("Main menu is up: start, help, about, exit and sound on a "
				+ MainActivity.CANVAS_W + "x" + MainActivity.CANVAS_H + " screen");
	}

	@Test
	public void soundSwitchTogglesSoundAndIcon() {
		MainActivity menu = launch();
		View icon = menu.findViewById(R.id.sound_img);
		// getCreatedFromResId gives the drawable the background was built from: uicha15 while
		// IS_SOUND is true, uicha19 while it is false.
		assertEquals(R.drawable.uicha15, shadowOf(icon.getBackground()).getCreatedFromResId());
		// No looper idling is done here, so the toggle and icon swap must happen synchronously
		// inside the click.
		menu.findViewById(R.id.sound_switch).performClick();
		assertFalse(SoundState.IS_SOUND);
		assertEquals(R.drawable.uicha19, shadowOf(icon.getBackground()).getCreatedFromResId());
		menu.findViewById(R.id.sound_switch).performClick();
		assertTrue(SoundState.IS_SOUND);
		assertEquals(R.drawable.uicha15, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aboutShowsTheAboutText() {
		MainActivity menu = launch();
		click(menu, R.id.about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Both sides are turned into strings, since the dialog message may be a styled
		// CharSequence rather than the resource's plain text.
		assertEquals(menu.getText(R.string.about).toString(), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void helpShowsTextAndTileIconsAndGoesBack() {
		MainActivity menu = launch();
		click(menu, R.id.help);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
		CharSequence text = ((TextView) help.findViewById(R.id.help_text)).getText();
		assertTrue(text.toString().startsWith(help.getString(R.string.help)));
		// The help text starts with the help string and then carries exactly four ImageSpans for
		// the tile icons.
		assertEquals(4, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
		help.findViewById(R.id.help_back).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(help.isFinishing());
	}

	@Test
	public void exitButtonAndBackKeyOpenTheExitPrompt() {
		MainActivity menu = launch();
		click(menu, R.id.exit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确认退出游戏吗？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissal posted by the button click run before the dialog state is
		// checked.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());
		// onKeyDown is called directly rather than dispatched, so the prompt must come from the
		// activity's own back-key handling.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void startWithoutRecordOpensTheGame() {
		MainActivity menu = launch();
		click(menu, R.id.start);
		assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	public static SharedPreferences saveLevel(int level, int score) {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("Game_Record", 0);
		// commit() writes synchronously, so the record is stored before the menu is launched and
		// checks for it.
		sp.edit().putInt("level", level).putInt("score", score).commit();
		return sp;
	}

	@Test
	public void savedLevelAsksToRestart() {
		SharedPreferences sp = saveLevel(3, 50);
		MainActivity menu = launch();
		click(menu, R.id.start);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("存在记录！是否重新开始？", shadowOf(dialog).getTitle().toString());
		// The negative button continues the saved game, so the started GameActivity carries level
		// 3 and score 50.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent game = shadowOf(menu).getNextStartedActivity();
		GameActivity ga = Robolectric.buildActivity(GameActivity.class, game).setup().get();
		assertEquals(3, ga.gv.level);
		assertEquals(50, ga.gv.score);

		// A second menu shows the prompt again because the record is still stored; this time the
		// positive button restarts.
		menu = launch();
		click(menu, R.id.start);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The -1 default would reveal a key that had been removed rather than reset to level 1 and
		// score 0.
		assertEquals(1, sp.getInt("level", -1));
		assertEquals(0, sp.getInt("score", -1));
		assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
