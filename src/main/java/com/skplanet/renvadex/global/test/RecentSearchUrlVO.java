/*
 * A searched URL and when it was searched, Serializable so the pair can be stored or passed whole.
 */
package com.skplanet.renvadex.global.test;

import java.io.Serializable;
import java.util.Date;

public class RecentSearchUrlVO implements Serializable {
    private String url;
    private Date   searchDate;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSearchDate(Date searchDate) {
        this.searchDate = searchDate;
    }
}
