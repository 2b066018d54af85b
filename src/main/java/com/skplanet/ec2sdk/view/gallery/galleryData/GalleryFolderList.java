/*
 * A list of folders that also keeps a set of folder names, filled by add and emptied by clear.
 * containKey answers from that set, while get(String) scans the list and returns the first folder
 * whose name matches, or null. clear releases each folder before emptying both the list and the
 * set.
 */
package com.skplanet.ec2sdk.view.gallery.galleryData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GalleryFolderList extends ArrayList<GalleryFolder> implements Serializable {
    Set<String> mFolderName = new HashSet<>();

    /**
     * Only this overload records the name; inherited addAll or indexed add leave the set
     * unchanged. Two folders with the same name both stay in the list but appear once in the set.
     */
    public boolean add(GalleryFolder folder) {
        boolean result = super.add(folder);
        if(true == result) {
            mFolderName.add(folder.getFolderName());
        }
        return result;
    }

    public boolean containKey(String folderName) {
        return mFolderName.contains(folderName);
    }

    public GalleryFolder get(String folderName) {
        for(GalleryFolder item : this) {
            if(item.getFolderName().equals(folderName)) {
                return item;
            }
        }
        return null;
    }

    public void clear() {
        for( int index = 0; index < this.size(); index++) {
            GalleryFolder item = this.get(index);
            item.release();
        }
        mFolderName.clear();
        super.clear();
    }
}
