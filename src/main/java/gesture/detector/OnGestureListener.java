package gesture.detector;

/**
 * These are callbacks from a GestureDetector2. BaseGestureDetector and MultiPointerGestureDetector
 * never call onScale; only onDrag and onFling come from them.
 */
public interface OnGestureListener {
	
	/**
	 * Notifies listeners that a fling has occurred.
	 * 
	 * @param startX
	 *            X position of the touch where the fling was released
	 * @param startY
	 *            Y position of the touch where the fling was released
	 * @param velocityX
	 *            The negated velocity in pixels per second along the x axis
	 * @param velocityY
	 *            The negated velocity in pixels per second along the y axis.
	 */
	void onFling(float startX, float startY, float velocityX, float velocityY);

	/**
	 * Notifies listeners that a drag has occurred. This is categorised as the
	 * user dragging his finger across the screen
	 * 
	 * @param dx
	 *            The amount that this drag has moved along the x axis
	 * @param dy
	 *            The amount that this drag has moved along the y axis
	 */
	void onDrag(float dx, float dy);

	/**
	 * Notifies listeners that a scale event has occurred.
	 */
	void onScale(float scaleFactor, float focusX, float focusY);

}
