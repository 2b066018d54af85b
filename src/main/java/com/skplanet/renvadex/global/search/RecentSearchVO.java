/*
 * Serializable record of one search, holding its keyword, date and type, so whole lists can be
 * written to and read from the history files; only the keyword is read back here.
 */
package com.skplanet.renvadex.global.search;

import java.io.Serializable;
import java.util.Date;

public class RecentSearchVO implements Serializable {
    private String     keyword;
    private Date       searchDate;
    private SearchType searchType;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchDate(Date searchDate) {
        this.searchDate = searchDate;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }
}
