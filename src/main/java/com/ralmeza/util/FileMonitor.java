/*
 * Reports whether a file's modification time differs from the last one seen, storing the new time
 * whenever it does.
 */
package com.ralmeza.util;

import java.io.File;

/**
 * checks for changes in a file
 */
public class FileMonitor {
    private File file;
    private long lastModified;

    public FileMonitor(String path) {
        this.file = new File(path);
        // File.lastModified gives 0 for a missing file, so creating or deleting it also counts as
        // a change.
        this.lastModified = file.lastModified();
    }

    public boolean hasChanged() {
        long newLastModified = this.file.lastModified();
        if (lastModified != newLastModified) {
            lastModified = newLastModified;
            return true;
        }
        return false;
    }
}
