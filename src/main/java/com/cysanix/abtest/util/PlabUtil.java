/*
 * Persists Java-serialized objects in the app's private files directory and reads them back.
 * Writing and reading resolve to the same directory, so a name saved by writeObjectToFile is found
 * by readFileToObject. Every failure is swallowed and routed through trace, which logs only in
 * debug mode, so callers see just false or null. Also supplies a character-sum hash, a manifest
 * meta-data lookup and a per-install identifier kept in shared preferences.
 */
package com.cysanix.abtest.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.cysanix.abtest.Plab;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * This class contains a set of utility methods that are used internally.
 */

public class PlabUtil {

    /* constants */
    @SuppressWarnings("unused")
    private static final Object TAG = PlabUtil.class.getSimpleName();

    /**
     * Write or save an object into persistent storage (file system)
     *
     * @return true if write is successful
     */
    public static boolean writeObjectToFile(Context context, Object obj, String filename) {
        boolean ret = false;

        // File
        FileOutputStream outputStream = null;
        ObjectOutputStream fileOut = null;

        try {
            // instantiate
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // MODE_PRIVATE replaces any existing file of this name; the buffer in between means
            // flush is needed before the bytes reach the file stream.
            fileOut = new ObjectOutputStream(new BufferedOutputStream(outputStream));

            // write
            fileOut.writeObject(obj);
            fileOut.flush();

            // Set only after flush has pushed the buffered bytes out; any exception before this
            // point leaves the result false.
            ret = true;

        } catch (Exception e) {
            PlabUtil.trace(e);
        } finally {
            // Closing the object stream also closes the buffered and file streams beneath it; each
            // close has its own catch so one failing close still lets the other run.
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    PlabUtil.trace(e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    PlabUtil.trace(e);
                }
            }
        }

        return ret;
    }

    /****
     * Read a file and get an object
     * @return an object. null if the file is not exist
     */
    public static Object readFileToObject(Context context, String filename) {
        Object ret = null;

        // File
        FileInputStream inputStream = null;
        ObjectInputStream fileIn = null;

        try {
            // Create a file reference if the file exist
            String absFileName = context.getFilesDir().getAbsolutePath() + "/" + filename;
            // getFilesDir is the directory openFileOutput writes into, so this path matches files
            // saved by writeObjectToFile.
            File file = new File(absFileName);

            // A missing file returns null without logging; the finally block still runs but finds
            // nothing to close.
            if (!file.exists()) {
                return null;
            }

            // instantiate
            inputStream = new FileInputStream(file);
            fileIn = new ObjectInputStream(new BufferedInputStream(inputStream));

            // read
            ret = fileIn.readObject();

        } catch (Exception e) {
            // Corrupt data, a class that cannot be resolved or an I/O error all end here, leaving
            // null, the same result as a missing file.
            PlabUtil.trace(e);
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    PlabUtil.trace(e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    PlabUtil.trace(e);
                }
            }
        }

        return ret;
    }

    /**
     * Simple hash function. It returns an integer between 0 and 100,000.
     */
    public static int getHash(String str) {
        // Sums each character code plus seven times its index; example: "ab" gives 97 + (98 + 7) =
        // 202, and 202 % 100000 = 202.
        int hash = 0;
        int strlen = str.length();
        for (int i = 0; i < strlen; i++) {
            hash += str.charAt(i) + (i * 7);
        }
        return hash % 100000;
    }

    /**
     * Internally used to read a meta-data from AndroidManifest.xml.
     *
     * @param context Android application context
     * @param name    name of a meta-data to retrieve
     */
    public static String getManifestMeta(Context context, String name) {
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; a missing key or a
            // non-string value also leaves the result null.
            Bundle bundle = info.metaData;
            if (bundle != null) {
                value = bundle.getString(name);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }


    public static void trace(Exception e) {
        // Logs with the stack trace under the ABTest tag only when Plab.DEBUG_MODE is set;
        // otherwise the exception is dropped.
        if (Plab.DEBUG_MODE) {
            Log.e("ABTest", "", e);
        }
    }

    // generate one when it uses

    private static class UUIDSingleton {
        /**
         * The holder class is initialized on first access to this field, so one random
         * 32-hex-character id with dashes removed is made per process, and only when needed.
         */
        private static final String uuid = UUID.randomUUID().toString().replace("-", "");
    }

    public static String getUUID(Context context) {
        SharedPreferences sPreferences = context.getSharedPreferences("com.cysanix.abtest.ABTEST_NAMESPACE", Context.MODE_PRIVATE);
        // The first call per install stores the process id; later calls return the stored one, so
        // the id stays the same across restarts even though the in-memory value is new each
        // process.
        if (!sPreferences.contains("com.cysanix.abtest.ABTEST_UUID")) {
            sPreferences.edit().putString("com.cysanix.abtest.ABTEST_UUID", UUIDSingleton.uuid).apply();
            return UUIDSingleton.uuid;
        } else {
            return sPreferences.getString("com.cysanix.abtest.ABTEST_UUID", UUIDSingleton.uuid);
        }
    }
}
