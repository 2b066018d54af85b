package com.skplanet.renvadex.global.subfragment.product;

/**
 * One cell of the tour calendars: the day shown, its date as yyyyMMdd, its column in the week and
 * whether it belongs to the month shown, can be sold (unless the calendar rules it out) and is checked (1 check-in, 2 check-out,
 * 3 between them).
 */
public class DayInfo {

    private String day;

    private int date;

    private int week;

    private boolean inMonth;

    private boolean isSalesPeriod = true;

    private int checkState;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = Integer.parseInt(date);
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public boolean isInMonth() {
        return inMonth;
    }

    public void setInMonth(boolean inMonth) {
        this.inMonth = inMonth;
    }

    public boolean getIsSalesPeriod() {
        return isSalesPeriod;
    }

    public void setIsSalesPeriod(boolean isSalesPeriod) {
        this.isSalesPeriod = isSalesPeriod;
    }

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
