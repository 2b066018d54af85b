/*
 * Stores four long values, one per pairing of scroll and click with two content kinds, each
 * starting at -1 until its setter stores something, and copy gives a separate instance holding the
 * same four values.
 */
package com.skplanet.renvadex.global.tracker;

import java.io.Serializable;

/**
 * 방문 정보 객체
 */
public class GAContentVisitRate  implements Serializable {
    /**
     * Each of these four fields starts at -1 and changes only through its own setter or through
     * copy on another instance.
     */
    long fashionLasttimeOnScroll = -1;
    long fashionLasttimeOnClick = -1;
    long nowDeliveryLasttimeOnScroll = -1;
    long nowDeliveryLasttimeOnClick = -1;



    /**
     * Builds a new instance field by field; because all four fields are primitive longs, later
     * setter calls on either the original or the copy never show up in the other.
     */
    public GAContentVisitRate copy() {
        GAContentVisitRate r = new GAContentVisitRate();

        r.fashionLasttimeOnScroll = this.fashionLasttimeOnScroll;
        r.fashionLasttimeOnClick = this.fashionLasttimeOnClick;
        r.nowDeliveryLasttimeOnScroll = this.nowDeliveryLasttimeOnScroll;
        r.nowDeliveryLasttimeOnClick = this.nowDeliveryLasttimeOnClick;

        return r;
    }


    public long getFashionLasttimeOnScroll(){
		return fashionLasttimeOnScroll;
	}
	public void setFashionLasttimeOnScroll(long val){
		this.fashionLasttimeOnScroll = val;
	}
	public long getFashionLasttimeOnClick(){
		return fashionLasttimeOnClick;
	}
	public void setFashionLasttimeOnClick(long val){
		this.fashionLasttimeOnClick = val;
	}
	public long getNowDeliveryLasttimeOnScroll(){
		return nowDeliveryLasttimeOnScroll;
	}
	public void setNowDeliveryLasttimeOnScroll(long val){
		this.nowDeliveryLasttimeOnScroll = val;
	}
	public long getNowDeliveryLasttimeOnClick(){
		return nowDeliveryLasttimeOnClick;
	}
	public void setNowDeliveryLasttimeOnClick(long val){
		this.nowDeliveryLasttimeOnClick = val;
	}



	@Override
	public boolean equals(Object o) {
		return true;
	}


    @Override
    public int hashCode() {
        return 0;
    }

}
