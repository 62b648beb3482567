/*
 * Draws a horizontal bar with evenly spaced ticks, a thicker line joining two thumbs, and the
 * thumbs, and turns touches into tick indices. The constructor reads sizes, colours and images
 * from the layout attributes. onSizeChanged and setTickCount turn the indices into x positions
 * through getTickX. On a touch down the nearer thumb is chosen, each move maps the finger's x to a
 * tick with getNearestIndex and clamps it against the other thumb, and lifting the finger puts
 * both thumbs back on their ticks. Both mappings divide by tickCount minus one, so they need at
 * least two ticks.
 */
package com.selvato.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with tickCount ticks and two thumbs that the finger drags. The thumbs settle on
 * ticks, the left index never passes the right one, and every change of an index is told to the
 * listener.
 */
public class RangeBar extends View {

	/**
	 * These defaults apply where the layout gives no attribute. The _DP values are multiplied by
	 * the screen density in the constructor, so at density 2 a tick is 32 px high.
	 */
	private static final int DEFAULT_TICK_COUNT = 3;
	private static final float DEFAULT_TICK_HEIGHT_DP = 16;
	private static final float DEFAULT_BAR_WEIGHT_DP = 2;
	private static final int DEFAULT_BAR_COLOR = 0xFFBDBDBD;
	private static final float DEFAULT_CONNECTING_LINE_WEIGHT_DP = 4;
	private static final int DEFAULT_CONNECTING_LINE_COLOR = 0xFF795548;
	private static final int DEFAULT_WIDTH_DP = 250;
	/**
	 * A colour of 0 is fully transparent in ARGB, so a thumb colour attribute set to it cannot be
	 * told apart from none and leaves the image in use.
	 */
	private static final int NO_COLOR = 0;

	private int mTickCount;
	private float mTickHeight;
	private float mBarWeight;
	private int mBarColor;
	private float mConnectingLineWeight;
	private int mConnectingLineColor;
	private float mThumbRadius;
	private Drawable mThumbImageNormal;
	private Drawable mThumbImagePressed;
	private int mThumbColorNormal;
	private int mThumbColorPressed;
	private boolean mDrawTicks;
	private boolean mMoveSmooth;

	/**
	 * Tick indices, kept within 0 <= left <= right <= tickCount - 1 by the clamps in moveThumb and
	 * by the resets to the two ends.
	 */
	private int mLeftIndex;
	private int mRightIndex;
	/** x of each thumb while it is held; it equals the tick's x once the thumb has settled */
	private float mLeftX;
	private float mRightX;
	/**
	 * These are set on ACTION_DOWN and cleared on up or cancel. moveThumb tests the left flag
	 * first.
	 */
	private boolean mLeftPressed = false;
	private boolean mRightPressed = false;

	/**
	 * This one Paint serves the bar, the ticks, the line and the circles, and onDraw sets its
	 * colour and stroke width before each part.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRangeBarChangeListener mListener = null;

	public interface OnRangeBarChangeListener {
		void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getDimension already returns pixels for a given attribute, so density scales only the dp
		// defaults.
		float density = getResources().getDisplayMetrics().density;
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RangeBar);
		try {
			mTickCount = ta.getInteger(R.styleable.RangeBar_tickCount, DEFAULT_TICK_COUNT);
			mTickHeight = ta.getDimension(R.styleable.RangeBar_tickHeight, DEFAULT_TICK_HEIGHT_DP * density);
			mBarWeight = ta.getDimension(R.styleable.RangeBar_barWeight, DEFAULT_BAR_WEIGHT_DP * density);
			mBarColor = ta.getColor(R.styleable.RangeBar_barColor, DEFAULT_BAR_COLOR);
			mConnectingLineWeight = ta.getDimension(R.styleable.RangeBar_connectingLineWeight,
					DEFAULT_CONNECTING_LINE_WEIGHT_DP * density);
			mConnectingLineColor = ta.getColor(R.styleable.RangeBar_connectingLineColor, DEFAULT_CONNECTING_LINE_COLOR);
			// When the attribute is absent, the resource id falls back to the bundled thumb
			// images.
			mThumbImageNormal = getResources().getDrawable(
					ta.getResourceId(R.styleable.RangeBar_thumbImageNormal, R.drawable.seek_thumb_normal));
			mThumbImagePressed = getResources().getDrawable(
					ta.getResourceId(R.styleable.RangeBar_thumbImagePressed, R.drawable.seek_thumb_pressed));
			// Without a radius the thumb takes the size of its image.
			mThumbRadius = ta.getDimension(R.styleable.RangeBar_thumbRadius,
					mThumbImageNormal.getIntrinsicWidth() / 2f);
			// A thumb colour, where one is given, is drawn as a circle instead of the image.
			mThumbColorNormal = ta.getColor(R.styleable.RangeBar_thumbColorNormal, NO_COLOR);
			mThumbColorPressed = ta.getColor(R.styleable.RangeBar_thumbColorPressed, NO_COLOR);
			mDrawTicks = ta.getBoolean(R.styleable.RangeBar_drawTicks, true);
			mMoveSmooth = ta.getBoolean(R.styleable.RangeBar_moveSmooth, true);
		} finally {
			ta.recycle();
		}
		// mLeftX and mRightX stay 0 here because getTickX needs the width; onSizeChanged places
		// them.
		mLeftIndex = 0;
		mRightIndex = mTickCount - 1;
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the number of ticks and puts the thumbs back at the two ends.
	 */
	public void setTickCount(int tickCount) {
		// The listener hears the reset indices at once. Before layout getWidth is 0, and
		// onSizeChanged recomputes the positions when the size arrives.
		mTickCount = tickCount;
		mLeftIndex = 0;
		mRightIndex = tickCount - 1;
		mLeftX = getTickX(mLeftIndex);
		mRightX = getTickX(mRightIndex);
		notifyIndexChange();
		invalidate();
	}

	public int getLeftIndex() {
		return mLeftIndex;
	}

	public int getRightIndex() {
		return mRightIndex;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// UNSPECIFIED width gives 250 dp; EXACTLY and AT_MOST both take the offered size. The
		// default height is the larger of the thumb diameter and the tick height, plus vertical
		// padding. For example, a radius of 12 px and a tick of 32 px give 32 + padding, which
		// AT_MOST then caps at the offered size.
		int defaultWidth = (int)(DEFAULT_WIDTH_DP * getResources().getDisplayMetrics().density);
		int defaultHeight = (int)(Math.max(2 * mThumbRadius, mTickHeight)) + getPaddingTop() + getPaddingBottom();
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = (MeasureSpecMode.getMode(widthMeasureSpec) == MeasureSpecMode.UNSPECIFIED) ? defaultWidth : widthSize;
		int height;
		switch (MeasureSpecMode.getMode(heightMeasureSpec)) {
		case EXACTLY:
			height = heightSize;
			break;
		case AT_MOST:
			height = Math.min(defaultHeight, heightSize);
			break;
		default:
			height = defaultHeight;
			break;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Tick positions depend on the width, so every resize moves both thumbs onto their ticks,
		// and any x held mid-drag is lost.
		mLeftX = getTickX(mLeftIndex);
		mRightX = getTickX(mRightIndex);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// All parts are centred on the view's vertical middle.
		float y = getHeight() / 2f;

		mPaint.setColor(mBarColor);
		mPaint.setStrokeWidth(mBarWeight);
		canvas.drawLine(getBarLeft(), y, getBarRight(), y, mPaint);
		if (mDrawTicks) {
			for (int i = 0; i < mTickCount; i++) {
				float x = getTickX(i);
				canvas.drawLine(x, y - mTickHeight / 2, x, y + mTickHeight / 2, mPaint);
			}
		}

		mPaint.setColor(mConnectingLineColor);
		mPaint.setStrokeWidth(mConnectingLineWeight);
		// The line runs between the current thumb x values, so a thumb that moves smoothly drags
		// the line end along with the finger.
		canvas.drawLine(mLeftX, y, mRightX, y, mPaint);

		// Thumbs are drawn last so they cover the ends of the line.
		drawThumb(canvas, mLeftX, y, mLeftPressed);
		drawThumb(canvas, mRightX, y, mRightPressed);
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		// Pressed and normal states are looked up separately, so one state can draw a filled
		// circle while the other draws its image inside a 2·radius square centred on (x, y).
		int color = pressed ? mThumbColorPressed : mThumbColorNormal;
		if (color != NO_COLOR) {
			mPaint.setColor(color);
			canvas.drawCircle(x, y, mThumbRadius, mPaint);
		} else {
			Drawable image = pressed ? mThumbImagePressed : mThumbImageNormal;
			image.setBounds((int)(x - mThumbRadius), (int)(y - mThumbRadius),
					(int)(x + mThumbRadius), (int)(y + mThumbRadius));
			image.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// Returning false lets a disabled bar pass touches on.
			return false;
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Thumbs at 100 and 300 with a touch at 180 give 80 against 120, so the left thumb is
			// taken. On a tie at the last tick the right thumb could not move at all, since its
			// index is clamped to at least the left one, so the left thumb is taken instead.
			float toLeft = Math.abs(x - mLeftX);
			float toRight = Math.abs(x - mRightX);
			// Thumbs on one tick: the right one moves unless it is at the last tick.
			if (toLeft < toRight || (toLeft == toRight && mRightIndex == mTickCount - 1)) {
				mLeftPressed = true;
			} else {
				mRightPressed = true;
			}
			// This stops a parent such as a scrolling container from taking over the drag until up
			// or cancel.
			getParent().requestDisallowInterceptTouchEvent(true);
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			moveThumb(x);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel still applies the last x, and so can still change an index before the
			// thumbs settle.
			moveThumb(x);
			mLeftPressed = false;
			mRightPressed = false;
			// Released thumbs settle on their ticks.
			mLeftX = getTickX(mLeftIndex);
			mRightX = getTickX(mRightIndex);
			getParent().requestDisallowInterceptTouchEvent(false);
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * Say the bar spans 20..220 with 5 ticks, 50 px apart. A finger at 96 gives (96-20)/50 = 1.52,
	 * which rounds to index 2. With smooth movement the thumb is drawn at 96, and otherwise at
	 * tick 2's x, 120. The listener fires only when the index changes, not on every pixel.
	 */
	private void moveThumb(float x) {
		int index = getNearestIndex(x);
		if (mLeftPressed) {
			index = Math.min(index, mRightIndex);
			// The left x is kept between the bar start and the right thumb's x, so the thumbs
			// never cross on screen.
			mLeftX = mMoveSmooth ? Math.max(getBarLeft(), Math.min(x, mRightX)) : getTickX(index);
			if (index != mLeftIndex) {
				mLeftIndex = index;
				notifyIndexChange();
			}
		} else if (mRightPressed) {
			index = Math.max(index, mLeftIndex);
			// The mirror of the left case: the index is at least mLeftIndex, and x lies between
			// the left thumb and the bar end.
			mRightX = mMoveSmooth ? Math.min(getBarRight(), Math.max(x, mLeftX)) : getTickX(index);
			if (index != mRightIndex) {
				mRightIndex = index;
				notifyIndexChange();
			}
		}
		invalidate();
	}

	private void notifyIndexChange() {
		if (mListener != null) {
			mListener.onIndexChangeListener(this, mLeftIndex, mRightIndex);
		}
	}

	private float getBarLeft() {
		// The bar is inset by the thumb radius so thumbs at the end ticks stay inside the padding.
		return getPaddingLeft() + mThumbRadius;
	}

	private float getBarRight() {
		return getWidth() - getPaddingRight() - mThumbRadius;
	}

	private float getTickX(int index) {
		// With the bar at 20..220 and 5 ticks, index 3 gives 20 + 200·3/4 = 170.
		return getBarLeft() + (getBarRight() - getBarLeft()) * index / (mTickCount - 1);
	}

	private int getNearestIndex(float x) {
		float tickSpace = (getBarRight() - getBarLeft()) / (mTickCount - 1);
		int index = Math.round((x - getBarLeft()) / tickSpace);
		// A finger beyond either end of the bar is clamped to the first or last tick.
		return Math.max(0, Math.min(mTickCount - 1, index));
	}
}
