/*
 * Draws one reel of the tiger machine and runs its spin. Two strips are built from
 * TigerLoadNet.mPicID: ten random symbols for the fast linear phase, and a result strip whose
 * middle row holds the winning symbol for the decelerating phase. The animation is kept in this
 * view's own field and stepped in onDraw, which picks the strip by interpolator, redraws until the
 * animation ends, then leaves the result strip at rest. TigerLoadNet.initData must have filled
 * mPicID and tigerRate before the view is built or reloaded.
 */
package com.lanmebex.pingan.game.tiger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 老虎机图片旋转
 * 
 */
public class TigerView extends View {

	private Bitmap repeatPicture;
	private Bitmap showPicture;

	public static final int PIC_WIDTH = 100;
	public static final int PIC_HEIGHT = 120;
	public static final int REPEAT_PIC_SIZE = 10;

	private Animation mCurrentAnimation = null;
	private Transformation mTransformation = new Transformation();
	private int showNum;
	private int picLeft;
	private int tigerview_index;
	
	public TigerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must supply show_number, pic_left and index with no namespace; if one is
		// missing, Integer.valueOf throws and the view cannot be built.
		this.showNum = Integer.valueOf(attrs.getAttributeValue(null, "show_number"));
		this.picLeft = Integer.valueOf(attrs.getAttributeValue(null, "pic_left"));
		this.tigerview_index=Integer.valueOf(attrs.getAttributeValue(null, "index"));
		createRepeatBitmap();
		createShowBitmap();
	}

	public void reloadImage() {
		createRepeatBitmap();
		createShowBitmap();
	}

	private void createRepeatBitmap() {
		// Each symbol is centred in a 100 by 120 cell shifted right by picLeft, so this strip is
		// 1200 pixels tall.
		repeatPicture = Bitmap.createBitmap(picLeft + PIC_WIDTH, REPEAT_PIC_SIZE * PIC_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(repeatPicture);
		for (int i = 0; i < REPEAT_PIC_SIZE; i++) {
			int random = (int) (Math.random() * TigerLoadNet.mPicID.length);
			Bitmap temp = TigerLoadNet.mPicID[random];
			if (temp != null) {
				int leftMargin = (PIC_WIDTH - temp.getWidth()) / 2;
				int topMargin = (PIC_HEIGHT - temp.getHeight()) / 2;
				cv.drawBitmap(temp, picLeft + leftMargin, i * PIC_HEIGHT + topMargin, null);
			}
		}
		System.gc();
	}

	private void createShowBitmap() {
		// Twice showNum rows tall: the first showNum rows are the visible result and the rest are
		// random filler below it.
		showPicture = Bitmap.createBitmap(picLeft + PIC_WIDTH, showNum * PIC_HEIGHT * 2, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(showPicture);
		int leftMargin = 0;
		int topMargin = 0;
		// 已选取图标下标
		List<Integer> selectedIndices = new ArrayList<Integer>();
		// 顺序赋给当前下标值
		selectedIndices.add(TigerLoadNet.tigerRate[TigerLoadNet.tigerRateIndex][tigerview_index]-1);
		for (int i = 0; i < showNum; i++) {
			// 中奖图片放中间
			int random = 0;
			//已选取图片不允许重复
			if (i == (showNum + 1) / 2 - 1) {
				random = TigerLoadNet.tigerRate[TigerLoadNet.tigerRateIndex][tigerview_index]-1;
			} else if (showNum < TigerLoadNet.mPicID.length) {
				do{
					random = (int) (Math.random() * TigerLoadNet.mPicID.length);
				}while(selectedIndices.contains(random));
				selectedIndices.add(random);
			} else {
				random = (int) (Math.random() * TigerLoadNet.mPicID.length);
			}
			Bitmap temp = TigerLoadNet.mPicID[random];
			if (temp != null) {
				leftMargin = (PIC_WIDTH - temp.getWidth()) / 2;
				topMargin = (PIC_HEIGHT - temp.getHeight()) / 2;
				cv.drawBitmap(temp, picLeft + leftMargin, i * PIC_HEIGHT + topMargin, null);
			}
		}

		for (int i = showNum; i < 2 * showNum; i++) {
			int random = (int) (Math.random() * TigerLoadNet.mPicID.length);
			Bitmap temp = TigerLoadNet.mPicID[random];
			if (temp != null) {
				leftMargin = (PIC_WIDTH - temp.getWidth()) / 2;
				topMargin = (PIC_HEIGHT - temp.getHeight()) / 2;
				cv.drawBitmap(temp, picLeft + leftMargin, i * PIC_HEIGHT + topMargin, null);
			}
		}
		System.gc();
	}

	public void setAnimation(Animation animation) {
		mCurrentAnimation = animation;
		mTransformation = new Transformation();
		if (animation != null) {
			animation.reset();
		}
	}

	public void startAnimation(Animation animation) {
		// START_ON_FIRST_FRAME makes the animation take its start time from the next onDraw call.
		animation.setStartTime(Animation.START_ON_FIRST_FRAME);
		setAnimation(animation);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long curTime = SystemClock.uptimeMillis();
		Animation a = mCurrentAnimation;

		if (a == null) {
			if (showPicture != null) {
				canvas.drawBitmap(showPicture, 0, 0, null);
			}
		} else {
			if (!a.isInitialized()) {
				a.initialize(0, 0, 0, 0);
			}

			boolean more = a.getTransformation(curTime, mTransformation);
			if (more) {
				if (getCurrentPicture() != null) {
					canvas.drawBitmap(getCurrentPicture(), mTransformation.getMatrix(), null);
				}
				invalidate();
			} else {
				mCurrentAnimation = null;
				if (showPicture != null) {
					canvas.drawBitmap(showPicture, 0, 0, null);
				}
			}
		}
	}

	/**
	 * 获取当前的图片
	 */
	private Bitmap getCurrentPicture() {
		// A LinearInterpolator animation scrolls the random strip and a DecelerateInterpolator one
		// scrolls the result strip; any other interpolator draws nothing while it runs.
		Interpolator inter = mCurrentAnimation.getInterpolator();
		if (inter instanceof LinearInterpolator) {
			return repeatPicture;
		} else if (inter instanceof DecelerateInterpolator) {
			return showPicture;
		} else {
			return null;
		}
	}

	public int getRepeatPicStartHeight() {
		if (repeatPicture == null || showPicture == null) {
			return 0;
		} else {
			// Gap between the two strip heights; with showNum 3 it is 1200 - 720 = 480.
			return repeatPicture.getHeight() - showPicture.getHeight();
		}
	}

	public int getDeceleratePicStartHeight() {
		if (showPicture == null) {
			return 0;
		} else {
			// Half the result strip, where the filler rows begin; 360 when showNum is 3.
			return showPicture.getHeight() / 2;
		}
	}

	public void onDestory() {
		showPicture = null;
		repeatPicture = null;
	}
}
