/*
 * Supplies gallery items for a chat's images, either from an in-memory Chat list or from a
 * database cursor. getItem prefers the list, while getCount and indexOf prefer the cursor, so only
 * one source should be set. The image folder depends on the room type: seller rooms combine the
 * seller and buyer ids, and other rooms use the peer id. The class owns the cursor: setCursor
 * closes the previous one and removeCursor closes the current one. loadItemList only returns a new
 * cursor; it becomes current only after it is passed to setCursor.
 */
package com.skplanet.ec2sdk.view.PhotoViewer;

import android.database.Cursor;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.view.gallery.galleryData.GalleryItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAlbumItemManager {
    private String mPart = null;
    private String mTo = null;
    private String imageRootPath = null;
    private Cursor mCursor = null;
    private List<Chat> messageList;

    private boolean hasNext = true;
    private boolean isInLoad = false;

    public ChatAlbumItemManager(String part, String to, List<Chat> msgList) {
        // init must run before the assignments below, because it nulls mPart, mTo and
        // imageRootPath.
        init();
        messageList = msgList;
        mPart = part;
        mTo = to;
        if (Conf.getPart(part) == Conf.e_part.seller_room) {
            String seller, buyer;
            if (Conf.isSeller()) {
                seller = Conf.getUserID();
                buyer = to;
            } else {
                seller = to;
                buyer = Conf.getUserID();
            }
            // The folder name joins seller then buyer in that order, whichever side is the user,
            // so both parties map to the same name; for example, seller s1 and buyer b2 give s1b2.
            imageRootPath = FileUtils.getImageSubFolder(seller + buyer);
        } else imageRootPath = FileUtils.getImageSubFolder(to);
    }

    public void setCursor(Cursor cursor) {
        if (mCursor != null) mCursor.close();
        this.mCursor = cursor;
    }

    public void init() {
        isInLoad = false;
        hasNext = true;
        mPart = null;
        mTo = null;
        imageRootPath = null;
    }

    public int getCount() {
        // The cursor takes priority over the message list when both are set.
        return mCursor != null ? mCursor.getCount() : messageList != null ? messageList.size() : 0;
    }

    public GalleryItem getItem(int position) {
        GalleryItem galItem = null;
        if (messageList != null) {
            try {
                Chat data = messageList.get(position);
                if (data != null) {
                    String url = "";
                    int width = 0, height = 0;
                    try {
                        JSONObject json = new JSONObject(data.etc);
                        if (json.has("src")) url = json.getString("src");
                        else url = "";
                        // A missing width or height becomes -1, while malformed JSON leaves both
                        // at 0 and the url empty.
                        width = json.has("width") ? json.getInt("width") : -1;
                        height = json.has("height") ? json.getInt("height") : -1;
                    } catch (JSONException e) {
                    }
                    // Falls back to the message content when no local file path is recorded.
                    String fileNm = TextUtils.isEmpty(data.filepath) ? data.content : data.filepath;
                    galItem = new GalleryItem(position, imageRootPath, url, fileNm,
                            "", Long.valueOf(data.createTime).longValue(),
                            1, -1, data.uuid, width, height);
                    galItem.setThumbId(data.prod_image);
                    galItem.setSrcPath(data.filepath);
                }
            } catch (IndexOutOfBoundsException e) {
                galItem = null;
            }
        } else {
            if (mCursor != null) {
                // Moves the shared cursor, so other readers of mCursor see it at this position
                // afterwards.
                mCursor.moveToPosition(position);
                Chat data = DBManager.getInstance(Conf.getMainContext()).getChatFromCursor(mCursor);
                String fileNm = TextUtils.isEmpty(data.filepath) ? data.content : data.filepath;

                if (data != null) {
                    String url = "";
                    try {
                        JSONObject json = new JSONObject(data.etc);

                        if (json.has("src")) url = json.getString("src");
                        else url = "";
                    } catch (JSONException e) {
                        url = "";
                    }
                    // The cursor branch builds items without width and height.
                    galItem = new GalleryItem(position, imageRootPath, url, fileNm,
                            "", Long.valueOf(data.createTime).longValue(),
                            1, -1, data.uuid);
                    galItem.setThumbId(data.prod_image);
                    galItem.setSrcPath(data.filepath);
                }
            }
        }
        return galItem;
    }

    public int indexOf(int serial_number) {
        if (mCursor != null) {
            int position = 0;
            if (mCursor.moveToFirst()) {
                do {
                    // Column 0 is compared as the serial number; the value returned is the row's
                    // index in the cursor, not the serial number.
                    int sn = mCursor.getInt(0);
                    if (sn == serial_number) return position;
                    position++;
                } while (mCursor.moveToNext());
            }
        } else if (messageList != null) {
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i).rowID.longValue() == serial_number) return i;
            }
        }
        return -1;
    }

    /**
     * Only init writes isInLoad and hasNext in this class, resetting them to false and true.
     */
    public boolean isInLoading() {
        return isInLoad;
    }

    public Object loadItemList(TransactionListener listener) {
        return DBManager.getInstance(Conf.getMainContext()).getImageChatListCursor(mPart, mTo);
    }

    public boolean isNextExist() {
        return hasNext;
    }

    public void removeCursor() {
        // The field is nulled after closing so a later setCursor or removeCursor does not close
        // the cursor twice.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }
}
