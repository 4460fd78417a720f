/*
 * Runs the game's full-screen main menu and holds small file helpers. onCreate stores the display
 * size in static fields and reads the saved level from the "Game_Record" preferences to set
 * has_record. It then wires the menu buttons. Each button click stores a code in Click_Index and
 * plays one shared scale animation. When that animation ends, the Start listener calls start_game,
 * which acts on the code and then clears it. The exit and restart prompts are managed dialogs
 * built in onCreateDialog.
 */
package com.TorraZo.game_sms_HT;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.util.EncodingUtils;

public class MainActivity extends Activity {
	private ImageView start, help, about, exit;
	private ImageView sound_switch, sound_img;
	private ImageView about_img,help_img;
	private Animation animation;
	private Start start_on;
	/**
	 * Button code read by start_game once the animation ends: 1 start, 2 exit, 3 about, 4 help, 0
	 * none pending.
	 */
	private int Click_Index;
	private final String name = "Game_Record";
	SharedPreferences sp;
	/**
	 * Static, so it keeps its value across menu instances in one process until the restart dialog
	 * clears it.
	 */
	private static boolean has_record = false;
	public static desUtil ds;
	
	/**
	 * Screen width and height in pixels, set in onCreate before the layout is inflated and
	 * readable without an instance.
	 */
	public static int CANVAS_W, CANVAS_H;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Display display = getWindowManager().getDefaultDisplay();
		CANVAS_W = display.getWidth();
		CANVAS_H = display.getHeight();
		setContentView(R.layout.mainscreen);
		try{
			ds = new desUtil("lub");
		}catch(Exception e){
			e.printStackTrace();
		}
		sp = getSharedPreferences(name, MODE_PRIVATE);
		// A missing key defaults to level 1, so only progress beyond the first level counts as a
		// saved record.
		if (sp.getInt("level", 1) > 1) {
			has_record = true;
		}

		start_on = new Start();
		// One Animation object serves every button; runAnimations swaps its listener on each
		// click.
		animation = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
		animation.reset();
		start = (ImageView) findViewById(R.id.start);
		exit = (ImageView) findViewById(R.id.exit);
		exit.setVisibility(View.VISIBLE);
		start.setVisibility(View.VISIBLE);
		start.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Click_Index = 1;
				runAnimations(view, start_on);
			}
		});
		exit.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Click_Index = 2;
				runAnimations(view, start_on);
			}
		});
		sound_switch = (ImageView) findViewById(R.id.sound_switch);
		sound_img = (ImageView) findViewById(R.id.sound_img);
		
		
		// The icon follows the static SoundState flag, which outlives this activity, so it matches
		// when the menu is shown again.
		if (SoundState.IS_SOUND) {
			sound_img.setBackgroundResource(R.drawable.uicha15);
		} else {
			sound_img.setBackgroundResource(R.drawable.uicha19);
		}
		
		sound_switch.setVisibility(View.VISIBLE);
		sound_img.setVisibility(View.VISIBLE);
		sound_switch.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				SoundState.IS_SOUND = !SoundState.IS_SOUND;
				if (SoundState.IS_SOUND) {
					sound_img.setBackgroundResource(R.drawable.uicha15);
				} else {
					sound_img.setBackgroundResource(R.drawable.uicha19);
				}
				
			}
		});
		about = (ImageView) findViewById(R.id.about);
		about_img = (ImageView) findViewById(R.id.about_img);
		about.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Click_Index = 3;
				// About and help animate their companion image views rather than the view that was
				// tapped.
				runAnimations(about_img, start_on);
			}
		});
		help = (ImageView) findViewById(R.id.help);
		help_img = (ImageView) findViewById(R.id.help_img);
		help.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Click_Index = 4;
				runAnimations(help_img, start_on);
			}
		});
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back shows the exit dialog (id 0); returning true reports every key as handled.
		case KeyEvent.KEYCODE_BACK: {
			showDialog(0);
		}
		default: {
		}
			break;
		}
		return true;
	}

	/**
	 * The listener is set before the start, so only the callback of the latest click runs
	 * start_game.
	 */
	public void runAnimations(View object, Animation.AnimationListener listener) {
		animation.setAnimationListener(listener);
		object.clearAnimation();
		object.startAnimation(animation);
	}
	
	
	class Start implements Animation.AnimationListener {

		public void onAnimationEnd(Animation animation) {
			start_game();
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * Example: Click_Index 1 with has_record true shows dialog 1; with no record it opens
	 * GameActivity and closes the menu.
	 */
	public void start_game() {
		switch (Click_Index) {
		case 1:
			if (has_record) {
				showDialog(1);
			} else {
				Intent game = new Intent(this, GameActivity.class);
				startActivity(game);
				finish();
			}
			break;
		case 2:
			showDialog(0);
			break;
		case 3:
			AlertDialog.Builder build = new AlertDialog.Builder(this)
					.setTitle("关于")
					.setNegativeButton("返回",
					null);
					build.setMessage(
							getResources().getText(R.string.about))
					.create().show();
			break;
		case 4:
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		}
		// Cleared so a later animation end without a new click does nothing.
		Click_Index = 0;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (id == 0) {
			builder.setTitle("确认退出游戏吗？").setCancelable(false)
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
							System.exit(0);
							
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		} else {
			builder.setTitle("存在记录！是否重新开始？").setCancelable(false)
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Yes wipes progress (level 1, score 0) and commits it synchronously
							// before the game activity is launched.
							Editor editor = sp.edit();
							editor.putInt("level", 1);
							editor.putInt("score", 0);
							editor.commit();
							has_record = false;
							Intent intent = new Intent(MainActivity.this, GameActivity.class);
							startActivity(intent);
							finish();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// No keeps the saved level and score and starts the game.
							Intent game = new Intent(MainActivity.this, GameActivity.class);
							startActivity(game);
							finish();
						}
					});
		}
		return builder.create();
	}
	
	/**
	    * 读取SDCARD中指定文件的内容
	    */
	   public String readFileSdcard(String filename){
	       // Returned unchanged, so any failure yields an empty string.
	       String res="";
	       try{
	           FileInputStream fin = new FileInputStream(filename);
	           // available() is taken as the whole file size, and a single read fills the buffer.
	           int length = fin.available();
	           byte [] buffer = new byte[length];
	           fin.read(buffer);
	           res = EncodingUtils.getString(buffer, "UTF-8");
	           fin.close();
	           Log.v("String=",res);
	       }catch(Exception e){
	           Log.v("error:", e.getMessage());
	       }
	       return res;
	   }

	   /**
	    * 该函数完成了文件的创建与存储
	    * @param name(里面包括了文件名路径以及文件名)
	    */
	   public static void createFile(String name,String msg){
		   // An existing file is appended to. Otherwise the fixed SAVE directory is created first
		   // and the file is written from the start.
		   File file = new File(name);
	       if (file.exists()){
	           create(name,msg,true);  
	       }else{
	           File sdfile = new File("/mnt/sdcard/"+"SAVE"+"/");
	           sdfile.mkdirs();
	           create(name,msg,false);
	       }
	   }

	   public static void create(String name,String msg,Boolean flag){
	       FileOutputStream fout;
	       try {
	           // flag true appends, false truncates; the text is encoded with the platform default
	           // charset, and errors are printed and dropped.
	           fout = new FileOutputStream(name,flag);
	           byte [] bytes = msg.getBytes();
	           fout.write(bytes);
	           fout.close();
	       }catch (Exception e) {
	           System.out.print(e.getMessage());
	       }    
	   }
}
