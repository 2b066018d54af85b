/*
 * Keeps a plain-text debug log named ab_test.log in the app's internal files directory, with
 * operations to append lines, read them back as a list and delete the file. The generic helpers
 * below write line lists with CRLF separators, read files line by line, delete files or directory
 * trees, and create parent directories. I/O failures from writing, reading and closing are wrapped
 * in RuntimeException, so callers get unchecked exceptions.
 */
package com.cysanix.abtest.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PlabLogRepository {
    private static final String TAG = PlabLogRepository.class.getSimpleName();

    private static String getLogFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/ab_test.log";
    }

    /**
     * Opens in append mode, so each batch is added after earlier ones.
     */
    public static void writeLogs(Context context, List<String> logList) {
        writeFile(getLogFilePath(context), logList, true);
    }

    public static ArrayList<String> readLog(Context context) {
        return readFileToList(getLogFilePath(context), "UTF-8");
    }

    public static void emptyLog(Context context) {
        String logFilePath = getLogFilePath(context);
        deleteFile(logFilePath);
    }

    /**
     * Lines are joined with CRLF and a final CRLF is written, so the next append starts on a new
     * line. For example, ["a","b"] writes "a\r\nb\r\n". A null or empty list writes nothing and
     * returns false. Parent directories are created first.
     */
    public static boolean writeFile(String path, List<String> strList, boolean append) {
        boolean result = false;

        if(strList != null && strList.size() > 0) {
            FileWriter fw = null;
            try {
                makeDirs(path);

                fw = new FileWriter(path, append);
                int cnt = 0;
                for(String str : strList) {
                    if(cnt++ > 0) {
                        fw.write("\r\n");
                    }
                    fw.write(str);
                }
                fw.write("\r\n");

                result = true;
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            } finally {
                close(fw);
            }
        }
        return result;
    }


    private static ArrayList<String> readFileToList(String fileFullPath, String encoding) {
        File file = new File(fileFullPath);
        ArrayList<String> fileContent = new ArrayList<String>();
        // A missing path, or one that is not a regular file, yields an empty list instead of an
        // exception; readLine drops the CRLF terminators.
        if(file == null || !file.isFile()) {
            return new ArrayList<String>();
        }
        BufferedReader br = null;

        try {
            InputStreamReader risr = new InputStreamReader(new FileInputStream(file), encoding);
            br = new BufferedReader(risr);

            String str = null;

            while ((str = br.readLine()) != null) {
                fileContent.add(str);
            }
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            close(br);
        }
        return fileContent;
    }

    /**
     * Deletes a single file, or a directory and everything under it depth-first. An empty path or
     * one that does not exist counts as success. The result reflects only whether the top-level
     * entry was removed.
     */
    private static boolean deleteFile(String strFolderPath) {

        if (TextUtils.isEmpty(strFolderPath)) return true;

        File folder = new File(strFolderPath);
        if (!folder.exists()) return true;

        boolean result = false;

        if (folder.isFile()) result = folder.delete();
        else if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File f : files) {
                if (f.isFile()) f.delete();
                else if (f.isDirectory())
                    deleteFile(f.getAbsolutePath());
            }
            // A directory can only be removed once its children are gone, so this comes after the
            // loop.
            result = folder.delete();
        } else {
            return false;
        }
        return result;
    }

    /**
     * Returns true if the parent directory already exists or was created. It returns false when
     * the path has no separator, because there is then no folder to make.
     */
    private static boolean makeDirs(String targetPath) {
        boolean result = false;

        String directoryPath = getFolderName(targetPath);

        if (TextUtils.isEmpty(directoryPath)) {
            result = false;
        } else {
            File target = new File(directoryPath);
            if (target.exists() && target.isDirectory()) {
                result = true;
            } else {
                result = target.mkdirs();
            }
        }

        return result;
    }

    /**
     * Takes everything before the last separator; "/data/x/ab_test.log" gives "/data/x" and
     * "file.log" gives "".
     */
    private static String getFolderName(String filePath) {
        String fileName = filePath;
        if (!TextUtils.isEmpty(filePath)) {
            int filePosi = filePath.lastIndexOf(File.separator);
            fileName = (filePosi == -1) ? "" : filePath.substring(0, filePosi);
        }

        return fileName;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                throw new RuntimeException("IOException occurred. ", e);
            }
        }
    }
}
