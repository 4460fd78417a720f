/*
 * Plays the game under Robolectric by calling GameView's update and paint directly and clicking
 * GameActivity's control buttons. Boards are laid out tile by tile through Play, a tile is thrown,
 * and frames run until it settles. The tests cover landing, clearing and scoring, the special tile
 * types, passing a level, losing, the last level, and the pause menu on a button, a call or a lock
 * screen. Each test starts with no save record, so the game is the locked trial.
 */
package com.TorraZo.game_sms_HT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class GameTest {
	GameActivity ga;
	GameView gv;
	Play p;

	@Before
	public void setUp() throws Exception {
		new MainMenuTest().setUp();
		// Removes the unlock record so that a run from another test cannot leave the game
		// unlocked.
		new File(GameActivity.RECORD).delete();
	}

	@After
	public void tearDown() {
		new File(GameActivity.RECORD).delete();
	}

	/** One frame, as GameView.run draws it (a Canvas with no Bitmap: Robolectric's cannot clip one). */
	static void frame(GameView gv) {
		gv.update();
		gv.paint(new Canvas());
	}

	static void frames(GameView gv, BooleanSupplier until) {
		// Runs at most 2000 frames; the assertion after the loop fails the test when the condition
		// is never reached, rather than looping forever.
		for (int i = 0; i < 2000 && !until.getAsBoolean(); i++) {
			frame(gv);
		}
		assertTrue("condition not reached", until.getAsBoolean());
	}

	/** Start on the main menu, then frames until the level's intro has ended. */
	static GameActivity startGame() {
		MainActivity menu = MainMenuTest.launch();
		MainMenuTest.click(menu, R.id.start);
		Intent game = shadowOf(menu).getNextStartedActivity();
		GameActivity ga = Robolectric.buildActivity(GameActivity.class, game).setup().get();
		// The intro is over once the state is GAME_RUN and bStartLevel is cleared.
		frames(ga.gv, () -> ga.gv.gameStates == GameView.GAME_RUN && !ga.gv.play.bStartLevel);
		return ga;
	}

	void start() {
		ga = startGame();
		gv = ga.gv;
		p = gv.play;
	}

	/** Lays settled tiles column by column, bottom up, as fillMap does. */
	void board(int[]... cols) {
		// clearAll empties the board first, so only the given columns hold tiles.
		p.clearAll();
		for (int x = 0; x < cols.length; x++)
			for (int y = 0; y < cols[x].length; y++)
				p.addTile(x, y, cols[x][y]);
		p.tile_index = -1;
	}

	/** Moves the thrower to the column and throws the given type. */
	void throwTile(int column, int type) {
		// iDropWhatNext is set to 1 so that the tile queued after this throw is type 1, which the
		// first test checks.
		p.iDropWhat = type;
		p.iDropWhatNext = 1;
		// Each click moves the thrower one column, and the frame that follows applies the move.
		while (p.iDropTX > column) {
			ga.findViewById(R.id.action_left).performClick();
			frame(gv);
		}
		while (p.iDropTX < column) {
			ga.findViewById(R.id.action_right).performClick();
			frame(gv);
		}
		// Waits for iWaitNextBlock to run down and key_fire to clear, so the fire click is not
		// lost.
		frames(gv, () -> p.iWaitNextBlock <= 0 && !p.key_fire);
		ga.findViewById(R.id.fire).performClick();
		// Sixty frames let the thrown tile fall and settle.
		for (int i = 0; i < 60; i++)
			frame(gv);
	}

	/**
	 * A filler column of type 1 under type 2; thrown 0s never join it.
	 */
	static final int[] AB = { 1, 2 };

	@Test
	public void introThenMoveThrowAndLand() {
		start();
		assertEquals(1, p.iLevel);
		// The thrower starts over column 2 on level 1.
		assertEquals(2, p.iDropTX);
		ga.findViewById(R.id.action_left).performClick();
		frame(gv);
		assertEquals(1, p.iDropTX);
		board(AB, AB, AB, AB, AB, AB, AB);
		// Column 3 is two tiles high, so a 0 lands at row 2 and nothing goes above it.
		throwTile(3, 0);
		assertEquals(1, p.iDropWhat);
		assertEquals(0, p.iMap[3][2]);
		assertTrue(p.bMap[3][2]);
		assertFalse(p.bMap[3][3]);
		assertEquals(GameView.GAME_RUN, gv.gameStates);
	}

	@Test
	@Config(qualifiers = "w480dp-h854dp")
	public void tilesLandWhereTheFallStepDoesNotDivideTheRow() {
		start();
		// At 854dp the tile height is not a multiple of the fall step, so landing must not rely on
		// the two lining up exactly.
		assertTrue(p.TILESIZE_H % p.down_speed != 0);
		board(AB, AB, AB, AB, AB, AB, AB);
		throwTile(3, 0);
		assertEquals(0, p.iMap[3][2]);
		assertFalse(p.bMap[3][3]);
	}

	@Test
	public void fourJoinedTilesClearAndScore() {
		start();
		// Column 3 holds a 1 under three 0s, so a fourth 0 makes four joined tiles of type 0.
		board(AB, AB, AB, new int[] { 1, 0, 0, 0 }, AB, AB, AB);
		int score = p.iScore;
		throwTile(3, 0);
		// four tiles of type 0: (0 + 1) * 4, times 4 tiles, times 10
		assertEquals(score + 160, p.iScore);
		for (int y = 1; y < 5; y++)
			assertFalse(p.bMap[3][y]);
		// The 1 under the cleared group stays.
		assertTrue(p.bMap[3][0]);
	}

	@Test
	public void specialTiles() throws InterruptedException {
		start();
		// 8 removes itself and the group of the type it lands on
		board(AB, AB, new int[] { 2, 0, 0 }, new int[] { 0, 0, 0 }, AB, AB, AB);
		// The 8 lands on the 0 at row 2 of column 3; the joined 0s in columns 2 and 3 go, and the
		// 2 at the bottom of column 2 stays.
		throwTile(3, 8);
		assertFalse(p.bMap[3][3]);
		assertFalse(p.bMap[3][0] || p.bMap[2][2] || p.bMap[2][1]);
		assertTrue(p.bMap[2][0]);
		// 9 recolours the group it lands on to another ordinary type
		board(AB, AB, AB, new int[] { 1, 0, 0 }, AB, AB, AB);
		throwTile(3, 9);
		assertFalse(p.bMap[3][3]);
		// Both 0s above the 1 take one new type together, and the 1 below keeps its own.
		int newType = p.iMap[3][1];
		assertTrue(newType != 0 && newType < 8);
		assertEquals(newType, p.iMap[3][2]);
		assertEquals(1, p.iMap[3][0]);
		// and when no other ordinary type is left on the board
		board(new int[] { 0, 0, 9 });
		// Runs on a daemon thread with a timeout, so a recolour that never ends fails the test
		// instead of hanging it.
		Thread recolour = new Thread(() -> p.checkExplosion(0, 2));
		recolour.setDaemon(true);
		recolour.start();
		recolour.join(2000);
		assertFalse("recolour never ended", recolour.isAlive());
		assertTrue(p.iMap[0][0] != 0 && p.iMap[0][0] < 8);
		// 11 clears the 3x3 block around where it lands
		board(AB, AB, new int[] { 1, 2, 1 }, new int[] { 2, 1 }, new int[] { 1, 2, 1 }, AB, AB);
		throwTile(3, 11);
		for (int x = 2; x <= 4; x++)
			for (int y = 1; y < 4; y++)
				assertFalse(p.bMap[x][y]);
		assertTrue(p.bMap[2][0] && p.bMap[3][0] && p.bMap[4][0] && p.bMap[1][1]);
		// 10 falls through its column, breaking each tile below, and then removes itself
		board(AB, AB, AB, new int[] { 1, 2, 1, 2 }, AB, AB, AB);
		// Column 3 is four tiles high; the 10 breaks all four and leaves the neighbouring columns
		// as they were.
		throwTile(3, 10);
		for (int y = 0; y < 5; y++)
			assertFalse(p.bMap[3][y]);
		assertTrue(p.bMap[2][1] && p.bMap[4][1]);
	}

	@Test
	public void clearedBoardPassesTheLevel() {
		start();
		// Three 0s plus a thrown 0 clear the only column, which empties the board.
		board(new int[] { 0, 0, 0 });
		throwTile(0, 0);
		// The score right after the clear is the one saved with level 2.
		int score = p.iScore;
		frames(gv, () -> gv.gameStates == GameView.GAME_INIT);
		assertEquals(2, p.iLevel);
		frames(gv, () -> gv.gameStates != GameView.GAME_INIT);
		SharedPreferences sp = ga.getSharedPreferences("Game_Record", Context.MODE_PRIVATE);
		// Passing a level stores the level and score in the Game_Record preferences.
		assertEquals(2, sp.getInt("level", 0));
		assertEquals(score, sp.getInt("score", 0));
		assertTrue(score > 0);
	}

	void assertBackAtMainMenu() {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ga.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(ga).getNextStartedActivity().getComponent().getClassName());
		// Only one activity was started, so the return to the menu happened exactly once.
		assertEquals(null, shadowOf(ga).getNextStartedActivity());
	}

	@Test
	public void tooHighStackLosesAndReturnsToMenu() {
		start();
		// An eight-high column in the middle; firing onto it sets bLost within one frame.
		board(AB, AB, AB, new int[] { 1, 2, 1, 2, 1, 2, 1, 2 }, AB, AB, AB);
		p.iDropWhat = 0;
		p.iDropTX = 3;
		ga.findViewById(R.id.fire).performClick();
		frame(gv);
		assertTrue(p.bLost);
		frames(gv, () -> gv.gameStates == GameView.GAME_OVER);
		// Two more frames after GAME_OVER let game_over post the return to the menu.
		frame(gv);
		frame(gv);
		assertBackAtMainMenu();
	}

	@Test
	public void lastLevelPassedEndsTheGame() {
		start();
		// Passing level 8 moves to 9, which ends the game in GAME_PASS rather than starting
		// another level.
		p.iLevel = 8;
		board(new int[] { 0, 0, 0 });
		throwTile(0, 0);
		frames(gv, () -> gv.gameStates == GameView.GAME_PASS);
		assertEquals(9, p.iLevel);
		frame(gv);
		assertBackAtMainMenu();
	}

	@Test
	public void pauseCallAndLockScreenShowThePauseMenu() throws InterruptedException {
		start();
		View menu = ga.findViewById(R.id.menu_bg1);
		assertEquals(View.GONE, menu.getVisibility());
		ga.findViewById(R.id.pause).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(GameView.GAME_MENU, gv.gameStates);
		int tiles = p.noftiles;
		// Firing while paused throws nothing, so the tile count is unchanged.
		ga.findViewById(R.id.fire).performClick();
		frame(gv);
		assertEquals(tiles, p.noftiles);
		ga.findViewById(R.id.back_game).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(GameView.GAME_RUN, gv.gameStates);

		TelephonyManager tm = (TelephonyManager) ga.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses the game through GameView's phone state listener and shows the
		// pause menu.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameView.GAME_MENU, gv.gameStates);
		assertEquals(View.VISIBLE, menu.getVisibility());
		ga.findViewById(R.id.back_game).performClick();
		assertEquals(GameView.GAME_RUN, gv.gameStates);

		// With the keyguard in restricted input mode, the next frame pauses the game and shows the
		// menu.
		shadowOf((android.app.KeyguardManager) ga.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		frame(gv);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameView.GAME_MENU, gv.gameStates);
		assertEquals(View.VISIBLE, menu.getVisibility());

		// leaving the screen ends the drawing thread; coming back starts a new one
		Thread drawing = gv.gt;
		// Destroying the surface ends the drawing thread within two seconds, and a new surface
		// starts a fresh thread in gt.
		gv.surfaceDestroyed(gv.sHolder);
		drawing.join(2000);
		assertFalse(drawing.isAlive());
		gv.surfaceCreated(gv.sHolder);
		assertTrue(gv.gt.isAlive());
		ga.findViewById(R.id.back_main).performClick();
		assertBackAtMainMenu();
	}
}
