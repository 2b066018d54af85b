/*
 * Reads the device's images from the media store into gallery folders, and decodes, downsamples
 * and writes the bitmaps used by the image editor. Each decoder first reads only the image bounds,
 * then picks a power-of-two sample size and decodes again. Sizing comes from a fixed 2048-pixel
 * limit in sampleBitmap, or from twice the screen's larger side in getResizedBitamp.
 */
package com.skplanet.ec2sdk.view.gallery.galleryData;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.skplanet.ec2sdk.view.gallery.file.FileData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The device's pictures: the gallery's folders from the media store, and the decoding, sizing and saving of the
 * images the image editor works on.
 */
public class MediaManager {

    /** Fills the list with one folder a bucket of the media store's images, newest first. */
    public static void getFolderList(ContentResolver resolver, GalleryFolderList folders) {
        // The positions of these columns are the indices read below: 0 id, 1 path, 2 bucket name,
        // 3 mime type, 4 date taken, 5 size.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.SIZE};
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // query can return null, for example when the provider is unavailable; the list is then
        // left as it was.
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                String data = cursor.getString(1);
                // A row with no file path cannot become an item, so it is skipped.
                if (data == null) continue;
                File file = new File(data);
                String folder = cursor.getString(2);
                // With no bucket name, the name of the parent directory is used, or "" for a file
                // with no parent.
                if (folder == null) folder = file.getParentFile() == null ? "" : file.getParentFile().getName();
                // Folders are looked up by bucket name. The first image seen for a name creates
                // the folder, and its directory becomes the folder's path.
                GalleryFolder galleryFolder = folders.get(folder);
                if (galleryFolder == null) {
                    galleryFolder = new GalleryFolder(new GalleryItemList(), file.getParent(), folder);
                    folders.add(galleryFolder);
                }
                galleryFolder.getGalleryItemList().add(new GalleryItem(cursor.getLong(0), file.getParent() + "/",
                        file.getName(), file.getName(), cursor.getString(3), cursor.getLong(4), 1, cursor.getLong(5)));
            }
        } finally {
            // Closes the cursor even if building an item throws.
            cursor.close();
        }
    }

    /** Name, path and size of the picture at uri. */
    public static void getImageInfo(Context context, Uri uri, FileData data) {
        // Takes the uri's path as a file path, so the fields suit a file uri. Nothing is read from
        // disk.
        File file = new File(uri.getPath());
        data.fileUri = uri;
        data.filePath = file.getAbsolutePath();
        data.fileName = file.getName();
        data.originalFileName = file.getName();
    }

    public static int exifOrientationToDegrees(int exifOrientation) {
        // Maps plain rotations to clockwise degrees. Flipped, transposed, normal and undefined
        // orientations all give 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Decodes at most a quarter of the pixels of a big picture. */
    public static Bitmap sampleBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A 4000x3000 picture decodes at 2000x1500. 2048 and below decode at full size. A file
        // that cannot be read has outWidth -1 and so a sample size of 1.
        options.inSampleSize = Math.max(options.outWidth, options.outHeight) > 2048 ? 2 : 1;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes the picture at path, halved until it fits the screen's larger side twice. */
    public static Bitmap getResizedBitamp(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, context);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getResizedBitamp(Uri uri, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice because the bounds pass consumes it and it cannot be rewound.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = sampleSize(options, context);
        options.inJustDecodeBounds = false;
        in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static int sampleSize(BitmapFactory.Options options, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // On a 1080x1920 screen the limit is 3840. An 8000-pixel-wide image gives 8000/1 and
        // 8000/2 = 4000 above the limit, then 8000/4 = 2000 within it, so the sample size is 4.
        int limit = Math.max(dm.widthPixels, dm.heightPixels) * 2;
        int size = 1;
        while (Math.max(options.outWidth, options.outHeight) / size > limit) size *= 2;
        return size;
    }

    /** Writes the bitmap as a JPEG file, making its folder. */
    public static void SaveBitmapToFileCache(Bitmap bitmap, String path) {
        // Null input writes nothing and returns quietly.
        if (bitmap == null || path == null) return;
        File file = new File(path);
        // Creates the missing parent directories before the file is opened.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 100, the highest the encoder takes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // Write failures are only printed, and the caller is not told.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
