/**
 * Declares one callback through which implementers receive a SelectionEvent describing a performed
 * selection.
 */
public interface SelectionListener {
    public void selectionPerformed(SelectionEvent e);
}
