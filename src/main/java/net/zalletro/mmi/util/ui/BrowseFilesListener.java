/*
 * Callback that BrowseFilesAction calls with the file approved in its chooser.
 */
package net.zalletro.mmi.util.ui;

import java.io.File;

/**
 * File listener interface.
 */
public interface BrowseFilesListener {
    public void receivedFile(File selectedFile);   
}
