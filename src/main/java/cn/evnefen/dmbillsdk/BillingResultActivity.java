/*
 * Shows a billing success or failure screen built entirely in code. onCreate reads the display
 * size and the isSuccess extra, then calls the landscape or portrait builder. Both builders stack
 * a top bar holding a back button, a result image and a row with a confirm button, chained by ids
 * 201, 203 and 204 through BELOW rules. Sizes are fractions of the screen with minimum floors, and
 * images come from assets. Either button just finishes the activity.
 */
package cn.evnefen.dmbillsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class BillingResultActivity extends Activity implements
		android.view.View.OnClickListener {

	private Button goBackButton;
	private Button confirmButton;
	private boolean isSuccess = false;
	private int screenHeight;
	private int screenWidth;

	/**
	 * A StateListDrawable uses the first state set that the view's state satisfies, so
	 * pressed+enabled must come before plain enabled, and the empty set last matches every other
	 * state.
	 */
	public static StateListDrawable createStateDrawable(Context context,
			Drawable normal, Drawable pressed, Drawable selected,
			Drawable activated) {
		StateListDrawable checkStatus = new StateListDrawable();
		checkStatus.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		checkStatus.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, selected);
		checkStatus.addState(new int[] { android.R.attr.state_enabled }, normal);
		checkStatus.addState(new int[] { android.R.attr.state_focused }, selected);
		checkStatus.addState(new int[] { android.R.attr.state_window_focused }, activated);
		checkStatus.addState(new int[] {}, normal);
		return checkStatus;
	}

	private void layoutPortrait() {
		RelativeLayout mlayout = new RelativeLayout(this);
		mlayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mlayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		LinearLayout topbar = new LinearLayout(this);
		topbar.setId(201);
		topbar.setOrientation(LinearLayout.HORIZONTAL);
		topbar.setGravity(Gravity.CENTER_VERTICAL);
		int h;
		// Scales 58 px per 800 px of height, floors the result at 58, then multiplies by the
		// width/height ratio relative to 9:16; on 480x800 this gives 58, then 58 × 1.0667 = 61.
		h = (int) (screenHeight * (1.0 * 58 / 800));
		h = h <= 58 ? 58 : h;
		h = (int) (h * (1.0 * screenWidth * 16 / screenHeight / 9));
		topbar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
		// A missing asset is only printed, and the bar is left without a background image.
		try {
			InputStream is = getAssets().open("billingbar.png");
			BitmapDrawable pic = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			topbar.setBackgroundDrawable(pic);

		} catch (IOException e) {
			e.printStackTrace();
		}
		goBackButton = new Button(this);
		goBackButton.setOnClickListener(this);
		h = (int) (screenHeight * 0.05);
		h = h <= 40 ? 40 : h;
		// screenHeight*9/16 is integer division done before the double factor; a height of 800
		// gives 450, then 60, which is raised to the 65 floor, while 1280 gives 720 and then 97.
		int w = (int) (65.0 / 480 * (screenHeight * 9 / 16));
		w = w <= 65 ? 65 : w;
		LinearLayout.LayoutParams okBtnLP = new LinearLayout.LayoutParams(w, h);
		okBtnLP.leftMargin = 5;
		goBackButton.setLayoutParams(okBtnLP);
		goBackButton.setId(202);
		try {
			InputStream is = this.getAssets().open("btn_goback_normal.png");
			BitmapDrawable normal = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			is = this.getAssets().open("btn_goback_press.png");
			BitmapDrawable pressed = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			// Only normal and pressed images are supplied; the selected and activated slots get
			// null.
			goBackButton.setBackgroundDrawable(createStateDrawable(this,normal,pressed,null,null));
		} catch (IOException e) {
			e.printStackTrace();
		}

		topbar.addView(goBackButton);
		mlayout.addView(topbar);

		ImageView imageView = new ImageView(this);
		// The image takes 41.25% of the height and about 95.8% of the width, about 330 by 460 on
		// 480x800, and sits below the top bar with 10 px margins.
		h = (int) (0.4125 * screenHeight);
		w = (int) (0.9583333333333334 * screenWidth);
		RelativeLayout.LayoutParams imageViewLP = new RelativeLayout.LayoutParams(
				w, h);

		imageView.setId(203);
		imageViewLP.addRule(RelativeLayout.BELOW, 201);
		imageViewLP.topMargin = 10;
		imageViewLP.leftMargin = 10;
		imageViewLP.rightMargin = 10;

		imageView.setLayoutParams(imageViewLP);
		try {
			InputStream is;
			// isSuccess defaults to false, so a missing extra shows the failure image.
			if (isSuccess) {
				is = this.getAssets().open("billingsucceed.png");
			} else
				is = this.getAssets().open("billingfailed.png");
			BitmapDrawable pic = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			imageView.setBackgroundDrawable(pic);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mlayout.addView(imageView);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lytP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lytP.topMargin = 40;
		linearLayout.setId(204);
		lytP.addRule(RelativeLayout.BELOW, 203);
		lytP.leftMargin = lytP.rightMargin = 10;
		linearLayout.setLayoutParams(lytP);
		mlayout.addView(linearLayout);

		confirmButton = new Button(this);
		confirmButton.setId(213);

		try {
			InputStream is = this.getAssets().open(
					"btn_big_confirm_normal.png");
			BitmapDrawable normal = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			is = this.getAssets().open("btn_big_confirm_press.png");
			BitmapDrawable pressed = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			confirmButton.setBackgroundDrawable(createStateDrawable(this,normal,pressed,null,null));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The confirm button is 10% of the height by about 91.7% of the width, roughly 80 by 440
		// on 480x800.
		h = (int) (0.1 * screenHeight);
		w = (int) (0.9166666666666666 * screenWidth);
		LinearLayout.LayoutParams confirmButtonLP = new LinearLayout.LayoutParams(
				w, h);
		confirmButton.setLayoutParams(confirmButtonLP);

		linearLayout.addView(confirmButton);
		confirmButton.setOnClickListener(this);

		setContentView(mlayout);
	}

	private void layoutLandscape() {
		RelativeLayout mlayout = new RelativeLayout(this);
		mlayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mlayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		LinearLayout topbar = new LinearLayout(this);
		topbar.setId(201);
		topbar.setOrientation(LinearLayout.HORIZONTAL);
		topbar.setGravity(Gravity.CENTER_VERTICAL);
		// The landscape bar is about 10.8% of the height with a 52 px floor; a screen 720 px high
		// gives 78.
		int h = (int) (screenHeight * (0.10833333333333334));
		h = h <= 52 ? 52 : h;
		topbar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, h));
		try {
			InputStream is = getAssets().open("billingbar_land.png");
			BitmapDrawable pic = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			topbar.setBackgroundDrawable(pic);
		} catch (IOException e) {
			e.printStackTrace();
		}

		goBackButton = new Button(this);
		goBackButton.setOnClickListener(this);
		// The back button takes 7.5% of each dimension, with floors of 36 high and 60 wide; on
		// 1280x720 that is 96 wide by 54 high.
		h = (int) (screenHeight * 0.075);
		h = h <= 36 ? 36 : h;
		int w = (int) (screenWidth * 0.075);
		w = w <= 60 ? 60 : w;
		LinearLayout.LayoutParams okBtnLP = new LinearLayout.LayoutParams(w, h);
		okBtnLP.leftMargin = 5;
		goBackButton.setLayoutParams(okBtnLP);
		goBackButton.setId(202);
		try {
			InputStream is = this.getAssets().open(
					"btn_goback_normal_land.png");
			BitmapDrawable normal = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			is = this.getAssets().open("btn_goback_press_land.png");
			BitmapDrawable pressed = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			goBackButton.setBackgroundDrawable(createStateDrawable(this,normal,pressed,null,null));
		} catch (IOException e) {
			e.printStackTrace();
		}

		topbar.addView(goBackButton);
		mlayout.addView(topbar);

		ImageView imageView = new ImageView(this);

		// The landscape image is about 52.1% of the height by 60% of the width; 1280x720 gives 768
		// by 375.
		h = (int) (screenHeight * 0.5208333333333334);
		w = (int) (0.6 * screenWidth);
		RelativeLayout.LayoutParams imageViewLP = new RelativeLayout.LayoutParams(
				w, h);

		imageView.setId(203);
		imageViewLP.addRule(RelativeLayout.BELOW, 201);
		imageViewLP.topMargin = 0;
		// Equal side margins center the image: with a width of 1280, w is 768 and each margin is
		// 256.
		imageViewLP.leftMargin = (screenWidth - w) / 2;
		imageViewLP.rightMargin = (screenWidth - w) / 2;

		imageView.setLayoutParams(imageViewLP);
		try {
			InputStream is;
			if (isSuccess) {
				is = this.getAssets().open("billingsucceed.png");
			} else
				is = this.getAssets().open("billingfailed.png");
			BitmapDrawable pic = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			imageView.setBackgroundDrawable(pic);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mlayout.addView(imageView);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lytP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lytP.topMargin = 40;
		linearLayout.setId(204);
		lytP.addRule(RelativeLayout.BELOW, 203);
		lytP.leftMargin = lytP.rightMargin = 10;
		linearLayout.setLayoutParams(lytP);
		mlayout.addView(linearLayout);

		confirmButton = new Button(this);
		confirmButton.setId(213);

		try {
			InputStream is = this.getAssets().open(
					"btn_big_confirm_normal_land.png");
			BitmapDrawable normal = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			is = this.getAssets().open("btn_big_confirm_press_land.png");
			BitmapDrawable pressed = new BitmapDrawable(
					BitmapFactory.decodeStream(is));
			confirmButton.setBackgroundDrawable(createStateDrawable(this,normal,pressed,null,null));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// On 1280x720 the confirm button comes out 416 wide by 82 high.
		h = (int) (0.11458333333333333 * screenHeight);
		w = (int) (0.325 * screenWidth);
		LinearLayout.LayoutParams confirmButtonLP = new LinearLayout.LayoutParams(
				w, h);
		confirmButton.setLayoutParams(confirmButtonLP);

		linearLayout.addView(confirmButton);
		confirmButton.setOnClickListener(this);

		setContentView(mlayout);
	}

	@Override
	public void onClick(View v) {
		// Both buttons just close the screen; no result is returned to the caller.
		if (v.equals(goBackButton))
			finish();
		if (v.equals(confirmButton))
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sizes are raw pixels read once here; the layouts never recompute them.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		Intent it = getIntent();
		isSuccess = it.getBooleanExtra("isSuccess", false);

		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;

		// Any other orientation value leaves the content view unset.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape();
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			layoutPortrait();
		}
	}
}
