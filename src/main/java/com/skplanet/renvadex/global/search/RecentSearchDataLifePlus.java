/*
 * Keeps a recent search history separate from RecentSearchData11st, with the same rules: at most
 * 20 entries, newest first, and a repeated keyword moved to the front. It saves the list to its
 * own file after each change. It is a lazily created singleton, and getArrRecentSearchVO returns
 * the live list, so callers can see and change it directly. Its log messages use
 * RecentSearchData11st's simple name as the tag.
 */
package com.skplanet.renvadex.global.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import skt.tmall.mobile.util.FileUtil;
import skt.tmall.mobile.util.Trace;

public class RecentSearchDataLifePlus {
  private static RecentSearchDataLifePlus instance = null;
  
  private final String RECENT_SEARCH_DATA_FILE = "RecentSearchDataLifePlus.txt";
  private final int    LIMIT_RECENT_SEARCH = 20;
  
  private List<RecentSearchVO> arrRecentSearchVO = null;
  
  private RecentSearchDataLifePlus() {
    arrRecentSearchVO = new ArrayList<RecentSearchVO>();
  }
  
  public static RecentSearchDataLifePlus getInstance() {
    if( instance == null )
      instance = new RecentSearchDataLifePlus();
    
    return instance;
  }
  
  public List<RecentSearchVO> getArrRecentSearchVO() {
    return arrRecentSearchVO;
  }
  
  /**
   * A position equal to or beyond the size returns null without saving; a successful removal saves
   * the list before returning the entry.
   */
  public RecentSearchVO removeRecentSearch(Context context, int position) {
    try {
      
      if( arrRecentSearchVO == null || arrRecentSearchVO.size() <= position )
        return null;
      
      RecentSearchVO recentSearchVO = arrRecentSearchVO.remove(position);
      saveRecentSearch(context);
      return recentSearchVO;
    } catch( Exception e ) {
      Trace.e( RecentSearchData11st.class.getSimpleName(), e );
    }
    
    return null;
  }
  
  public void removeAllRecentSearch(Context context) {
    try {
      arrRecentSearchVO.clear();
      saveRecentSearch(context);
    } catch( Exception e ) {
      Trace.e( RecentSearchData11st.class.getSimpleName(), e );
    }
  }
  
  public void addRecentSearch(Context context, RecentSearchVO recentSearchVO) {
    try {
      
      // A null recentSearchVO throws here and is only logged, so nothing is added.
      if( !SearchManager.getInstance().isKeywordValidate(recentSearchVO.getKeyword()) )
        return;
        
      for (int i = 0; i < arrRecentSearchVO.size(); i++) {
        RecentSearchVO rVO = arrRecentSearchVO.get(i);
        //이전에 존재하는 키워드이면 그 데이터를 지움
        if (rVO.getKeyword().equals(recentSearchVO.getKeyword()))
          arrRecentSearchVO.remove(rVO);
      }
      
      // 개수 제한에 도달하면 마지막 항목을 삭제
      if(arrRecentSearchVO.size() >= LIMIT_RECENT_SEARCH) { 
        // If the list still holds 20 entries after duplicates are removed, the last one is dropped
        // so that the insert at the front keeps the size at 20.
        int removeIndex =  arrRecentSearchVO.size() - 1;
        if(removeIndex > 0)
          arrRecentSearchVO.remove(removeIndex);
      }
      
      //최신것이 위로 표시되도록 맨앞에 추가
      arrRecentSearchVO.add(0, recentSearchVO);
      
      // Trims any excess down to the newest 20, for example when the list was loaded from a file
      // holding more than 20 entries.
      while(arrRecentSearchVO.size() > LIMIT_RECENT_SEARCH) {
        arrRecentSearchVO.remove( arrRecentSearchVO.size() - 1 );
      }
      
      // 파일로 저장
      saveRecentSearch(context);
      
    } catch( Exception e ) {
      Trace.e( RecentSearchData11st.class.getSimpleName(), e );
    }
  }
  
  public List<RecentSearchVO> loadRecentSearch(Context context) {
    List<RecentSearchVO> recentSearchList = null;
    
    try {
      Object object = FileUtil.readFileToObject(context, RECENT_SEARCH_DATA_FILE);
      // The cast is unchecked, so the elements are not checked to be RecentSearchVO here.
      if (object != null && object instanceof ArrayList<?>) {
          recentSearchList = (ArrayList<RecentSearchVO>)object;
      }
      
      if( recentSearchList == null ) {
        recentSearchList = new ArrayList<RecentSearchVO>();
      }
      
      arrRecentSearchVO = recentSearchList;
    } catch( Exception e ) {
      Trace.e( RecentSearchData11st.class.getSimpleName(), e );
    }
    
    return arrRecentSearchVO;
  }
  
  /**
   * Writes the given list, which need not be the held one, to RecentSearchDataLifePlus.txt;
   * returns false on null input or failure.
   */
  public boolean saveRecentSearch(Context context, List<RecentSearchVO> arrRecentSearchVO) {
    boolean isSAccessed = false;
    try {
      
      if (context == null || arrRecentSearchVO == null) {
        Trace.e( RecentSearchData11st.class.getSimpleName(), "invalid parameters for save recent search" );
        return isSAccessed;
      }
      isSAccessed = FileUtil.writeObjectToFile(context, arrRecentSearchVO, RECENT_SEARCH_DATA_FILE);
    } catch( Exception e ) {
      Trace.e( RecentSearchData11st.class.getSimpleName(), e );
    }
    
    return isSAccessed;
  }
  
  public boolean saveRecentSearch(Context context) {
    return saveRecentSearch(context, arrRecentSearchVO);
  }
}
