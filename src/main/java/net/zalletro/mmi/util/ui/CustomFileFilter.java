package net.zalletro.mmi.util.ui;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for file dialogs: accepts folders and the files with one of the added extensions.
 */
public class CustomFileFilter extends FileFilter {

    /**
     * The accepted extensions (lower case, without dot).
     */
    protected Vector<String> extensions = new Vector<String>();

    /**
     * Adds an accepted extension.
     *
     * @param extension The extension without dot, e.g. "sim".
     */
    public void addExtension(String extension) {
        extensions.add(extension.toLowerCase());
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        int dotIndex = name.lastIndexOf('.');
        return dotIndex > 0 && extensions.contains(name.substring(dotIndex + 1).toLowerCase());
    }

    @Override
    public String getDescription() {
        StringBuilder description = new StringBuilder("Files (");
        for (int i = 0; i < extensions.size(); i++) {
            if (i > 0) {
                description.append(", ");
            }
            description.append("*.").append(extensions.get(i));
        }
        return description.append(")").toString();
    }
}
