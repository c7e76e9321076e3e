/**
 * This interface is used to notify listeners when the images have
 * been updated.
 */
public interface ImageUpdateListener {
    /**
     * Takes no arguments, so listeners must query the updated images themselves.
     */
    public void imagesUpdated();
}
