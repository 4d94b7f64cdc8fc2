// Replacement for the APK expansion zip library, which no registry serves: reads entries of the
// expansion files with java.util.zip. A later file (the patch) overrides an entry of an earlier one.
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final List<ZipFile> zipFiles = new ArrayList<ZipFile>();

    ZipResourceFile(List<File> files) throws IOException {
        for (File file : files) {
            zipFiles.add(new ZipFile(file));
        }
    }

    /**
     * The entry at path, or null when no expansion file holds it.
     */
    public InputStream getInputStream(String path) throws IOException {
        for (int i = zipFiles.size() - 1; i >= 0; i--) {
            ZipEntry entry = zipFiles.get(i).getEntry(path);
            if (entry != null) {
                return zipFiles.get(i).getInputStream(entry);
            }
        }
        return null;
    }
}
