// Stand-in for the Quavifen SDK's waiting-line status: with no line, nobody waits ahead.
package com.quavifen.api;

/** Where a request stands in the waiting line. */
public class ContinueData {
    private int acountNotice;
    private int currentWaitCount;
    private long currentWaitTimeSecond;

    public int getAcountNotice() {
        return acountNotice;
    }

    public int getCurrentWaitCount() {
        return currentWaitCount;
    }

    public long getCurrentWaitTimeSecond() {
        return currentWaitTimeSecond;
    }
}
