/**
 * This interface is used to notify listeners when the
 * bounding box of the object has changed.
 *
 */
public interface BoundingBoxUpdateListener {
    /**
     * Takes no arguments, so listeners must fetch the new box themselves.
     */
    public void boundingBoxUpdated();
}
