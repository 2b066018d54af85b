/*
 * An ArrayList of gallery items that also carries a room id and a connected flag, both of which
 * clone copies along with the items.
 */
package com.skplanet.ec2sdk.view.gallery.galleryData;

import java.io.Serializable;
import java.util.ArrayList;

public class GalleryItemList extends ArrayList<GalleryItem> implements Serializable {
    private boolean mIsConneceted = false;
    private String mRoomId;

    public GalleryItemList() {
        super();
    }

    public void setRoomID(String roomID) {
        mRoomId = roomID;
    }

    public void setIsConnected(boolean connect) {
        mIsConneceted = connect;
    }

    /**
     * Builds new GalleryItem copies with the eight-argument constructor, so each copy is unchecked
     * and keeps default width, height, UUID and source path. Items whose file length is 0 are left
     * out. The copy is built directly and does not call ArrayList.clone.
     */
    public GalleryItemList clone() {
        GalleryItemList list = new GalleryItemList();
        list.setRoomID(mRoomId);
        list.setIsConnected(mIsConneceted);
        
        for (GalleryItem item : this) {
            if(item.getFileLength() != 0 ) {
                list.add(new GalleryItem(item.getId(), item.getRootPath(), item.getFileName(), item.getOriginalFileName(),
                        item.getMimeType(), item.getTime(), item.getMediaType(), item.getFileLength()));
            }
        }
        return list;
    }
}
