import java.util.EventObject;

/**
 * The event handed to SelectionListeners when a selection has been performed.
 */
public class SelectionEvent extends EventObject {
    public SelectionEvent(Object source) {
        super(source);
    }
}
