package com.TorraZo.game_sms_HT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.evnefen.dmbillsdk.Billing;
import cn.evnefen.dmbillsdk.BillingListener;
import cn.evnefen.dmbillsdk.PricingPoint;

/**
 * The game screen: GameView, its controls and the pause menu. It also orders the full game
 * when GameView finds no unlock record at level 2.
 */
public class GameActivity extends Activity implements OnClickListener, BillingListener {
	static final String APP_ID = "TorraZoHT";
	static final String CHANNEL_ID = "1";
	static final String FULL_GAME = "001";
	static final String RECORD = "/mnt/sdcard/SAVE/ZLWY.txt";

	GameView gv;
	private View pause_menu;
	private boolean leaving = false;
	private boolean ordering = false;

	// 1 shows the pause menu, 2 orders the full game, 3 goes back to the main menu.
	public Handler h = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pause_menu.setVisibility(View.VISIBLE);
				break;
			case 2:
				ordering = true;
				Billing.getInstance().Order(GameActivity.this, FULL_GAME);
				break;
			case 3:
				back_main();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gamescreen);
		pause_menu = findViewById(R.id.menu_bg1);
		findViewById(R.id.action_left).setOnClickListener(this);
		findViewById(R.id.action_right).setOnClickListener(this);
		findViewById(R.id.fire).setOnClickListener(this);
		findViewById(R.id.pause).setOnClickListener(this);
		findViewById(R.id.back_game).setOnClickListener(this);
		findViewById(R.id.back_main).setOnClickListener(this);
		Billing.getInstance().init(APP_ID, CHANNEL_ID, this, this);
	}

	@Override
	protected void onDestroy() {
		gv.tm.listen(gv.pl, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	public void init_gameView(GameView gv) {
		this.gv = gv;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left:
			gv.left = true;
			break;
		case R.id.action_right:
			gv.right = true;
			break;
		case R.id.fire:
			gv.fire = true;
			break;
		case R.id.pause:
			stop_game();
			pause_menu.setVisibility(View.VISIBLE);
			break;
		case R.id.back_game:
			resume_game();
			break;
		case R.id.back_main:
			back_main();
			break;
		}
	}

	// Stops the game as GameView does on a call; resume_game() puts lastStates back.
	void stop_game() {
		if (gv.gameStates != GameView.GAME_MENU) {
			gv.lastStates = gv.gameStates;
			gv.gameStates = GameView.GAME_MENU;
			gv.stop_sound();
		}
	}

	void resume_game() {
		gv.gameStates = gv.lastStates;
		gv.play_sound();
		pause_menu.setVisibility(View.GONE);
	}

	void back_main() {
		gv.stop_sound();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	/**
	 * Called on GameView's thread. In GAME_RUN the trial has ended: the game stops and the full
	 * game is ordered. After a lost or last level it goes back to the main menu, once.
	 */
	public void game_over() {
		if (gv.gameStates == GameView.GAME_RUN) {
			stop_game();
			h.sendEmptyMessage(2);
		} else if (!leaving) {
			leaving = true;
			h.sendEmptyMessage(3);
		}
	}

	public void onCompleteInit() {
		// Nothing to do until game_over() orders the full game.
	}

	public void onComplete(PricingPoint pricingPoint) {
		try {
			MainActivity.createFile(RECORD, MainActivity.ds.encrypt("0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ordering = false;
		resume_game();
	}

	// May come on the SDK's init thread.
	public void onError(final String message) {
		h.post(new Runnable() {
			public void run() {
				Toast.makeText(GameActivity.this, message, Toast.LENGTH_SHORT).show();
				if (ordering) {
					ordering = false;
					back_main();
				}
			}
		});
	}
}
