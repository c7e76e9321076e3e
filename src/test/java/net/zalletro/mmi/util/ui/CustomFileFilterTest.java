/*
 * Checks that CustomFileFilter accepts directories and names ending in ".sim", in any letter case.
 * Names where ".sim" is not last, the bare name "sim" and the name ".sim" alone are rejected. The
 * description reads "Files (*.sim)".
 */
package net.zalletro.mmi.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class CustomFileFilterTest {

    @Test
    public void acceptsFoldersAndTheAddedExtensionsOnly() {
        CustomFileFilter filter = new CustomFileFilter();
        filter.addExtension("sim");
        assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
        assertTrue(filter.accept(new File("keyboard.sim")));
        assertTrue(filter.accept(new File("KEYBOARD.SIM")));
        assertFalse(filter.accept(new File("keyboard.sim.txt")));
        assertFalse(filter.accept(new File("sim")));
        assertFalse(filter.accept(new File(".sim")));
        assertEquals("Files (*.sim)", filter.getDescription());
    }
}
