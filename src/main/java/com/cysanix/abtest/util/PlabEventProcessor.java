/*
 * Queues tracking events as JSON strings in the persistent PlabTrackRepository and uploads them in
 * batches on PlabRepository's background executor. send stores each event and starts a flush once
 * more than 10 seconds have passed since the last flush began, unless the caller opts out. The
 * flush task drains every pending entry into one JSON array and posts it. It then marks each key
 * finished, or puts it back to pending, depending on whether the post succeeded. A non-null return
 * from executeLogic makes NetworkTask retry the whole drain with backoff.
 */
package com.cysanix.abtest.util;

import android.content.Context;

import com.cysanix.abtest.Plab;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlabEventProcessor {
    private static final String TAG = PlabEventProcessor.class.getSimpleName();
    /**
     * Held weakly so the process-wide singleton does not keep a Context alive; once it is
     * collected, flush does nothing.
     */
    private WeakReference<Context> contextRef = null;
    private PlabTrackRepository plabTrackRepository = null;
    private static final Object instanceLock = new Object();
    private static volatile PlabEventProcessor instance = null;
    /**
     * Written on the executor thread when a flush task starts running, not when flush is called,
     * so several calls inside the 10-second window can each queue a task.
     */
    private long lastFlushTime = 0;

    private PlabEventProcessor(Context context) {
        contextRef = new WeakReference<>(context);
        plabTrackRepository = PlabTrackRepository.getInstance(context);
    }

    public static PlabEventProcessor getInstance(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    // Only the first caller's Context is used; contexts passed on later calls are
                    // ignored.
                    instance = new PlabEventProcessor(context);
                }
            }
        }
        return instance;
    }


    public void send(JSONObject json, boolean dontFlushNow) {
        plabTrackRepository.addElem(json.toString());
        long now = System.currentTimeMillis();
        // Example: if the last flush began at t=0, a send at t=8000 only stores the event and a
        // send at t=12000 also flushes.
        if(!dontFlushNow && now - lastFlushTime > 10000) {
            flush();
        }
    }

    public void flush() {
        if (plabTrackRepository.size() > 0) {
            Context context = contextRef.get();
            if(context != null) {
                PlabRepository.submitNetworkTask(new PlabRepository.NetworkTask(context) {
                    @Override
                    public String executeLogic(Context context) {
                        try {
                            lastFlushTime = System.currentTimeMillis();
                            JSONArray sendingTrack = new JSONArray();
                            HashSet<String> keySet = new HashSet<String>();
                            List<String> values = new ArrayList<String>();
                            // Each call moves one key from pending to in-progress, so the loop
                            // ends when no pending keys remain; events added while it runs can
                            // join this batch.
                            PlabTrackRepository.ElemEntry elemEntry = plabTrackRepository.getNotStartedElem();

                            while (elemEntry != null) {
                                try {
                                    JSONObject trackJson = new JSONObject(elemEntry.getValue());
                                    sendingTrack.put(trackJson);
                                    keySet.add(elemEntry.getKey());
                                    values.add(elemEntry.getValue());
                                } catch (Exception ex) {
                                    PlabUtil.trace(ex);
                                }
                                elemEntry = plabTrackRepository.getNotStartedElem();
                            }



                            if (sendingTrack.length() > 0) {
                                boolean success = PlabRepository.sendTrack(sendingTrack.toString());
                                for (String key : keySet) {
                                    // On failure the keys go back to pending, so the retry's fresh
                                    // drain picks them up again; on success the stored values are
                                    // deleted.
                                    plabTrackRepository.finishElem(key, success);
                                }
                                if (Plab.DEBUG_MODE) {
                                    if (success) {
                                        PlabLogRepository.writeLogs(context, values);
                                    } else {
                                        PlabLogRepository.writeLogs(context, Collections.singletonList("sending error"));
                                    }
                                }
                                // Returning "error" makes the NetworkTask runnable retry, with the
                                // default budget of three retries.
                                if (!success) return "error";
                            }
                        } catch (Exception e) {
                            PlabUtil.trace(e);
                            return e.getMessage();
                        }
                        return null;
                    }
                });
            }
        }
    }
}
