package com.selvato.sortableview;

/**
 * Positions are adapter indices. Each returned source is stored by the view and passed back as
 * source on the next call.
 */
public interface DragListener {

	/**
	 * 
	 * @param source source position of the view being dragged
	 * @return new source position (can be different) 
	 */
	int onStartDrag(int source);
	
	/**
	 * 
	 * @param source position that has been dragged from
	 * @param target position that has been dragged to
	 * @return new source position (can be different) 
	 */
	int onDuringDrag(int source, int target);
	
	/**
	 * Called when the drag was stopped and the item was moved to the new target position
	 * 
	 * @param source position that has been dragged from
	 * @param target position that has been dragged to
	 * @return true if the drag was stopped successfully, false otherwise 
	 */
	boolean onStopDrag(int source, int target);

}
