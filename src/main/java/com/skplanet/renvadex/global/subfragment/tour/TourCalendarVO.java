/*
 * Plain holder of string fields for one tour calendar day.
 */
package com.skplanet.renvadex.global.subfragment.tour;

public class TourCalendarVO {
    public String day;
    public String holidayNm;
    public String holidayYn;
    public String price;
    public String startYn;
    public String waitYn;
}
