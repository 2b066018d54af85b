/*
 * Keeps a uuid and a like id and joins them into a view id.
 */
package com.skplanet.ec2sdk.data;

import android.text.TextUtils;

public class Like {
    private String uuid;
    private String like_id;

    public String getViewId() {
        String viewId = "";
        // Both parts must be non-empty, otherwise the id is empty. For example, uuid "a" and like
        // id "7" give "a_7".
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(like_id)) {
            viewId = String.format("%s_%s", uuid, like_id);
        }
        return viewId;
    }

    public String getUUID() {
        // A null or empty uuid is returned as an empty string.
        return TextUtils.isEmpty(uuid) ? "" : uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setLikeID(String likeID) {
        this.like_id = likeID;
    }
}
