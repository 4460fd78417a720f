/*
 * Exercises the SDK end to end under Robolectric: init against the packaged config, ordering from
 * the game at level 2, the confirm screen's SMS, its sent result and the result screen, plus the
 * init and order errors. The listener records each callback as a string in heard, a copy-on-write
 * list, because init reports from another thread. Each test starts from MainMenuTest's setup with
 * storage mounted, no save record, no key file and no loaded config, so every init runs the full
 * path.
 */
package cn.evnefen.dmbillsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TorraZo.game_sms_HT.GameActivity;
import com.TorraZo.game_sms_HT.GameView;
import com.TorraZo.game_sms_HT.MainActivity;
import com.TorraZo.game_sms_HT.MainMenuTest;
import com.TorraZo.game_sms_HT.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class BillingTest {
	/**
	 * Same path as GameActivity.RECORD; the game counts as unlocked only when this file exists.
	 */
	static final String RECORD = "/mnt/sdcard/SAVE/ZLWY.txt";

	final Application app = RuntimeEnvironment.getApplication();
	final List<String> heard = new CopyOnWriteArrayList<>();
	final BillingListener listener = new BillingListener() {
		public void onError(String message) {
			heard.add("error " + message);
		}

		public void onCompleteInit() {
			heard.add("init");
		}

		public void onComplete(PricingPoint pp) {
			heard.add("paid " + pp.getBillingId());
		}
	};

	@Before
	public void setUp() throws Exception {
		new MainMenuTest().setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleting the record keeps the game locked, and deleting the key file makes init copy it
		// again.
		new File(RECORD).delete();
		new File(BillingFileUtils.keyFilePath).delete();
		// Billing is a singleton that outlives each test, so any config an earlier test loaded is
		// cleared here.
		Billing.getInstance().config = null;
	}

	@After
	public void tearDown() {
		new File(RECORD).delete();
	}

	/** Lets the init thread finish and the main looper deliver what it posted. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 500 rounds of 10 ms, about five seconds, and returns quietly on timeout,
		// leaving the assertions that follow to report the failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Waits for any new callback, success or error, by comparing the list's size with the count
	 * taken before the call.
	 */
	void init(String appId, String channelId) throws InterruptedException {
		int before = heard.size();
		Billing.getInstance().init(appId, channelId, app, listener);
		waitFor(() -> heard.size() > before);
	}

	/** Continues a saved level 2 from the main menu until the level's intro has ended. */
	static GameActivity continueLevel2() throws InterruptedException {
		// Saves level 2 with score 30, so that continuing reaches the point where the game asks
		// for the full version.
		MainMenuTest.saveLevel(2, 30);
		MainActivity menu = MainMenuTest.launch();
		MainMenuTest.click(menu, R.id.start);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GameActivity ga = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// GameActivity.onCreate starts init, so the test waits for the config before the level can
		// trigger an order.
		waitFor(() -> Billing.getInstance().config != null);
		GameView gv = (GameView) ga.findViewById(R.id.game_start);
		// Frames are driven by hand until the intro leaves GAME_INIT; with no record at level 2,
		// this leads to game_over and message 2.
		for (int i = 0; i < 500 && gv.gameStates == GameView.GAME_INIT; i++) {
			gv.update();
		}
		// Delivers the message posted by game_over, which calls Order and starts the order screen.
		shadowOf(Looper.getMainLooper()).idle();
		return ga;
	}

	static DialogActivity orderScreen(Activity from) {
		Intent order = shadowOf(from).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), order.getComponent().getClassName());
		return Robolectric.buildActivity(DialogActivity.class, order).setup().get();
	}

	static ViewGroup screen(Activity a) {
		// The first child of the content view is the activity's own root layout.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Confirms the order and returns the SMS that the SDK sent. */
	static ShadowSmsManager.TextSmsParams confirm(DialogActivity dialog) {
		((ViewGroup) screen(dialog).getChildAt(5)).getChildAt(0).performClick();
		// Confirm shows the progress dialog before the SMS goes out.
		assertTrue(Billing.getInstance().isProgressDialogShowing());
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	static void sentResult(DialogActivity dialog, ShadowSmsManager.TextSmsParams sms, int code) throws Exception {
		// Fires the sent PendingIntent with the chosen result code, then idles the main looper so
		// SmsSentReceiver handles it.
		sms.getSentIntent().send(dialog, code, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Either outcome hides the progress dialog and finishes the order screen.
		assertFalse(Billing.getInstance().isProgressDialogShowing());
		assertTrue(dialog.isFinishing());
	}

	static boolean resultScreenSays(DialogActivity dialog) {
		Intent result = shadowOf(dialog).getNextStartedActivity();
		assertEquals(BillingResultActivity.class.getName(), result.getComponent().getClassName());
		// Builds the result screen as well, so its own setup runs.
		Robolectric.buildActivity(BillingResultActivity.class, result).setup();
		return result.getBooleanExtra("isSuccess", false);
	}

	static void assertBackAtMainMenu(GameActivity ga) {
		assertTrue(ga.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(ga).getNextStartedActivity().getComponent().getClassName());
		// No record means the game is still locked.
		assertFalse(new File(RECORD).exists());
	}

	@Test
	public void purchaseAtLevel2UnlocksTheGame() throws Exception {
		GameActivity ga = continueLevel2();
		GameView gv = (GameView) ga.findViewById(R.id.game_start);
		// The trial has ended at level 2, so the game sits stopped in GAME_MENU while the order
		// screen is up.
		assertEquals(GameView.GAME_MENU, gv.gameStates);
		DialogActivity dialog = orderScreen(ga);
		String shown = "";
		for (int i = 0; i < 5; i++)
			shown += ((TextView) screen(dialog).getChildAt(i)).getText() + "\n";
		// The item name for the full game and the price of 2 yuan come from pricing point 001 of
		// the packaged config.
		assertTrue(shown, shown.contains("完整版游戏") && shown.contains("2元"));
		ShadowSmsManager.TextSmsParams sms = confirm(dialog);
		assertEquals("10660000", sms.getDestinationAddress());
		// HT001 plus channel 1 padded to 00000001, with no order number.
		assertEquals("HT00100000001", sms.getText());
		sentResult(dialog, sms, Activity.RESULT_OK);
		assertTrue(resultScreenSays(dialog));
		// Payment wrote the record as the encrypted string 0, and the game went back to GAME_RUN
		// without leaving.
		assertEquals("0", MainActivity.ds.decrypt(gv.readFileSdcard(RECORD)));
		assertEquals(GameView.GAME_RUN, gv.gameStates);
		assertFalse(ga.isFinishing());

		// A second run at level 2 finds the record, so it keeps playing and no order screen opens.
		ga = continueLevel2();
		assertEquals(GameView.GAME_RUN, ((GameView) ga.findViewById(R.id.game_start)).gameStates);
		assertNull(shadowOf(ga).getNextStartedActivity());
	}

	@Test
	public void failedOrCancelledPurchaseReturnsToMenu() throws Exception {
		GameActivity ga = continueLevel2();
		DialogActivity dialog = orderScreen(ga);
		// A failed send reaches GameActivity as an error while it is ordering, so it returns to
		// the main menu.
		sentResult(dialog, confirm(dialog), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertBackAtMainMenu(ga);
		assertFalse(resultScreenSays(dialog));

		ga = continueLevel2();
		dialog = orderScreen(ga);
		((ViewGroup) screen(dialog).getChildAt(5)).getChildAt(1).performClick();
		// Cancel goes through onBackPressed, which reports the cancel and finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isFinishing());
		assertBackAtMainMenu(ga);
	}

	@Test
	public void orderNumberGoesIntoTheSms() throws Exception {
		// A channel of 12 is short enough, so init succeeds.
		init("TorraZoHT", "12");
		assertEquals("[init]", heard.toString());
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The three-argument Order adds A42 after the billing and channel ids.
		Billing.getInstance().Order(game, "001", "A42");
		DialogActivity dialog = orderScreen(game);
		assertEquals("HT00100000012A42", confirm(dialog).getText());
		sentResult(dialog, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams(), Activity.RESULT_OK);
		// A good sent result reaches onComplete with the ordered pricing point.
		assertEquals("[init, paid HT001]", heard.toString());
	}

	@Test
	public void initCopiesTheKeyFileAndChecksChannelAndAppId() throws Exception {
		// A nine-digit channel is rejected before the key file is written.
		init("TorraZoHT", "123456789");
		assertEquals("[error 渠道号太长!]", heard.toString());
		assertFalse(new File(BillingFileUtils.keyFilePath).exists());

		heard.clear();
		// A mismatched app id still copies the key file but leaves config null, as
		// ConfigHandlerCallback does.
		init("another", "1");
		assertEquals("[error 配置文件跟AppId不匹配!]", heard.toString());
		assertNull(Billing.getInstance().config);
		assertTrue(new File(BillingFileUtils.keyFilePath).exists());

		heard.clear();
		new File(BillingFileUtils.keyFilePath).delete();
		// With storage removed the key file cannot be saved, and init reports that error instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		init("TorraZoHT", "1");
		assertEquals("[error 保存dbbillkey文件出错!]", heard.toString());
	}

	@Test
	public void orderBeforeInitOrForUnknownKeyReportsError() throws Exception {
		init("TorraZoHT", "1");
		// With config cleared, Order reports that init has not succeeded and starts nothing.
		Billing.getInstance().config = null;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Billing.getInstance().Order(game, "001");
		init("TorraZoHT", "1");
		assertNotNull(Billing.getInstance().config);
		// A key missing from the config reports that no pricing point was found.
		Billing.getInstance().Order(game, "999");
		assertEquals("[init, error 没有初始化或者初始化失败!, init, error 未找到该计费点信息!]", heard.toString());
		// Neither failure started the order screen.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
