package com.selvato.sortableview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

/**
 * Drag-and-drop reordering for a GridView backed by an ArrayAdapter. The dragged cell is drawn
 * into a bitmap. That bitmap is shown in a separate window that follows the finger, while the
 * adapter is reordered live.
 */
public class SortableGridView extends GridView {
	
	/** estimated status bar height in dp */
	private static final int STATUS_BAR_HEIGHT = 30; 	
	
	private static final int SCROLL_SPEED_SLOW = 8;		// scroll speed in dp/move
	private static final int SCROLL_SPEED_FAST = 25;	// scroll speed in dp/move

	private ArrayAdapter<Object> mAdapter = null;

	private boolean mDragging = false;
	private DragListener mDragListener = new SimpleDragListener();
	
	private int mBitmapBackgroundColor = Color.argb(128, 255, 255, 255);
	
	private Bitmap mDragBitmap = null;
	private ImageView mDragImageView = null;
	private WindowManager.LayoutParams mLayoutParams = null;

	private int touchedX = -1;
	private int touchedY = -1;
	private int touchedRawX = -1;
	private int touchedRawY = -1;
	
	private int mPositionFrom = -1;
	private int mPositionPrev = -1;


	public SortableGridView(Context context) {
		super(context);
	}
	
	public SortableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SortableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDragListener(DragListener dragListener) {
		mDragListener = dragListener;
	}
	
		
	@Override
	public void setBackgroundColor(int color) {
		mBitmapBackgroundColor = color;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{			
		// While a drag is active, move and up events are consumed here and not passed to GridView,
		// so the grid does not also scroll or click.
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchedX = (int) motionEvent.getX();
			touchedY = (int) motionEvent.getY();
			touchedRawX = (int) motionEvent.getRawX();
			touchedRawY = (int) motionEvent.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (duringDrag((int) motionEvent.getX(), (int) motionEvent.getY(), (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
				return true;
			} else {
				break;
			}
		// Ends the drag without a final drop and without onStopDrag. Reorders already made during
		// the move stay in the adapter.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			if (stopDrag((int) motionEvent.getX(), (int) motionEvent.getY(), false)) {
				return true;
			} else {
				break;
			}
		case MotionEvent.ACTION_UP:
			if (stopDrag((int) motionEvent.getX(), (int) motionEvent.getY(), true)) {
				return true;
			} else {
				break;
			}
		default:
			break;
		}
		return super.onTouchEvent(motionEvent);
	}


    /**
     * Public method for setting this GridView into DragAndDrop mode
     * @return true for success, false otherwise
     */
	public boolean startDrag() {
		// Uses the coordinates recorded on the last ACTION_DOWN, so call this while that touch is
		// still down.
		mPositionFrom = pointToPosition(touchedX, touchedY);
		// mPositionPrev tracks the dragged item's current adapter index. mPositionFrom holds
		// whatever the listener returns and is only passed back to it.
		mPositionPrev = mPositionFrom;
		if (mPositionFrom < 0) {
			return false;
		}
		mDragging = true;
		
		View view = getChildByIndex(mPositionFrom);
		Canvas canvas = new Canvas();
		WindowManager windowManager = getWindowManager();
		
		mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(mDragBitmap);
		view.draw(canvas);
		
	    // Removes an overlay left from an earlier drag so only one is attached at a time.
	    if (mDragImageView != null) {
	    	windowManager.removeView(mDragImageView);
	    }

	    if (mLayoutParams == null) {
	        initLayoutParams();
	    }
	    
	    mDragImageView = new ImageView(getContext());
		mDragImageView.setBackgroundColor(mBitmapBackgroundColor);
		mDragImageView.setImageBitmap(mDragBitmap);
		windowManager.addView(mDragImageView, mLayoutParams);

		view.setVisibility(View.INVISIBLE);
		
	    if (mDragListener != null) {
	    	mPositionFrom = mDragListener.onStartDrag(mPositionFrom);
	    }

	    // Places the overlay under the finger at once instead of waiting for the first move.
	    return duringDrag(touchedX, touchedY, touchedRawX, touchedRawY);
	}
	
	/**
	 * Drag an item from the GridView
	 * 
	 * @param x x position inside the GridView
	 * @param y y position inside the GridView
	 * @param rawx x position relative to the whole screen
	 * @param rawy y position relative to the whole screen
	 * @return true for success, false otherwise
	 */
	private boolean duringDrag(int x, int y, int rawx, int rawy) {
		if (!mDragging || mDragImageView == null) {
			return false;
		}
		
		int speed = 0;

	      final int width = this.getWidth();
	      final int height = this.getHeight();
	      final int midX = width/2;
	      final int midY = height/2;
	      
	      // Edge zones, e.g. height 900: slow within 225 px of the top or bottom, fast within 100
	      // px.
	      final int slowUpBoundary = height/4;
	      final int slowDownBoundary = height - slowUpBoundary;
	      final int fastUpBoundary = height/9;
	      final int fastDownBoundary = height - fastUpBoundary;

	      if (y < slowUpBoundary) {
	    	  if (y < fastUpBoundary) {
	    		  speed = -SCROLL_SPEED_FAST;
	    	  } else {
	    		  speed = -SCROLL_SPEED_SLOW;
	    	  }
	      } else if (y > slowDownBoundary) {
	    	  if (y > fastDownBoundary) {
	    		  speed = SCROLL_SPEED_FAST;
	    	  } else {
	    		  speed = SCROLL_SPEED_SLOW;
	    	  }
	      }

	      if (speed != 0) {
	  	    int position = pointToPosition(midX, midY);
	  	    if (position == AdapterView.INVALID_POSITION) {
	  	    	position = pointToPosition(midX, midY);
	  	    }

	  	    // the grid does not scroll while dragging
	  	    getChildByIndex(position);
	      }
		

		if (mDragImageView.getHeight() < 0) {
			mDragImageView.setVisibility(View.INVISIBLE);
	    } else {
	    	mDragImageView.setVisibility(View.VISIBLE);
	    }
	    updateLayoutParams(rawx, rawy);
		getWindowManager().updateViewLayout(mDragImageView, mLayoutParams);

		
		// When the finger is over no cell, the item stays where it is.
		int nowPosition = (pointToPosition(x, y) < 0) ? mPositionPrev : pointToPosition(x, y);
		if (nowPosition != mPositionPrev) {
			Object item = mAdapter.getItem(mPositionPrev);

			View viewToShow = getChildByIndex(mPositionPrev);
			viewToShow.setVisibility(View.VISIBLE);
		
			// Remove then insert leaves the item at nowPosition: A B C D, moving B from 1 to 3,
			// gives A C D B. ArrayAdapter removes the first equal object, so items should be
			// distinct under equals.
			mAdapter.remove(item);
			
 			mAdapter.insert(item, nowPosition);

			final int i = nowPosition;
 			// Deferred to a later UI-thread message so the child at i shows the reordered data.
 			// The null check covers i being off screen.
 			getHandler().post(new Runnable() {
 	            @Override
 	            public void run() {
 	            	View viewToHide = getChildByIndex(i);
 	        		if (viewToHide != null) {
 	        			viewToHide.setVisibility(View.INVISIBLE);
 	            	}
 	        	}
 	        });
 			
			mPositionPrev = nowPosition;
		}

		if (mDragListener != null) {
			mPositionFrom = mDragListener.onDuringDrag(mPositionFrom, nowPosition);
		}
		return true;
	}
	
	/**
	 * Drop the item in place inside the GridView
	 * 
	 * @param x x position inside the GridView
	 * @param y y position inside the GridView
	 * @return true for success, false otherwise
	 */
	private boolean stopDrag(int x, int y, boolean drop) {
		if (mDragging) {
			// Makes the hidden cell visible again. Indices with no child throw and are skipped
			// by the catch.
			for (int i = 0; i < this.getCount(); i++) {
				try {
	    			this.getChildAt(i).setVisibility(View.VISIBLE);
				} catch (Exception e) {}
	    	}

			// Without a listener, or on a cancel, the final move and onStopDrag are skipped.
			if (drop && mDragListener != null) {
				int nowPosition = (pointToPosition(x, y) < 0) ? mPositionPrev : pointToPosition(x, y);

				Object item = mAdapter.getItem(mPositionPrev);
				mAdapter.remove(item);
	 			mAdapter.insert(item, nowPosition);

				mDragListener.onStopDrag(mPositionFrom, nowPosition);
			}

			mDragging = false;

			if (mDragImageView != null) {
				getWindowManager().removeView(mDragImageView);
				mDragImageView = null;
				mDragBitmap = null;
				// Returns true only when an overlay was shown, so the event is then consumed.
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Get a view in the GridView that corresponds to the item in the adapter
	 * 
	 * @param index the index of the item
	 * @return View
	 */
	private View getChildByIndex(int index) {
		// Maps an adapter position to a visible child, e.g. first visible 10 and index 12 gives
		// child 2. Returns null when the position is off screen.
		return getChildAt(index - this.getFirstVisiblePosition());

	}

	/**
	 * Get the window manager for this context
	 */
	protected WindowManager getWindowManager() {
	    return (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Initialise layout params for dragging
	 */
	protected void initLayoutParams() {
		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		mLayoutParams.height = LayoutParams.WRAP_CONTENT;
		mLayoutParams.width = LayoutParams.WRAP_CONTENT;
		// Not touchable, so touches keep reaching the grid rather than the overlay. No-limits lets
		// the overlay extend past the screen edges.
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
		        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.windowAnimations = 0;
		mLayoutParams.x = getLeft();
		mLayoutParams.y = getTop();
	}

	/**
	 * Update the position of the view while it is being dragged
	 * 
	 * @param containerX x position inside the enclosing container
	 * @param containerY y position inside the enclosing container
	 */
	protected void updateLayoutParams(int containerX, int containerY) {
		// Centers the image on the finger. Example: rawY 500, bitmap 120 high, density 2 gives y =
		// 500 - 60 - 60 = 380.
		mLayoutParams.x = containerX - mDragBitmap.getWidth() / 2;
		mLayoutParams.y = containerY - mDragBitmap.getHeight() / 2 - (int)(STATUS_BAR_HEIGHT * getContext().getResources().getDisplayMetrics().density);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Throws ClassCastException unless the adapter is an ArrayAdapter.
		this.mAdapter = (ArrayAdapter<Object>) adapter;
	}
	
}
