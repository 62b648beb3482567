package com.selvato.everydayphotos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SectionableGridView extends GridView {

	/**
	 * Holds child indices relative to the first visible item, not adapter positions.
	 */
	ArrayList<Integer> mHeaderPositions = new ArrayList<Integer>();
	Rect mClipRect = new Rect();
	int mBefFirstPosition = 0;
	int mBefLastPosition = 0;
	int mColNum = 3;

	public SectionableGridView(Context context) {
		super(context);
	}

	public SectionableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int width = getWidth();
		
		int i, vi;
		int firstPosition = getFirstVisiblePosition();
		int lastPosition = getLastVisiblePosition();

		// -- create section (header) Positions --
		if ((firstPosition != mBefFirstPosition) ||
		    (lastPosition != mBefLastPosition) ||
		    (mHeaderPositions.size() == 0)){

    		// Headers are recomputed only when the visible range changes or the list is empty.
    		// setAdapter and a data change clear the list to force a rebuild.
    		mBefFirstPosition = firstPosition;
    		mBefLastPosition = lastPosition;
    		mHeaderPositions.clear();
    		// The laid-out count, which also covers AUTO_FIT and a count set during construction.
    		mColNum = getNumColumns();
    		
			vi = 0;
			// Steps a whole row at a time because a header, a String item, is expected only in a
			// row's first column.
			for(i = firstPosition; i <= lastPosition; i += mColNum){
				if ( getItemAtPosition(i) instanceof String ){
					mHeaderPositions.add(vi);
				}
				vi += mColNum;
			}
		}
       
    	for (i = 0; i < mHeaderPositions.size(); i++){
    		// -- get view and string of a section --
    		View v = getChildAt(mHeaderPositions.get(i));
    		// Converts the child index back to an adapter position.
    		String str = (String)getItemAtPosition(mHeaderPositions.get(i) + firstPosition);

    		// -- clip the area --
    		TextView txtSection = (TextView)v.findViewById(R.id.txtSection);
    		// Clips to the header row across the full width, so the label spans all columns and is
    		// drawn at the row's bottom.
    		mClipRect.left = paddingLeft;
    		mClipRect.right = width - paddingRight;
    		mClipRect.top = v.getTop();
    		mClipRect.bottom = v.getBottom();
		
    		canvas.save();

    		canvas.clipRect(mClipRect);
    		canvas.translate(paddingLeft, v.getTop() + v.getHeight() - txtSection.getHeight());

    		// layout and draw the section label at the bottom of the row
    		txtSection.layout(paddingLeft, 0, width - paddingRight, txtSection.getHeight());
    		txtSection.setText(str);
    		txtSection.draw(canvas);
        
    		canvas.restore();
    	}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		
		mHeaderPositions.clear();
	}

	@Override
	protected void handleDataChanged() {
		super.handleDataChanged();

		mHeaderPositions.clear();
	}

	@Override
	public void setNumColumns ( int numColumns ) {
	    super.setNumColumns(numColumns);

		// dispatchDraw steps through rows by the laid-out count, which it reads again itself.
		mColNum = numColumns;
	}

}
