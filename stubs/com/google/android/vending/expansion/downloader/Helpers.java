package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/*
 * Stand-in for the expansion downloader library's Helpers (not served by the registries here):
 * only the calls that GF2Activity makes, in the real names. Expansion files live in the app's OBB
 * folder.
 */
public class Helpers {
    public static String getSaveFilePath(Context context) {
        return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + context.getPackageName();
    }

    public static String generateSaveFileName(Context context, String fileName) {
        return getSaveFilePath(context) + File.separator + fileName;
    }
}
