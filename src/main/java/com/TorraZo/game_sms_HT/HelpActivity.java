/*
 * Shows the help screen: the help string resource, followed by four lines that each begin with an
 * inline icon. Tapping the back image plays a scale animation, and when it ends the Close listener
 * hides the image and finishes the activity.
 */
package com.TorraZo.game_sms_HT;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class HelpActivity extends Activity{
	
	public ImageView backView;
	public TextView tv;
	
	SpannableString[] texts;
	Drawable[] drawables;
	ImageSpan[] spans;
	Animation animation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpscreen);
		
		texts = new SpannableString[4];
		drawables = new Drawable[4];
		spans = new ImageSpan[4];
		
		load_text_image();
		
		tv = (TextView) findViewById(R.id.help_text);
		tv.setText(this.getResources().getText(R.string.help));
		tv.append(texts[0]);
		tv.append(texts[1]);
		tv.append(texts[2]);
		tv.append(texts[3]);
		
		backView = (ImageView) findViewById(R.id.help_back);
		backView.setBackgroundResource(R.drawable.uicha05);
		
		backView.setVisibility(View.VISIBLE);
		
		// close must exist before any tap, because the click handler passes it to runAnimations.
		close = new Close();
		
		animation = AnimationUtils.loadAnimation(this, R.anim.my_scale_action);
		animation.reset();
		
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runAnimations(v, close);
			}
		});
	}
	
	public void load_text_image() {
		// Each line begins with a full-width space, and the ImageSpan set on index 0 to 1 draws an
		// icon in its place.
		texts[0] = new SpannableString("　将一个物品替换种类\n");
		texts[1] = new SpannableString("　消除一个纵列的物品\n");
		texts[2] = new SpannableString("　消除3X3范围的物品\n");
		texts[3] = new SpannableString("　消除一个种类的物品\n");
		
		drawables[0] = getResources().getDrawable(R.drawable.obres10);
		drawables[1] = getResources().getDrawable(R.drawable.obres11);
		drawables[2] = getResources().getDrawable(R.drawable.obres12);
		drawables[3] = getResources().getDrawable(R.drawable.obres9);
		
		// An ImageSpan draws its drawable within the drawable's bounds, so each icon gets bounds
		// at its natural size.
		drawables[0].setBounds(0, 0, drawables[0].getIntrinsicWidth(), drawables[0].getIntrinsicHeight());
		drawables[1].setBounds(0, 0, drawables[1].getIntrinsicWidth(), drawables[1].getIntrinsicHeight());
		drawables[2].setBounds(0, 0, drawables[2].getIntrinsicWidth(), drawables[2].getIntrinsicHeight());
		drawables[3].setBounds(0, 0, drawables[3].getIntrinsicWidth(), drawables[3].getIntrinsicHeight());
		
		spans[0] = new ImageSpan(drawables[0], ImageSpan.ALIGN_BASELINE);  
		spans[1] = new ImageSpan(drawables[1], ImageSpan.ALIGN_BASELINE);
		spans[2] = new ImageSpan(drawables[2], ImageSpan.ALIGN_BASELINE);
		spans[3] = new ImageSpan(drawables[3], ImageSpan.ALIGN_BASELINE);
		
		texts[0].setSpan(spans[0], 0, 1,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
		texts[1].setSpan(spans[1], 0, 1,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
		texts[2].setSpan(spans[2], 0, 1,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
		texts[3].setSpan(spans[3], 0, 1,  Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
	}
	
	Close close;
	
	/**
	 * Only the animation's end matters here: onAnimationEnd hides the back image and closes the
	 * activity, and the other callbacks do nothing.
	 */
	class Close implements Animation.AnimationListener {
		public void onAnimationEnd(Animation animation) {
			backView.setVisibility(View.GONE);
			HelpActivity.this.finish();
		}
		
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		public void onAnimationStart(Animation animation) {
			
		}
	}
	
	/**
	 * All taps share one Animation instance; clearAnimation cancels any run in progress on the
	 * view, so a repeated tap restarts the animation with this listener.
	 */
	public void runAnimations(View view, Animation.AnimationListener listener) {
		animation.setAnimationListener(listener);
		view.clearAnimation();
		view.startAnimation(animation);
	}
}
