/*
 * Keeps a third recent search history as a lazily created singleton list saved to its own file. It
 * offers only loading, clearing and saving; nothing here adds or removes single entries.
 * loadRecentSearch swaps in the file contents or an empty list, and removeAllRecentSearch empties
 * the list and writes that empty list to the file.
 */
package com.skplanet.renvadex.global.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import skt.tmall.mobile.util.FileUtil;
import skt.tmall.mobile.util.Trace;

public class RecentSearchDataShoptalk {
  private static RecentSearchDataShoptalk instance = null;
  
  private final String RECENT_SEARCH_DATA_FILE = "RecentSearchDataShoptalk.txt";
  private final int    LIMIT_RECENT_SEARCH = 20;
  
  private List<RecentSearchVO> arrRecentSearchVO = null;
  
  private RecentSearchDataShoptalk() {
    arrRecentSearchVO = new ArrayList<RecentSearchVO>();
  }
  
  public static RecentSearchDataShoptalk getInstance() {
    if( instance == null )
      instance = new RecentSearchDataShoptalk();
    
    return instance;
  }
  
  /**
   * Clearing changes the list in place, so any caller still holding the list returned by
   * loadRecentSearch sees it empty too.
   */
  public void removeAllRecentSearch(Context context) {
    try {
      arrRecentSearchVO.clear();
      saveRecentSearch(context);
    } catch( Exception e ) {
      Trace.e( "RecentSearchShoptalk", e );
    }
  }
  
  public List<RecentSearchVO> loadRecentSearch(Context context) {
    List<RecentSearchVO> recentSearchList = null;
    
    try {
      Object object = FileUtil.readFileToObject(context, RECENT_SEARCH_DATA_FILE);
      if (object != null && object instanceof ArrayList<?>) {
          recentSearchList = (ArrayList<RecentSearchVO>)object;
      }
      
      if( recentSearchList == null ) {
        recentSearchList = new ArrayList<RecentSearchVO>();
      }
      
      arrRecentSearchVO = recentSearchList;
    } catch( Exception e ) {
      Trace.e( "RecentSearchShoptalk", e );
    }
    
    return arrRecentSearchVO;
  }
  
  /**
   * The parameter shadows the field, and the one-argument overload passes the field. Returns false
   * on null input or failure.
   */
  public boolean saveRecentSearch(Context context, List<RecentSearchVO> arrRecentSearchVO) {
    boolean isSAccessed = false;
    try {
      
      if (context == null || arrRecentSearchVO == null) {
        Trace.e( "RecentSearchShoptalk", "invalid parameters for save recent search" );
        return isSAccessed;
      }
      isSAccessed = FileUtil.writeObjectToFile(context, arrRecentSearchVO, RECENT_SEARCH_DATA_FILE);
    } catch( Exception e ) {
      Trace.e( "RecentSearchShoptalk", e );
    }
    
    return isSAccessed;
  }
  
  public boolean saveRecentSearch(Context context) {
    return saveRecentSearch(context, arrRecentSearchVO);
  }
}
