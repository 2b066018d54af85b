/*
 * Holds one video's display data and two string maps of stream URLs; MoviePopup fills it from a
 * JSON "movie" object and reads it back when it builds the player view.
 */
package com.skplanet.renvadex.global.deals.moviepopup;

import java.util.Map;

public class MovieComponent {
	private String movieImgUrl;
	private String movieNo;
	/**
	 * These defaults stand until a setter runs, so a component that is never filled shows a count
	 * of "0" and a running time of 0.
	 */
	private String moviePlayCnt = "0";
	private int movieRunningTime = 0;
	
	private Map<String, String> aMovies;
	private Map<String, String> iMovies;
	
	/**
	 * Returns null both when no map was set and when the key is absent; the HLS lookup below
	 * behaves the same way on its own map.
	 */
	public String getMovieUrlRtsp(String k) {
		return aMovies == null ? null : aMovies.get(k);
	}
	
	public String getMovieUrlHls(String k) {
		return iMovies == null ? null : iMovies.get(k);
	}

	/**
	 * Keeps the caller's map reference, so entries added after this call, as showCore does, are
	 * visible through the getters.
	 */
	public void setaMovies(Map<String, String> aMovies) {
		this.aMovies = aMovies;
	}

	public void setiMovies(Map<String, String> iMovies) {
		this.iMovies = iMovies;
	}	
	
	public int getMovieRunningTime() {
		return movieRunningTime;
	}
	public void setMovieRunningTime(int movieRunningTime) {
		this.movieRunningTime = movieRunningTime;
	}

	/**
	 * @return the movieImgUrl
	 */
	public String getMovieImgUrl() {
		return movieImgUrl;
	}

	/**
	 * @param movieImgUrl the movieImgUrl to set
	 */
	public void setMovieImgUrl(String movieImgUrl) {
		this.movieImgUrl = movieImgUrl;
	}

	/**
	 * @param movieNo the movieNo to set
	 */
	public void setMovieNo(String movieNo) {
		this.movieNo = movieNo;
	}

	/**
	 * @return the moviePlayCnt
	 */
	public String getMoviePlayCnt() {
		return moviePlayCnt;
	}

	/**
	 * @param moviePlayCnt the moviePlayCnt to set
	 */
	public void setMoviePlayCnt(String moviePlayCnt) {
		this.moviePlayCnt = moviePlayCnt;
	}
}
