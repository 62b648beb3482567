package com.selvato.sortableview;

/**
 * Default DragListener. Every source it is given is returned unchanged, so onStopDrag receives the
 * position where the drag began.
 */
public class SimpleDragListener implements DragListener {

	@Override
	public int onStartDrag(int source) {
		return source;
	}

	@Override
	public int onDuringDrag(int source, int target) {
		return source;
	}

	@Override
	public boolean onStopDrag(int source, int target) {
		return true;
	}
}
