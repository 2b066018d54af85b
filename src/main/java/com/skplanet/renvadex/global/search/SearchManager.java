/*
 * Opens and closes the search-input screen and runs keyword searches through one lazily created
 * shared instance. startSearchMode records the mode, swaps a SearchActivity into the main frame,
 * hides the bottom navigation and animates the top bar. finishSearchMode removes that fragment and
 * picks a return animation from the view now showing. The mode kept between these calls also
 * routes the recent-search operations: "lifeplus" goes to the LifePlus store and any other mode to
 * the 11st store, while the all-type methods call the Shoptalk store too. searchKeyword fills the
 * search URL template, loads it and records the keyword as a recent search.
 */
package com.skplanet.renvadex.global.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.gnb.GnbSearchResultAnimation;
import com.skplanet.renvadex.global.gnb.GnbStartSearchAnimation;
import com.skplanet.renvadex.global.gnb.GnbToMainAnimation;
import com.skplanet.renvadex.global.gnb.GnbToProductAnimation;
import com.skplanet.renvadex.global.gnb.GnbToSubAnimation;
import com.skplanet.renvadex.global.gnb.GnbTop;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.search.SearchFragment;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;
import com.skplanet.renvadex.global.R;

/**
 * 검색어 입력 페이지 관련한 내용들은 SearchManager.java에서 담고 있다.
 * SearchManager.java에서는 다음과 같은 기능을 수행하고 있다.
 * - 검색어 입력 페이지 Open/Close
 * - 최근 검색어 저장
 * - 최근 검색어 로딩 (Disk -> Memory)
 * - 최근 검색어 표시
 * - 검색 실행 명령 수행
 *
 */
public class SearchManager {
    /******************************
     * SECTION Variables
     ******************************/
    private static SearchManager instance = null;
    /**
     * Set at the start of searchKeyword, before the null check, so it can hold a null or untrimmed
     * keyword.
     */
    private String mSearchKeyword;
    /**
     * Set by startSearchMode and reset to "1" by finishSearchMode. Equal to "lifeplus", it sends
     * every recent-search call to the LifePlus store.
     */
    private String gnbMode = "1";

    private SearchManager() {
    }

    /**
     * Created on the first call, then the same object is returned each time.
     */
    public static SearchManager getInstance() {
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    /******************************
     * SECTION ACTIONS
     ******************************/
    public void startSearchMode(Context context) {
        // Reopens search with an empty keyword and the mode currently held, "1" unless
        // startSearchMode changed it.
        startSearchMode(context, "", gnbMode, false, null);
    }

    public void startSearchModeWithurl(Context context, String mode, String url) {
        startSearchMode(context, "", mode, false, url);
    }

    public void startSearchMode(Context context, String intent1key) {
        // The string given here is passed on as the mode, not as the keyword.
        startSearchMode(context, intent1key, false);
    }

    public void startSearchMode(Context context, String intent1key, boolean isCacheWebView) {
        // Passes intent1key in the mode position with an empty keyword, so for example ("mart",
        // true) opens mart mode with caching and no prefilled text.
        startSearchMode(context, "", intent1key, isCacheWebView, null);
    }

    public String getGnbMode() {
        return gnbMode;
    }

    public void startSearchMode(Context context, String intent1key, String mode) {
        startSearchMode(context, intent1key, mode, false, null);
    }

    public void startSearchMode(Context context, String intent1key, String mode,
                boolean isCacheWebView, String searchUrl) {
        // Stored before any view work, so the recent-search routing follows the new mode even if a
        // later step throws.
        gnbMode = mode;

        // Relies on Intro.instance being set; every step below uses it too.
        Intro.instance.detachPager();

        // Keeping this reference is what marks search mode as open for isSearchInputMode and
        // isSearchFragmentOpen.
        searchFragment = new SearchActivity();

        Bundle args = new Bundle();
        args.putString("SEARCH_MODE", mode);
        args.putString("INTENT_SEARCH_KEYWORD", intent1key);
        args.putString("SEARCH_MODE", mode);
        args.putBoolean("CACHE_WEBVIEW", isCacheWebView);
        args.putString("SEARCH_URL", searchUrl);

        searchFragment.setArguments(args);

        // Replaces whatever is in the main frame. finishSearchMode later removes this fragment by
        // the same reference.
        FragmentTransaction transaction = Intro.instance.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_frame, searchFragment);
        transaction.commit();

        // Both bottom areas are hidden here. finishSearchMode always shows the tabs again, but
        // shows this button again only when returning to a product view.
        Intro.instance.findViewById(R.id.imgbtn_bottomNaviGation).setVisibility(
                View.GONE);

        Intro.instance.findViewById(R.id.layout_bottomTabs)
                .setVisibility(View.GONE);

        ( (GnbTop) HBComponentManager.getInstance().getGnbTop() ).setEditText( intent1key );

        // 에니메이션 시작
        GnbStartSearchAnimation.move(HBComponentManager.getInstance().getGnbTop());

        // Runs after the start animation is set up, so the top bar is shown in its search layout.
        HBComponentManager.getInstance().showGnb();
    }

    /**
     * Same test as isSearchFragmentOpen: true from startSearchMode until finishSearchMode.
     */
    public boolean isSearchInputMode() {
        return searchFragment != null;
    }

    SearchActivity searchFragment = null;

    public void finishSearchMode() {
        // The mode resets even when no search fragment is open, so recent-search calls fall back
        // to the 11st store.
        gnbMode = "1";

        try {
            if (searchFragment != null) {
                FragmentTransaction transaction = Intro.instance.getSupportFragmentManager().beginTransaction();
                transaction.remove(searchFragment);
                transaction.commit();
                searchFragment = null;

                // 보이지 않는 타입의 웹뷰 일 경우
                if (HBComponentManager.getInstance().getCurrentWebView() == null &&
                    HBComponentManager.getInstance().getCurrentNativeViewItem() == null) {
                    // 에니메이션 시작
                    GnbToMainAnimation.move(HBComponentManager.getInstance().getGnbTop());

                } else if (HBComponentManager.getInstance().getCurrentNativeViewItem() != null &&
                           HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof SearchFragment) {

                    // A category listing page counts as a sub page. Any other search-result URL,
                    // or a null URL, gets the search-result animation.
                    if (HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.getStatus()
                                          .curUrl != null &&
                        HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.getStatus()
                                          .curUrl.contains("api/app/renvadex/category/listing.tmall")) {
                        // 에니메이션 시작
                        GnbToSubAnimation.move(HBComponentManager.getInstance().getGnbTop());

                    } else {
                        // 에니메이션 시작
                        GnbSearchResultAnimation.move(HBComponentManager.getInstance().getGnbTop());
                    }

                } else if (HBComponentManager.getInstance().getCurrentNativeViewItem() != null &&
                           HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof ProductFragment) {
                    // 에니메이션 시작
                    GnbToProductAnimation.move(HBComponentManager.getInstance().getGnbTop());
                    // The product view is the only case that shows the bottom navigation button
                    // again.
                    Intro.instance.findViewById(R.id.imgbtn_bottomNaviGation)
                                  .setVisibility(View.VISIBLE);

                } else {
                    // 에니메이션 시작
                    GnbToSubAnimation.move(HBComponentManager.getInstance().getGnbTop());
                }

                // Restores the tabs hidden by startSearchMode, whichever animation ran.
                Intro.instance.findViewById(R.id.layout_bottomTabs)
                               .setVisibility(View.VISIBLE);
            }

            // 현재 웹뷰가 있으면 gnb를 감춤
            if (HBComponentManager.getInstance().getCurrentWebView() != null) {
                // Runs whether or not a search fragment was open, so any call with a current web
                // view hides the top bar.
                HBComponentManager.getInstance().hideGnb();
            }

        } catch (Exception e) {
            // A failure anywhere above is only logged, which can leave the fragment removed but
            // the bottom views still hidden.
            Trace.e("11st-SearchManager", e);
        }
    }

    /******************************
     * SECTION ETC METHODS
     ******************************/
    private boolean isLifePlusMode() {
        // Written as a constant-first comparison, so a null mode simply counts as not lifeplus.
        return "lifeplus".equals(gnbMode);
    }

    public boolean isSearchFragmentOpen() {
        return searchFragment != null;
    }

    /**
     * Returns the list of whichever store the current mode selects, so the result changes when the
     * mode changes.
     */
    public List<RecentSearchVO> getArrRecentSearchVO() {
        return isLifePlusMode()
            ? RecentSearchDataLifePlus.getInstance().getArrRecentSearchVO()
            : RecentSearchData11st.getInstance().getArrRecentSearchVO();
    }

    /**
     * Removes from the mode-selected store and returns that store's result for the given position.
     */
    public RecentSearchVO removeRecentSearch(Context context,
                    int position) {
        return isLifePlusMode()
            ? RecentSearchDataLifePlus.getInstance().removeRecentSearch(context, position)
            : RecentSearchData11st.getInstance().removeRecentSearch(context, position);
    }

    /**
     * Clears only the store selected by the mode; removeAllTypeOfRecentSearch clears all three.
     */
    public void removeAllRecentSearch(Context context) {
        if(isLifePlusMode()) {
            RecentSearchDataLifePlus.getInstance().removeAllRecentSearch(context);
        } else {
            RecentSearchData11st.getInstance().removeAllRecentSearch(context);
        }
    }

    /**
     * Null or empty input returns false before any normalisation.
     */
    public boolean isKeywordValidate(String keyword) {
        boolean bReturn = true;
        String regular = null;

        if (keyword == null || "".equals(keyword)) {
            return false;
        }

        // 특수문자, 억양, 괄호 등 제외
        regular = "[^\uac00-\ud7af\u1100-\u11ff\u3130-\u318fa-zA-Z0-9]+";
        // Replaces each run of characters outside the Hangul ranges, ASCII letters and digits with
        // a space, then deletes all whitespace. For example "a-b c!" becomes "abc".
        String inputKeyword = keyword.replaceAll(regular, " ")
            .replaceAll("\\p{Space}", "");

        // Lowercases with the Korean locale, which affects only the Latin letters kept above.
        inputKeyword = inputKeyword.toLowerCase(Locale.KOREAN);

        String hangeulJamo = "[ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ]";

        if (Pattern.matches(hangeulJamo, inputKeyword)) {
        }

        return bReturn;
    }

    /**
     * Stores the entry in the LifePlus store in "lifeplus" mode and in the 11st store otherwise.
     */
    public void addRecentSearch(Context mainContext, RecentSearchVO recentSearchVO) {
        if(isLifePlusMode()) {
            RecentSearchDataLifePlus.getInstance().addRecentSearch(mainContext, recentSearchVO);
        } else {
            RecentSearchData11st.getInstance().addRecentSearch(mainContext, recentSearchVO);
        }
    }

    /**
     * Load and remove-all cover the 11st, Shoptalk and LifePlus stores; save covers the 11st and
     * Shoptalk stores. The LifePlus store saves itself on each change.
     */
    public void loadAllTypeOfRecentSearch(Context context) {
        RecentSearchData11st.getInstance().loadRecentSearch(context);
        RecentSearchDataShoptalk.getInstance().loadRecentSearch(context);
        RecentSearchDataLifePlus.getInstance().loadRecentSearch(context);
    }

    /**
     * Unlike removeAllRecentSearch, this ignores the mode and clears every store.
     */
    public void removeAllTypeOfRecentSearch(Context context) {
        RecentSearchData11st.getInstance().removeAllRecentSearch(context);
        RecentSearchDataShoptalk.getInstance().removeAllRecentSearch(context);
        RecentSearchDataLifePlus.getInstance().removeAllRecentSearch(context);
    }

    public void saveAllTypeOfRecentSearch(Context context) {
        RecentSearchData11st.getInstance().saveRecentSearch(context);
        RecentSearchDataShoptalk.getInstance().saveRecentSearch(context);
    }

    public void searchKeyword( Context c, SearchType searchType, String keyword ){
        searchKeyword( c, searchType, keyword, null );
    }

    /**
     * searchMode is accepted but not read; the store and URL depend only on gnbMode and
     * PreloadData.
     */
    public void searchKeyword(Context c, SearchType searchType, String keyword, String searchMode) {
        Trace.d("11st-SearchManager", "searchKeyword: " + keyword + " searchType: " + searchType + " context: " + c);

        mSearchKeyword = keyword;

        // A null context or keyword returns after logging, so nothing is loaded or recorded.
        if(c == null || keyword == null) {
            Trace.e("11st-SearchManager", "invalid parameters");
            return;
        }

        // The trimmed keyword is the one that is encoded, recorded and shown, for example "  shoes
        // " becomes "shoes".
        keyword = keyword.trim();

        try {
            HBComponentManager hbComponentManager = HBComponentManager.getInstance();
            String urlSearch = PreloadData.getInstance().getUrl("search");
            // {{keyword}} gets the keyword URL-encoded twice, so "한" becomes "%ED%95%9C" and then
            // "%25ED%2595%259C". URLEncoder output contains no '$' or '\', so replaceAll inserts
            // it literally.
            String encodedKeyword = URLEncoder.encode(URLEncoder.encode(keyword, "utf-8"), "utf-8");
            urlSearch = urlSearch.replaceAll("\\{\\{keyword\\}\\}", encodedKeyword);

            // {{decSearchKeyword}} gets the single encoding, for example "a b" becomes "a+b".
            String encodedKeyword2 = URLEncoder.encode(keyword, "utf-8");
            urlSearch = urlSearch.replaceAll("\\{\\{decSearchKeyword\\}\\}", encodedKeyword2);

            // A missing "search" URL fails above this line, inside the try, so nothing is loaded
            // or recorded.
            hbComponentManager.loadUrl(urlSearch);

            // Recorded only after loadUrl returns, so a failed load leaves the recent-search list
            // unchanged.
            RecentSearchVO recentSearchVO = new RecentSearchVO();
            recentSearchVO.setSearchType(searchType);
            recentSearchVO.setSearchDate(new Date());
            recentSearchVO.setKeyword(keyword);
            addRecentSearch(c, recentSearchVO);

            // Runs last, so an exception in recording the keyword also skips this top-bar update.
            HBComponentManager.getInstance().gnbTopShowAdSearch( keyword, null );
        } catch(Exception e) {
            // Catches encoding, template and loading failures alike and only logs them.
            Trace.e("11st-SearchManager", "Fail to searchKeyword. " + e.getMessage(), e);
        }
    }


} // END
