/*
 * Holds one recorded clip: its file path and duration in milliseconds.
 */
package com.renvadex.review.movie;

public class RecordedData {
	
	public String path;
	public int time;
	
	public RecordedData(String path, int time) {
		this.path = path;
		this.time = time;
	}
}
