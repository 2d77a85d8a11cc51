package hd.telescope.zoom.photoandvideo;

/**
 * Attribute ids of the app's styleable.
 */
public final class ResourceIds
{
    /**
     * The order sets each attribute's index in an obtained TypedArray, so readers must use the
     * same order.
     */
    public static final int[] attributeIds = { 
				R.attr.isAdVisible, 
				R.attr.isWaterMarkVisible };
}
