// Replacement for the APK expansion zip library, which no registry serves: finds the app's
// expansion files (main.<version>.<package>.obb, patch.<version>.<package>.obb) in its obb folder,
// Android/obb/<package> on the external storage.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
    /**
     * Opens the main and patch expansion files that exist, or returns null when there are none.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        List<File> files = new ArrayList<File>();
        if (mainVersion > 0) {
            files.add(new File(obbDir, "main." + mainVersion + "." + context.getPackageName() + ".obb"));
        }
        if (patchVersion > 0) {
            files.add(new File(obbDir, "patch." + patchVersion + "." + context.getPackageName() + ".obb"));
        }
        List<File> existing = new ArrayList<File>();
        for (File file : files) {
            if (file.isFile()) {
                existing.add(file);
            }
        }
        return existing.isEmpty() ? null : new ZipResourceFile(existing);
    }
}
