/*
 * Base mouse and key handler for PreviewPanel modes: each handler returns the state for the next
 * event, and these defaults return this, so the mode stays the same. Subclasses override the
 * events they need and call these methods for the return value.
 */
package net.zalletro.mmi.ui.preview;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class PreviewState {

    protected PreviewPanel panel = null;
    protected Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);
    protected Cursor oldCursor = null;
    protected String name = "N/A";


    public PreviewState(String name, PreviewPanel panel, Cursor cursor) {
        this.name = name;
        this.panel = panel;

        // A null cursor keeps the default cursor set by the field initializer.
        if (cursor != null) {
            this.cursor = cursor;
        }
    }


    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PreviewPanel getPanel() {
        return panel;
    }

    public void setPanel(PreviewPanel panel) {
        this.panel = panel;
    }


    public PreviewState keyPressed(KeyEvent e) {
        return this;
    }


    public PreviewState keyReleased(KeyEvent e) {
        return this;
    }


    public PreviewState keyTyped(KeyEvent e) {
        return this;
    }


    public PreviewState mouseClicked(MouseEvent e) {
        return this;
    }


    public PreviewState mouseDragged(MouseEvent e) {
        return this;
    }


    public PreviewState mouseEntered(MouseEvent e) {
        // The panel's cursor is saved on entry and restored on exit, so the state's cursor shows
        // only while the pointer is over the panel; exit changes nothing if entry was never seen.
        oldCursor = panel.getCursor();
        panel.setCursor(cursor);
        return this;
    }

    public PreviewState mouseExited(MouseEvent e) {
        if (oldCursor != null) {
            panel.setCursor(oldCursor);
        }

        return this;
    }

    public PreviewState mouseMoved(MouseEvent e) {
        return this;
    }


    public PreviewState mousePressed(MouseEvent e) {
        return this;
    }


    public PreviewState mouseReleased(MouseEvent e) {
        return this;
    }


    public PreviewState mouseWheelMoved(MouseWheelEvent e) {
        return this;
    }

}
