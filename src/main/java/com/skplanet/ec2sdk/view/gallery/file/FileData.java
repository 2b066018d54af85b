/*
 * A plain holder of public file fields; fileID, contentType and TYPE start at -1 and
 * originalFileName starts empty.
 */
package com.skplanet.ec2sdk.view.gallery.file;

import android.net.Uri;

import com.skplanet.ec2sdk.view.gallery.galleryData.DataMessage;

public class FileData implements Cloneable {
    public String originalFileName = "";
    public String fileName;
    public String filePath;
    public long fileID = -1;
    public int contentType = -1;
    public Uri fileUri;
    public int TYPE = -1;
    public DataMessage msg = null;
}
