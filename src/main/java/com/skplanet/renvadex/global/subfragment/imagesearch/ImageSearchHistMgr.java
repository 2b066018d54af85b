/*
 * Keeps an image-search history on disk as one JSON metadata file per shot in a cache
 * subdirectory, next to a second cache subdirectory that holds the shot and crop images. Callers
 * build image paths with getImgPath and getCropImgPath, then record a shot with saveMetaData.
 * loadMetaData and deleteMetaData run background tasks and report back through the registered
 * ActionListener on the main thread. One shared isRunning flag lets only one load or delete task
 * run at a time, and a request made while one is running is dropped with no callback.
 */
package com.skplanet.renvadex.global.subfragment.imagesearch;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.util.FileUtil;
import skt.tmall.mobile.util.Trace;

/**
 * Both directories are resolved once in the constructor, and every other method builds its paths
 * from them.
 */
public class ImageSearchHistMgr {
    private final String LOG_TAG = "11st-ImageSearchHistMgr";

    /**
     * Receives the results of the background tasks and the unmounted-storage notice; when it is
     * null, results are simply not reported.
     */
    private ActionListener listener;
    private Context context;
    /**
     * Set when a task is started and cleared in that task's onPostExecute; it covers load and
     * delete together.
     */
    private boolean isRunning = false;

    private String baseMetaDataDir = null;
    private String baseShotImgDir = null;

    public ImageSearchHistMgr(Context context) {
        this.context = context;

        // mkdir creates only the last path element, so each directory is made directly under the
        // app cache dir; if the constructor throws, both base paths can stay null.
        try {
            baseMetaDataDir = context.getCacheDir() + File.separator + "11st-ImageSearch";
            File graphFile = new File(baseMetaDataDir);
            if (!graphFile.exists()) {
                graphFile.mkdir();
            }

            baseShotImgDir = context.getCacheDir() + File.separator + "11st-ImageSearch-Img";
            graphFile = new File(baseShotImgDir);
            if (!graphFile.exists()) {
                graphFile.mkdir();
            }
        } catch (Exception e) {
            Trace.e(LOG_TAG, e);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * True when the metadata directory holds at least one entry of any kind; it does not check
     * that matching images exist.
     */
    public boolean existMetaData() {
        boolean result = false;

        try {
            File graphFile = new File(baseMetaDataDir);
            if (graphFile.isDirectory()) {
                File[] backupFiles = graphFile.listFiles();
                if (backupFiles != null && backupFiles.length > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            Trace.e(LOG_TAG, e);
        }

        return result;
    }

    /**
     * When storage is not mounted, onUnmount is called instead; when a task is already running,
     * nothing happens and no callback follows.
     */
    public void loadMetaData() {
        try {
            if(ImageSearchUtils.isMounted()) {
                if (!isRunning) {
                    isRunning = true;
                    new LoadMetaDataTask().execute();
                }
            } else {
                if(listener != null) {
                    listener.onUnmount();
                }
            }
        } catch (Exception e) {
            Trace.e(LOG_TAG, e);
        }
    }

    /**
     * Deletes every file in both directories and reports through onAllDeleted.
     */
    public void deleteMetaData() {
        try {
            if(ImageSearchUtils.isMounted()) {
                if (!isRunning) {
                    isRunning = true;
                    new DeleteMetaDataTask().execute();
                }
            } else {
                if(listener != null) {
                    listener.onUnmount();
                }
            }
        } catch (Exception e) {
            Trace.e(LOG_TAG, e);
        }
    }

    /**
     * Deletes only the history entries whose appImgPath is in delList and reports through
     * onSelectDeleted; mHistoryItem is normally the array that onData delivered.
     */
    public void deleteMetaData(JSONArray mHistoryItem, Set<String> delList) {
        try {
            if(ImageSearchUtils.isMounted()) {
                if (!isRunning) {
                    isRunning = true;
                    new DeleteMetaDataTask(mHistoryItem, delList).execute();
                }
            } else {
                if(listener != null) {
                    listener.onUnmount();
                }
            }
        } catch (Exception e) {
            Trace.e(LOG_TAG, e);
        }
    }
    /**
     * For timestamp "123" this gives "<cache>/11st-ImageSearch-Img/imagesearch_123.jpg"; the load
     * task later looks for an image with this exact base name.
     */
    public String getImgPath(String strCurTimeStamp) {
        String imgPath = null;

        try {
            if (context != null) {
                imgPath = baseShotImgDir + File.separator + "imagesearch" + "_" + strCurTimeStamp + ".jpg";
            }
        } catch (Exception e) {
            Trace.e(LOG_TAG, e);
        }

        return imgPath;
    }
    /**
     * Same directory and timestamp as getImgPath but with a "crop_" prefix, so selective delete,
     * which matches on the contained base name, removes the crop along with the shot.
     */
    public String getCropImgPath(String strCurTimeStamp) {
        String imgPath = null;

        try {
            if (context != null) {
                imgPath = baseShotImgDir + File.separator + "crop_imagesearch" + "_" + strCurTimeStamp + ".jpg";
            }
        } catch (Exception e) {
            Trace.e(LOG_TAG, e);
        }

        return imgPath;
    }

    /**
     * Returns the saved JSON record, or null when validation, the existence check or the write
     * fails. imgPath must be non-empty but is not stored in the record.
     */
    public JSONObject saveMetaData(ImageSearchData data) {
        JSONObject result = new JSONObject();

        try {
            if (data == null) {
                Trace.d(LOG_TAG, "Save history failed - Param ImageSearchData is null");
                return null;
            } else if (data.imgPath == null || data.imgPath.length() == 0) {
                Trace.d(LOG_TAG, "Save history failed - imgPath is null");
                return null;
            } else if (data.appImgPath == null || data.appImgPath.length() == 0) {
                Trace.d(LOG_TAG, "Save history failed - appImgPath is null");
                return null;
            } else if (data.appCropImgPath == null || data.appCropImgPath.length() == 0) {
                Trace.d(LOG_TAG, "Save history failed - appCropImgPath is null");
                return null;
            } else if (data.category == null || data.category.length() == 0) {
                Trace.d(LOG_TAG, "Save category failed - category is null");
                return null;
            } else if (data.width <= 0 || data.height <= 0) {
                Trace.d(LOG_TAG, "Save width, height failed");
                return null;
            }

            // The image at appImgPath must already be on disk, because its base name keys the
            // metadata file.
            File file = new File(data.appImgPath);
            if (!file.isFile() || !file.exists()) {
                Trace.d(LOG_TAG, "Save history failed - appImgPath file not found path=" + data.appImgPath);
                return null;
            }

            if (data.category == null || data.category.length() == 0) {
                Trace.d(LOG_TAG, "Save category failed - category is null");
                return null;
            }

            result.put("appImgPath", data.appImgPath);
            result.put("appCropImgPath", data.appCropImgPath);
            result.put("category", data.category);
            result.put("left", data.left);
            result.put("top", data.top);
            result.put("width", data.width);
            result.put("height", data.height);

            // For appImgPath ".../imagesearch_123.jpg" the record goes to
            // "<cache>/11st-ImageSearch/imagesearch_123.meta", which pairs it with the image the
            // load task checks for.
            String path = baseMetaDataDir + File.separator + getFileName(file) + ".meta";

            String saveData = result.toString();

            FileUtil.createDirectories(baseMetaDataDir);
            File graphFile = new File(baseMetaDataDir);
            if (!graphFile.exists() || !graphFile.isDirectory()) {
                graphFile.mkdir();
            }

            File saveFile = new File(path);
            // A record for the same image is replaced rather than kept twice.
            if (saveFile.exists()) {
                saveFile.delete();
            }

            if (!FileUtil.saveData(saveData, "utf-8", path)) {
                Trace.e(LOG_TAG, "Save history failed - Can't write path=" + path + ", data=" + saveData);
                result = null;
            }

            return result;
        } catch (Exception e) {
            Trace.e(LOG_TAG, e);
        }

        return null;
    }

    /**
     * Strips everything from the last dot; a name with no dot makes substring(0, -1) throw, and
     * callers catch that as a general exception.
     */
    private String getFileName(File file) {
        return file.getName().substring(0, file.getName().lastIndexOf('.'));
    }


    // 파일 수정 시간 내림차순 정렬을 위한 Comparator
    private class LastModifiedFileComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // Only the sign of the difference is used, which avoids truncating a long to int. A
            // newer f1 gives d > 0 and returns -1, so newer files sort first.
            long d = f1.lastModified() - f2.lastModified();
            if (d < 0) {
                return 1;
            } else if (d > 0) {
                return -1;
            }
            return 0;
        }
    }


    /**
     * 메타 데이터 삭제
     *
     */
    private class DeleteMetaDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * historyItem and delLists are both non-null only when built by the two-argument
         * constructor, and that choice decides selective versus full delete in both doInBackground
         * and onPostExecute.
         */
        private JSONArray historyItem = null;
        private Set<String> delLists = null;

        public DeleteMetaDataTask() {

        }

        public DeleteMetaDataTask(JSONArray historyItem, Set<String> delList) {
            this.historyItem = historyItem;
            this.delLists = delList;
        }

        /**
         * Deletes the plain files in the array and leaves subdirectories alone; each failure is
         * logged and the loop goes on.
         */
        private void doDeleteFiles(File[] files) {
            if (files != null && files.length > 0) {
                for (File f : files) {
                    try {
                        if (!f.isDirectory()) {
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    } catch (Exception e) {
                        Trace.e(LOG_TAG, e);
                    }
                }
            }
        }

        /**
         * Matches by substring, so a base name of "imagesearch_123" also matches
         * "crop_imagesearch_123.jpg" and "imagesearch_123.meta".
         */
        private void doDeleteFiles(File[] files, String fileName) {
            if (files != null && files.length > 0) {
                for (File f : files) {
                    try {
                        if (!f.isDirectory()) {
                            if (f.getName().contains(fileName) && f.exists()) {
                                f.delete();
                            }
                        }
                    } catch (Exception e) {
                        Trace.e(LOG_TAG, e);
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (historyItem != null && delLists != null) {
                    // Each history item is compared against every delList entry. An exception
                    // here, such as a null item, is caught by the outer handler and ends the rest
                    // of the pass.
                    for (int i = 0; i < historyItem.length(); i++) {
                        JSONObject itemObj = historyItem.optJSONObject(i);
                        for (String str : delLists) {
                            if (str.equals(itemObj.optString("appImgPath"))) {
                                String fullName = itemObj.optString("appImgPath");
                                // For "/a/b/imagesearch_123.jpg" the slash cut gives
                                // "imagesearch_123.jpg" and the dot cut gives "imagesearch_123",
                                // the key shared by the metadata file, the image and the crop.
                                String fileName = fullName.substring(fullName.lastIndexOf('/') + 1);
                                fileName = fileName.substring(0, fileName.lastIndexOf('.'));

                                // The metadata directory and the image directory are each listed
                                // again for every matched item.
                                File graphFile = new File(baseMetaDataDir);
                                if (graphFile.isDirectory()) {
                                    File[] backupFiles = graphFile.listFiles();
                                    doDeleteFiles(backupFiles, fileName);
                                }

                                graphFile = new File(baseShotImgDir);
                                if (graphFile.isDirectory()) {
                                    File[] backupFiles = graphFile.listFiles();
                                    doDeleteFiles(backupFiles, fileName);
                                }

                            }

                        }
                    }
                } else {
                    File graphFile = new File(baseMetaDataDir);
                    if (graphFile.isDirectory()) {
                        File[] backupFiles = graphFile.listFiles();
                        doDeleteFiles(backupFiles);
                    }

                    graphFile = new File(baseShotImgDir);
                    if (graphFile.isDirectory()) {
                        File[] backupFiles = graphFile.listFiles();
                        doDeleteFiles(backupFiles);
                    }

                }
            } catch (Exception e) {
                Trace.e(LOG_TAG, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // The callback follows which constructor was used, not how many files were
                // actually removed.
                if (historyItem != null && delLists != null) {
                    if (listener != null) {
                        listener.onSelectDeleted();
                    }
                } else {
                    if (listener != null) {
                        listener.onAllDeleted();
                    }
                }

                // Cleared only after the callback returns, so a new task cannot start inside the
                // callback.
                isRunning = false;
            } catch (Exception e) {
                Trace.e(LOG_TAG, e);
            }
        }
    }


    /**
	 * 메타 데이터 로드
	 */
	private class LoadMetaDataTask extends AsyncTask<Void, Void, Void> {

	    /**
	     * Stays null if the directory is missing or the listing fails before it is assigned.
	     * Otherwise it holds one JSON object per usable record, newest first.
	     */
	    private JSONArray data = null;

		@Override
		protected Void doInBackground(Void... param) {
		    try {
                File graphFile = new File(baseMetaDataDir);
                if (graphFile.isDirectory() && graphFile.exists()) {
                    File[] backupFiles = graphFile.listFiles();
                    // The newest-first order here is the order in which records reach onData.
                    Arrays.sort(backupFiles, new LastModifiedFileComparator());

                    data = new JSONArray();

                    if (backupFiles != null && backupFiles.length > 0) {
                        for (int i = 0; i < backupFiles.length; i++) {
                            File mFile = backupFiles[i];
                            // A record is kept only when "<image dir>/<base>.jpg" exists, so
                            // metadata whose image is gone is skipped silently rather than
                            // deleted.
                            if (mFile != null && mFile.exists() && mFile.isFile()) {
                                // 원본 이미지 파일이 있는지 검색
                                String imgPath = baseShotImgDir + File.separator + getFileName(mFile) + ".jpg";
                                File iFile = new File(imgPath);
                                if (iFile.exists() && iFile.isFile()) {
                                    // Empty or unparsable content drops only that one record,
                                    // because the JSONException is caught per file.
                                    String content = FileUtil.getData(mFile.getAbsolutePath(), "utf-8");
                                    // JSON 포멧으로 변환 후 데이터 셋에 추가
                                    if (content != null && content.length() > 0) {
                                        try {
                                            JSONObject obj = new JSONObject(content);
                                            data.put(obj);
                                        } catch (JSONException e) {
                                            Trace.e(LOG_TAG, e);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Trace.d(LOG_TAG, "ImageSearch Not found history file");
                    }
                } else {
                    Trace.d(LOG_TAG, "ImageSearch Not found history directory");
                }
            } catch (Exception e) {
                Trace.e(LOG_TAG, e);
            }

		    return null;
		}

		/**
		 * Runs on the main thread after doInBackground, so the listener can touch UI; it may get
		 * null as well as an empty array.
		 */
		@Override
		protected void onPostExecute(Void res) {
			super.onPostExecute(res);

			if(listener != null) {
				listener.onData(data);
			}
			isRunning = false;
		}
	}

    /**
     * All four callbacks are made on the main thread, from onPostExecute or from the calling
     * thread when storage is unmounted.
     */
    public interface ActionListener {
        /**
         * Receives the loaded records newest first, or null when no history directory could be
         * read.
         */
        public void onData(JSONArray data);
        /**
         * Called when storage is not mounted, in place of starting any task.
         */
        public void onUnmount();
        /**
         * Called after a delete started with a history array and a delete list.
         */
        public void onSelectDeleted();
        /**
         * Called after a delete that cleared both directories.
         */
        public void onAllDeleted();
    }
}
