/*
 * Keeps a most-recent-first list of RecentSearchUrlVO entries in one process-wide instance. The
 * list is read from a file the first time getInstance is called and written back after each add or
 * remove. addRecentSearch drops entries with the same URL, puts the new entry at the front and
 * trims the list to 20. removeRecentSearchUrl deletes by index. Failures while reading, writing or
 * editing are logged through Trace and swallowed, so callers get null, false or the current list
 * instead of an exception.
 */
package com.skplanet.renvadex.global.test;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import skt.tmall.mobile.util.FileUtil;
import skt.tmall.mobile.util.Trace;

public class RecentSearchUrlData {
	
	private static RecentSearchUrlData instance = null;
	
	private final String RECENT_SEARCH_URL_DATA_FILE = "RecentSearchUrlData.txt";
	/**
	 * Maximum number of entries kept; both the pre-insert drop and the post-insert trim in
	 * addRecentSearch use it.
	 */
	private final int LIMIT_RECENT_SEARCH = 20;
	
	private List<RecentSearchUrlVO> arrRecentSearchUrlVO = null;
	
	private RecentSearchUrlData() {
		this.arrRecentSearchUrlVO = new ArrayList<RecentSearchUrlVO>();
	}

	/**
	 * The context is used only on the first call, to load the file; later calls return the same
	 * instance and ignore their argument.
	 */
	public static RecentSearchUrlData getInstance(Context context) {
	
		if (instance == null)
		{
			instance = new RecentSearchUrlData();
			instance.loadRecentSearchUrl(context);
		}
	
		return instance;
	}
	
	public List<RecentSearchUrlVO> getArrRecentSearchUrlVO() {
		return arrRecentSearchUrlVO;
	}
	
	public RecentSearchUrlVO removeRecentSearchUrl(Context context, int position)
	{
		RecentSearchUrlVO ret = null;
		try
		{
			// Only an index at or past the end is rejected here; a negative index throws inside
			// remove, the catch logs it, and null is returned either way.
			if (arrRecentSearchUrlVO == null || arrRecentSearchUrlVO.size() <= position)
			{
				return ret;
			}
			
			ret = arrRecentSearchUrlVO.remove(position);
			saveRecentSearchUrl(context);
		}
		catch (Exception e)
		{
			Trace.e("RecentSearchUrlData", e);
		}
		
		return ret;
	}
	
	public void addRecentSearch(Context context, RecentSearchUrlVO recentSearchUrlVO)
	{
		try
		{
			// Entries whose URL equals the new entry's URL are removed before the insert below; a
			// null URL on either side throws and is logged, so nothing is saved.
			for (int i=0; i<arrRecentSearchUrlVO.size(); i++) {
				RecentSearchUrlVO vo = arrRecentSearchUrlVO.get(i);
				if (vo.getUrl().equals(recentSearchUrlVO.getUrl())) {
					arrRecentSearchUrlVO.remove(vo);
				}
			}
			
            // With 20 entries, the oldest at index 19 is dropped first, so the insert brings the
            // count back to 20.
            if (arrRecentSearchUrlVO.size() >= LIMIT_RECENT_SEARCH) {
                int removeIdx = arrRecentSearchUrlVO.size() - 1;
                if (removeIdx > 0) {
                	arrRecentSearchUrlVO.remove(removeIdx);
                }
            }
            
            arrRecentSearchUrlVO.add(0, recentSearchUrlVO);
            // Trims anything still over the limit, for example a loaded file that held more than
            // 20 entries.
            while (arrRecentSearchUrlVO.size() > LIMIT_RECENT_SEARCH) {
            	arrRecentSearchUrlVO.remove(arrRecentSearchUrlVO.size() - 1);
            }

            saveRecentSearchUrl(context);
		}
		catch (Exception e)
		{
			Trace.e("RecentSearchUrlData", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<RecentSearchUrlVO> loadRecentSearchUrl(Context context)
	{ 
		Object obj = null;
		List<RecentSearchUrlVO> list = new ArrayList<RecentSearchUrlVO>();
		try
		{
			obj = FileUtil.readFileToObject(context, RECENT_SEARCH_URL_DATA_FILE);

			// A missing file, null or anything other than an ArrayList leaves the empty list; the
			// cast does not check element types.
			if (obj != null && obj instanceof ArrayList<?>) {
				list = (ArrayList<RecentSearchUrlVO>)obj;
			}
			
			// If reading throws, this assignment is skipped and the previous list stays, which on
			// first load is the empty list from the constructor.
			arrRecentSearchUrlVO = list;
		}
		catch (Exception e)
		{
			Trace.e("RecentSearchUrlData", e);
		}
		
		return arrRecentSearchUrlVO;
	}
	
	public boolean saveRecentSearchUrl(Context context, List<RecentSearchUrlVO> recentSearchUrlVOs)
	{
		boolean ret = false;
		try
		{
			if (context != null && recentSearchUrlVOs != null)
			{
				ret = FileUtil.writeObjectToFile(context, recentSearchUrlVOs, RECENT_SEARCH_URL_DATA_FILE);
			}
			else
			{	
				Trace.e("RecentSearchUrlData", "invalid parameters for save recent search");
			}
		}
		catch (Exception e)
		{
			Trace.e("RecentSearchUrlData", e);
		}

		return ret;
	}
	
	public boolean saveRecentSearchUrl(Context context)
	{
		// Persists the in-memory list as it is; add and remove call this after each change.
		return saveRecentSearchUrl(context, arrRecentSearchUrlVO);
	}
}
