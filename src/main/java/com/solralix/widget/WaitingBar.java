/*
 * A loading indicator: an image anchored bottom-center in a FrameLayout, hidden until show() is
 * called. show() makes the bar visible and spins the image endlessly. dismiss() spins it while
 * sliding it up by the bar's height, then clears the animation and hides the bar. Both animations
 * are built once in init and reused for every show/dismiss cycle.
 */
package com.solralix.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solralix.x63.R;

public class WaitingBar extends FrameLayout {

	/**
	 * Length of one full turn, and also of the dismiss slide.
	 */
	private static final long DEFAULT_ROTATION_ANIMATION_DURATION = 600;
	
	public WaitingBar(Context context) {
		super(context);
		init();
	}

	public WaitingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WaitingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	

	private RotateAnimation mRotateAnimation;
	private Matrix mHeaderImageMatrix;
	
	private TranslateAnimation translateAnimation;
	
	ImageView progress;
	
	private void init(){
		progress = new ImageView(getContext());
		// MATRIX scaling with an identity matrix draws the image at its intrinsic size, anchored
		// at the ImageView's top-left.
		progress.setScaleType(ImageView.ScaleType.MATRIX);
		progress.setImageResource(R.drawable.default_ptr_drawable);
		mHeaderImageMatrix = new Matrix();
		progress.setImageMatrix(mHeaderImageMatrix);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		addView(progress,lp);
		
		final Interpolator interpolator = new LinearInterpolator();
		// Pivots on the image's own center, so it spins in place.
		mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(interpolator);
		mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		
		// Only y moves, from 0 to -1 times the parent's height. The parent is this WaitingBar, so
		// the image slides up out of the bar.
		translateAnimation=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, -1f);
		translateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		
		this.setVisibility(GONE);
	}
	
	public void dismiss(){
		// True makes the children share the set's interpolator instead of their own.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(mRotateAnimation);
		animationSet.addAnimation(translateAnimation);
		// The listener goes on the translate because the rotation repeats indefinitely. Each
		// dismiss replaces the previous listener.
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {}
			
			@Override
			public void onAnimationRepeat(Animation anim) {}
			
			@Override
			public void onAnimationEnd(Animation anim) {
				progress.clearAnimation();
				setVisibility(GONE);
			}
		});
		progress.startAnimation(animationSet);
	}
	
	public void show(){
		this.setVisibility(VISIBLE);
		// The bar is made visible before the spin starts.
		progress.startAnimation(mRotateAnimation);
	}
}
