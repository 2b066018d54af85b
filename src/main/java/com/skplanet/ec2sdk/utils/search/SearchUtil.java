/*
 * Decides whether a content string should be listed for a search keyword, using StringFilter's
 * initial-consonant matching.
 */
package com.skplanet.ec2sdk.utils.search;

import android.text.TextUtils;

public class SearchUtil {

    public static boolean checkIsAddForSearchKeyword(String content, String keyword) {
        String target = (content != null) ? content : "";
        boolean isAdd = false;

        // An empty or null keyword accepts any content, and null content is searched as an empty
        // string.
        if (!TextUtils.isEmpty(keyword)) {
            int index = StringFilter.findWidthInitials(target, keyword, true);
            if (index >= 0) {
                isAdd = true;
            }
        } else {
            isAdd = true;
        }

        return isAdd;
    }
}
