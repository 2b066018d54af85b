package skt.tmall.mobile.manager;

import android.content.Context;
import android.os.StatFs;
import android.webkit.WebStorage;

import java.io.File;

import skt.tmall.mobile.util.Trace;

/**
 * Grants the web view's databases and application cache their quota out of a share of the free
 * disk, and tells the browser when that share is used up so that it can clear the web storage.
 */
public class WebStorageSizeManager {

	/** The web storage may use at most this part of the disk that is free. */
	private static final long FREE_SPACE_RATIO = 4;
	/** A database that asks for more gets this much at a time. */
	private static final long QUOTA_INCREASE_STEP = 1024 * 1024;
	/** The browser is told of running out of space at most once in this time. */
	private static final long OUT_OF_SPACE_NOTIFICATION_INTERVAL = 5 * 60 * 1000;

	private final DiskInfo mDiskInfo;
	private final AppCacheInfo mAppCacheInfo;
	private long mLastOutOfSpaceNotificationTime = -1;

	public WebStorageSizeManager(Context context, DiskInfo diskInfo, AppCacheInfo appCacheInfo) {
		mDiskInfo = diskInfo;
		mAppCacheInfo = appCacheInfo;
	}

	/** The bytes the databases and the application cache may use together. */
	public long getGlobalLimit() {
		return Math.min(mDiskInfo.getFreeSpaceSizeBytes() / FREE_SPACE_RATIO, mDiskInfo.getTotalSizeBytes());
	}

	/**
	 * Raises the quota of the database when the limit leaves room for it; else keeps the quota and
	 * returns true (at most once an interval) so that the caller clears the web storage.
	 */
	public boolean onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		long remaining = getGlobalLimit() - totalUsedQuota - mAppCacheInfo.getAppCacheSizeBytes();
		if (remaining <= 0) {
			Trace.w("WebStorageSizeManager", "No room for database " + databaseIdentifier + " of " + url);
			quotaUpdater.updateQuota(currentQuota);
			return scheduleOutOfSpaceNotification();
		}
		long wanted = currentQuota == 0 ? estimatedSize : currentQuota + Math.max(QUOTA_INCREASE_STEP, estimatedSize);
		long newQuota = Math.min(wanted, currentQuota + remaining);
		quotaUpdater.updateQuota(newQuota);
		return false;
	}

	/**
	 * Grants the application cache the storage it needs when the limit leaves room for it; else
	 * returns true (at most once an interval) so that the caller clears the web storage.
	 */
	public boolean onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		long remaining = getGlobalLimit() - totalUsedQuota - mAppCacheInfo.getAppCacheSizeBytes();
		if (remaining < spaceNeeded) {
			quotaUpdater.updateQuota(0);
			return scheduleOutOfSpaceNotification();
		}
		quotaUpdater.updateQuota(mAppCacheInfo.getAppCacheSizeBytes() + spaceNeeded);
		return false;
	}

	public void resetLastOutOfSpaceNotificationTime() {
		mLastOutOfSpaceNotificationTime = System.currentTimeMillis() - OUT_OF_SPACE_NOTIFICATION_INTERVAL;
	}

	private boolean scheduleOutOfSpaceNotification() {
		long now = System.currentTimeMillis();
		if (mLastOutOfSpaceNotificationTime != -1 && now - mLastOutOfSpaceNotificationTime < OUT_OF_SPACE_NOTIFICATION_INTERVAL) {
			return false;
		}
		mLastOutOfSpaceNotificationTime = now;
		return true;
	}

	public interface DiskInfo {
		long getFreeSpaceSizeBytes();

		long getTotalSizeBytes();
	}

	public interface AppCacheInfo {
		long getAppCacheSizeBytes();
	}

	/** Free and total bytes of the file system that holds path. */
	public static class StatFsDiskInfo implements DiskInfo {
		private final String mPath;

		public StatFsDiskInfo(String path) {
			mPath = path;
		}

		@Override
		public long getFreeSpaceSizeBytes() {
			StatFs fs = new StatFs(existing(mPath));
			return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
		}

		@Override
		public long getTotalSizeBytes() {
			StatFs fs = new StatFs(existing(mPath));
			return fs.getBlockCountLong() * fs.getBlockSizeLong();
		}

		private static String existing(String path) {
			File file = new File(path);
			while (file != null && !file.exists()) {
				file = file.getParentFile();
			}
			return file == null ? "/" : file.getPath();
		}
	}

	/** Size of the web view's application cache database in the directory path. */
	public static class WebKitAppCacheInfo implements AppCacheInfo {
		private final String mPath;

		public WebKitAppCacheInfo(String path) {
			mPath = path;
		}

		@Override
		public long getAppCacheSizeBytes() {
			return new File(mPath, "ApplicationCache.db").length();
		}
	}
}
