/*
 * Holds the ordered step names that PhotoReviewProgressDialog.construct turns into one text row
 * each.
 */
package com.renvadex.review.dialog;

import com.renvadex.review.Trace;

import java.util.ArrayList;
import java.util.List;

public class PhotoReviewProgressData {
    public List<String> progressName = new ArrayList<String>();

    /**
     * A null array throws here; the exception is logged and the list stays empty.
     */
    public PhotoReviewProgressData(String[] progresNames) {
        try {
            for (int i = 0; i < progresNames.length; i++) {
                progressName.add(progresNames[i]);
            }
        } catch (Exception e) {
            Trace.e("PhotoReviewProgressData", e);
        }
    }
}
