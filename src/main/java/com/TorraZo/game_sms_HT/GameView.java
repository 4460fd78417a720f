/*
 * A SurfaceView that runs its own drawing thread: each frame, it calls update() and then paint()
 * on the locked canvas, then waits out the rest of the frame. gameStates drives both steps.
 * GAME_INIT slides in a start banner and then blinks the level number. GAME_RUN hands the work to
 * the Play object. GAME_OVER and GAME_PASS call back into GameActivity. GAME_MENU freezes the
 * scene and keeps the prior state in lastStates. Level and score are loaded from and saved to
 * SharedPreferences. A ringing phone or the lock screen switches to GAME_MENU, messages the
 * activity's handler and pauses the looping music.
 */
package com.TorraZo.game_sms_HT;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class GameView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	private final String name = "Game_Record";
	Bitmap resizeBitmap;
	/**
	 * run() loops only while gt equals the running thread, so setting gt to null ends the loop
	 * after the current frame; volatile makes that write visible to the loop thread.
	 */
	volatile Thread gt;

	public SurfaceHolder sHolder;
	public int CANVAS_W; // 画布宽度

	public int CANVAS_H; // 画布高度

	long startTime;
	/**
	 * Sleep budget in milliseconds, used only on screens taller than 480 pixels; with a value of 1
	 * those frames barely pause.
	 */
	public long SleepTime = 1;
	/**
	 * Frame length in milliseconds for the busy-wait path on screens 480 pixels high or less,
	 * which caps them at about 20 frames per second.
	 */
	public static final int TIME_IN_FRAME = 50; //每帧刷新时间
	// 音乐文件
	private MediaPlayer player;
	// 游戏背景图片
	public Drawable background;
	public Drawable Frame;
	public Drawable shade;

	// 竹子图片
	public Drawable bamboo_bg1, bamboo_bg2;
	/**
	 * Left edges of the two scrolling bamboo strips; bg_run moves each one left by a pixel per
	 * frame and resets it to 0 after one full tile width has scrolled off.
	 */
	public int bamboo_x1 = 0, bamboo_x2 = 0;

	// 分数图片
	public Drawable score_icon;

	// 游戏开始提示图片
	public Bitmap game_start;
	/**
	 * game_start_x is the banner's left edge and starts off-screen. start_stop_x counts pause
	 * frames, and the banner moves only once this count exceeds 20.
	 */
	public int game_start_x = -150, start_stop_x = 21;
	// 数字图片
	public Bitmap[] number = new Bitmap[10];
	public Bitmap level_bg;
	/**
	 * number_show_time is the blink countdown for the level number; show_time counts blink cycles
	 * before play starts.
	 */
	public int number_show_time = 0, show_time = 0;
	public boolean move = false, show_start = true, show_level = false,
			fire = false, left = false, right = false;
	public int level = 1;
	public int score = 0;

	GameActivity ga;
	public int gameStates;

	public static final int GAME_INIT = 1;
	public static final int GAME_RUN = 2;
	public static final int GAME_OVER = 3;
	public static final int GAME_PASS = 4;
	public static final int GAME_MENU = 5;

	/**
	 * Holds the state from before GAME_MENU, so paint keeps drawing the board when the menu was
	 * opened during play.
	 */
	public int lastStates;

	KeyguardManager km;
	TelephonyManager tm;
	PhoneStateListener pl;

	public static final int MAX_LEVEL = 9;

	SharedPreferences sp;

	Play play;

	Matrix matrix = new Matrix();

	public GameView(Context context, AttributeSet attrs) {

		super(context, attrs);
		sHolder = this.getHolder();
		sHolder.addCallback(this);
		setFocusable(true); // 取得焦点

		// The context must be a GameActivity, or the cast throws ClassCastException.
		ga = (GameActivity) context;
		sp = ga.getSharedPreferences(name,
				Context.MODE_PRIVATE);

		// Resumes from the saved level and score, which default to level 1 and score 0 when
		// nothing has been saved yet.
		level = sp.getInt("level", 1);
		score = sp.getInt("score", 0);
		Log.v("level", level + "");
		load_phone_call(context); // 初始化电话监听器


		player = MediaPlayer.create(context, R.raw.papernes);
		player.setLooping(true);
		player.setVolume(10, 10);


		ga.init_gameView(this);

		// 画布初始化
		CANVAS_W = MainActivity.CANVAS_W;
		CANVAS_H = MainActivity.CANVAS_H;

		// 加载背景等图片
		background = getResources().getDrawable(R.drawable.bgroud02);
		background.setBounds(0, 0, CANVAS_W, CANVAS_H);

		Frame = getResources().getDrawable(R.drawable.uibox04);
		Frame.setBounds(0, 0, CANVAS_W, CANVAS_H);
		
		shade = getResources().getDrawable(R.drawable.uibox05);
		shade.setBounds(0, 0, CANVAS_W, CANVAS_H);
		
		score_icon = getResources().getDrawable(R.drawable.uipic06);
		// Anchors the score icon at its natural size, 50/480 of the width from the right and
		// 135/800 of the height from the bottom; on a 480x800 canvas its top-left is (430, 665).
		score_icon.setBounds(CANVAS_W - CANVAS_W * 50 / 480,
				CANVAS_H - CANVAS_H * 135 / 800, CANVAS_W - CANVAS_W * 50
						/ 480 + score_icon.getIntrinsicWidth(), CANVAS_H
						- CANVAS_H * 135 / 800 + score_icon.getIntrinsicHeight());

		bamboo_bg1 = getResources().getDrawable(R.drawable.obres016);
		bamboo_bg2 = getResources().getDrawable(R.drawable.obres017);
			
		game_start = BitmapFactory.decodeResource(getResources(),
				R.drawable.uicha23);
		
		load_number_picture();

		play = new Play(this, level, 1, 1, 1, 1, 1, 1, score);

		gameStates = GAME_INIT;

		// gt is null in a new view, so the thread starts at once; frames that run before the
		// surface exists get a null canvas from lockCanvas and skip drawing.
		if (gt == null) {
			gt = new Thread(this);
			gt.start();
		}
	}

	public void load_phone_call(Context context) {
		// 锁屏管理器
		km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// 电话管理器
		tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 电话状态监听器
		pl = new PhoneStateListener() {

			public void onCallStateChanged(int state, String incomingNumber) {

				super.onCallStateChanged(state, incomingNumber);
				// Only the ringing state acts. Unless the game is already in the menu, it saves
				// the state, enters GAME_MENU, sends message 1 to the activity's handler and
				// pauses the music.
				switch (state) {

				case TelephonyManager.CALL_STATE_IDLE: // 电话休闲状态
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK: // 电话接通状态
					break;

				case TelephonyManager.CALL_STATE_RINGING: // 电话振铃状态
					if (gameStates != GAME_MENU) {
						lastStates = gameStates;
						gameStates = GAME_MENU;
						ga.h.sendEmptyMessage(1);
						stop_sound();
					}
				default:
					break;
				}
			}
		};
	}

	/**
	 * 加载数字图片
	 */
	public void load_number_picture() {

		// number[i] holds the bitmap for digit i; draw_level indexes it directly by digit value.
		level_bg = BitmapFactory.decodeResource(getResources(),
				R.drawable.uicha26);
		number[0] = BitmapFactory.decodeResource(getResources(),
				R.drawable.number01);
		number[1] = BitmapFactory.decodeResource(getResources(),
				R.drawable.number02);
		number[2] = BitmapFactory.decodeResource(getResources(),
				R.drawable.number03);
		number[3] = BitmapFactory.decodeResource(getResources(),
				R.drawable.number04);
		number[4] = BitmapFactory.decodeResource(getResources(),
				R.drawable.number05);
		number[5] = BitmapFactory.decodeResource(getResources(),
				R.drawable.number06);
		number[6] = BitmapFactory.decodeResource(getResources(),
				R.drawable.number07);
		number[7] = BitmapFactory.decodeResource(getResources(),
				R.drawable.number08);
		number[8] = BitmapFactory.decodeResource(getResources(),
				R.drawable.number09);
		number[9] = BitmapFactory.decodeResource(getResources(),
				R.drawable.number10);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts a new drawing thread when the surface comes back after surfaceDestroyed cleared
		// gt.
		if (gt == null) { // 回到画面时重新开始绘制
			gt = new Thread(this);
			gt.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		gt = null; // 离开画面时结束绘制线程
	}

	@Override
	public void run() {

		// 循环绘制，直到画面销毁
		while (gt == Thread.currentThread()) {
			Date date = new Date();
			Canvas canvas = null;

			// Short screens time each frame by busy-waiting from startTime; taller ones use
			// Thread.sleep further down.
			if (CANVAS_H <= 480) {
				startTime = System.currentTimeMillis();
			}
			
			try {
				canvas = sHolder.lockCanvas(null);
				// update and paint run under the holder lock, and only when a canvas was obtained.
				synchronized (sHolder) {
					if (canvas != null) {
						update(); // 更新游戏中物品的属性
						paint(canvas); // 动画的绘制
					}
				}
				
				try {
					if (CANVAS_H <= 480) {
						long endTime = System.currentTimeMillis();
						int diffTime = (int) (endTime - startTime);
						// Spins with yield until more than 50 ms have passed since startTime, a
						// span that includes update and paint; if drawing took 30 ms, it spins
						// about 21 ms more.
						while (diffTime <= TIME_IN_FRAME) {
							diffTime = (int) (System.currentTimeMillis() - startTime);
							Thread.yield();
						}
					} else {
						// Sleeps whatever remains of SleepTime after this frame's elapsed time;
						// the clamp at zero keeps a slow frame from passing a negative value,
						// which Thread.sleep rejects.
						Thread.sleep(Math.max(0, SleepTime-(new Date().getTime()-date.getTime())));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			finally {
				// The finally block posts the canvas even if update or paint throws, so the
				// surface is not left locked.
				if (canvas != null) {
					sHolder.unlockCanvasAndPost(canvas);
				}
			}
		}

	}

	/**
	 * Draws layers from back to front: background, bamboo, shade, the content for the current
	 * state, then the frame and score icon. Score and next tile are drawn during play or in a menu
	 * opened from play.
	 */
	public void paint(Canvas canvas) {

		background.draw(canvas);
		// 竹子
		drawBamboo(canvas);
		
		shade.draw(canvas);

		switch (gameStates) {
		case GAME_INIT:
			if (show_start) {
				draw_game_start(canvas, game_start, game_start_x,
						(CANVAS_H - game_start.getHeight()) / 2);
			}

			if (show_level) {
				if (number_show_time > 0)
					draw_level(canvas, play.iLevel);
			}
			break;
		case GAME_RUN:
			play.paint(canvas);
			break;

		case GAME_MENU:
			if (lastStates == GAME_RUN) {
				play.paint(canvas);
			}
			
			if (CANVAS_H <= 480) {
				// Short screens place the flower at a fixed y of 120; taller ones place it at
				// 225/800 of the height.
				play.draw_flower(canvas, CANVAS_W * 40 / 480, 120);
			} else {
				play.draw_flower(canvas, CANVAS_W * 40 / 480, CANVAS_H * 225
						/ 800);
			}
			break;
		default:
			break;
		}
		
		Frame.draw(canvas);
		score_icon.draw(canvas);

		if (gameStates == GAME_RUN
				|| (gameStates == GAME_MENU && lastStates == GAME_RUN)) {
			if (play.iScore >= 0) {
				play.draw_score_number(canvas, CANVAS_W - CANVAS_W * 75 / 480,
						CANVAS_H - CANVAS_H * 130 / 800, play.iScore);
			}
			play.draw_next_tile(canvas);
		}
	}

	public void drawBamboo(Canvas canvas) {
		// Two canvas-wide copies of strip 1 sit side by side, so as bamboo_x1 runs from 0 to
		// -CANVAS_W the right side stays covered. Vertically, the strip spans from 10/800 of the
		// height down to 60/800 above the bottom.
		bamboo_bg1.setBounds(bamboo_x1, CANVAS_H*10/800, bamboo_x1+CANVAS_W, CANVAS_H-CANVAS_H*60/800);
		bamboo_bg1.draw(canvas);
		bamboo_bg1.setBounds(bamboo_x1+CANVAS_W, CANVAS_H*10/800, bamboo_x1+CANVAS_W+CANVAS_W, CANVAS_H-CANVAS_H*60/800);
		bamboo_bg1.draw(canvas);
		
		// Strip 2 uses its natural width, and a second copy is drawn only when the first ends at
		// or before the right edge.
		bamboo_bg2.setBounds(bamboo_x2, CANVAS_H*490/800, bamboo_x2+bamboo_bg2.getIntrinsicWidth(), CANVAS_H-CANVAS_H*60/800);
		bamboo_bg2.draw(canvas);
		if (bamboo_bg2.getIntrinsicWidth()+bamboo_x2<=CANVAS_W) {
			bamboo_bg2.setBounds(bamboo_x2+bamboo_bg2.getIntrinsicWidth(), CANVAS_H*490/800, bamboo_x2+bamboo_bg2.getIntrinsicWidth()+bamboo_bg2.getIntrinsicWidth(), CANVAS_H-CANVAS_H*60/800);
			bamboo_bg2.draw(canvas);
		}
	}
	
	// 更新游戏中各种属性的值
	public void update() {

		// The background scrolls in every state except GAME_MENU, so opening the menu freezes it.
		if (gameStates != GAME_MENU) {
			bg_run();
		}

		switch (gameStates) {
		case GAME_INIT:
			if (show_start) {
				// When the banner reaches the centre, move latches and start_stop_x resets to 0;
				// the banner then holds for 21 frames before moving 20 px per frame.
				if (game_start_x >= (CANVAS_W - game_start.getWidth()) / 2
						&& !move) {
					move = true;
					start_stop_x = 0;
				}

				if (start_stop_x > 20)
					game_start_x += 20;
				else
					start_stop_x++;

				// The banner is done once its left edge passes CANVAS_W minus a quarter of its
				// width; the level display then begins and the music starts.
				if (game_start_x > CANVAS_W - game_start.getWidth() / 4) {
					show_start = false;
					show_level = true;
					play_sound();
				}
			}

			if (show_level) {
				// The test fires when the value before the decrement is -5. Starting from 0, it
				// first fires after 6 frames; after each reset to 5, it fires again after 11
				// frames, with the number visible for 5 of them. On the third firing show_time is
				// 2 and the game enters GAME_RUN.
				if (number_show_time-- < 0 && number_show_time < -5) {
					number_show_time = 5;

					if (show_time++ > 1) {
						gameStates = GAME_RUN;

						// 进入第二关时检查存档中的标记
						if (play.iLevel == 2) {
							// readFileSdcard handles its own errors and returns "", so this catch
							// handles only exceptions from decrypt. Any content other than "0",
							// including the "1" set in the catch, calls ga.game_over().
							String content = "";
							try {
								content = readFileSdcard("/mnt/sdcard/SAVE/ZLWY.txt");
								content = MainActivity.ds.decrypt(content);
							} catch (Exception e) {
								new File("/mnt/sdcard/SAVE/ZLWY.txt").delete(); // 删除破损文件
								content = "1";
							}
							if (!content.equals("0")) {
								ga.game_over();
							}
						}

						// Progress is saved as each level starts, so a relaunch resumes at this
						// level and score.
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("level", play.iLevel);
						editor.putInt("score", play.iScore);
						editor.commit();
					}
				}
			}
			break;
		case GAME_RUN:
			play.run();
			break;
		// GAME_OVER and GAME_PASS each call ga.game_over() on every frame the game stays in that
		// state.
		case GAME_OVER:
			ga.game_over();
			break;
		case GAME_PASS:
			ga.game_over();
			break;
		case GAME_MENU:
		default:
			break;
		}

		// Checked each frame: the lock screen sends the game into GAME_MENU in the same way as a
		// ringing phone.
		if (km.inKeyguardRestrictedInputMode()) {
			if (gameStates != GAME_MENU) {
				lastStates = gameStates;
				gameStates = GAME_MENU;
				ga.h.sendEmptyMessage(1);
				stop_sound();
			}
		}

		tm.listen(pl,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void bg_run() {
		bamboo_x1 --;
		// Strip 1 reaches -CANVAS_W after CANVAS_W frames and wraps back to 0.
		if (bamboo_x1 <= -CANVAS_W) {
			bamboo_x1 = 0;
		}
		
		bamboo_x2 --;
		if (bamboo_x2 <= -bamboo_bg2.getIntrinsicWidth()) {
			bamboo_x2 = 0;
		}
	}
	
	
	public void draw_game_start(Canvas canvas, Bitmap bitmap, int x, int y) {

		// x/23 is integer division, so the skew changes only every 23 pixels: x = -150 gives -6
		// and sx = -1.1, while x = 115 gives 5 and sx = 0, which means no skew.
		float sx = -0.5f + x / 23 * 0.1f;

		matrix.setSkew(sx, 0);
		// Creates a new skewed copy of the banner on every frame it is shown.
		resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);

		canvas.drawBitmap(resizeBitmap, x, y, null);
	}
	
	public void draw_level(Canvas canvas, int level) {

		canvas.drawBitmap(level_bg, (CANVAS_W - level_bg.getWidth()) / 2,
				(CANVAS_H - level_bg.getHeight()) / 2, null);

		// A level below 10 draws one centred digit. Otherwise, the tens digit goes just left of
		// centre and the units digit just right; level 12 draws number[1] and then number[2].
		if (level < 10)
			canvas.drawBitmap(number[level],
					(CANVAS_W - number[level].getWidth()) / 2,
					(CANVAS_H - number[level].getHeight()) / 2, null);
		else {
			canvas.drawBitmap(number[level / 10], CANVAS_W / 2
					- number[level / 10].getWidth(),
					(CANVAS_H - number[level / 10].getHeight()) / 2, null);
			canvas.drawBitmap(number[level % 10], CANVAS_W / 2,
					(CANVAS_H - number[level % 10].getHeight()) / 2, null);
		}
	}

	public void play_sound() {
		// The music starts only when the global sound flag is set.
		if (SoundState.IS_SOUND) {
			player.start();
		}
	}

	public void stop_sound() {
		player.pause();
	}

	/**
	 * 读取文件内容
	 * 
	 * @param url
	 */
	public String readFileSdcard(String url) {

		String res = "";
		try {
			FileInputStream fin = new FileInputStream(url);
			// The byte count from available() sizes the buffer, which a single read() call fills.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
			Log.v("String=", res);
		} catch (Exception e) {
			Log.v("error:", e.getMessage());
		}
		return res;
	}

}
