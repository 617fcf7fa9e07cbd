// Stand-in for the maker's separate analytics library (only the members the app calls).
package com.zalrenex.maas360.android.app.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the maker's separate analytics library: only the members the app calls. It counts
 * sessions and events per day in memory and returns them in the columns the app reads. The
 * library's marker class (MaaS360AnalyticsCheck) is not part of it, so the SDK keeps analytics
 * off as it does without the library.
 */
public final class MaaS360Analytics {

    private static MaaS360Analytics instance;

    private final Map<String, long[]> sessions = new LinkedHashMap<>();
    private final Map<String, int[]> events = new LinkedHashMap<>();
    private final Map<String, Long> sessionStarts = new LinkedHashMap<>();

    private MaaS360Analytics() {
    }

    public static synchronized boolean isAnalyticsInitialized() {
        return instance != null;
    }

    public static synchronized void initAnalytics(Context context) {
        if (instance == null) {
            instance = new MaaS360Analytics();
        }
    }

    public static synchronized MaaS360Analytics getInstance() {
        return instance;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public synchronized void logSessionStart(String name) {
        sessionStarts.put(name, System.currentTimeMillis());
    }

    public synchronized void logSessionEnd(String name) {
        final Long start = sessionStarts.remove(name);
        if (start != null) {
            final String key = today() + "\n" + name;
            long[] row = sessions.get(key);
            if (row == null) {
                row = new long[2];
                sessions.put(key, row);
            }
            row[0]++;
            row[1] += System.currentTimeMillis() - start;
        }
    }

    public synchronized void logEvent(String name) {
        final String key = today() + "\n" + name;
        int[] row = events.get(key);
        if (row == null) {
            row = new int[1];
            events.put(key, row);
        }
        row[0]++;
    }

    public synchronized Cursor getAnalyticsSessionsData() {
        final MatrixCursor cursor = new MatrixCursor(new String[]{"session_date", "session_name", "session_count", "session_duration"});
        for (final Map.Entry<String, long[]> entry : sessions.entrySet()) {
            final String[] key = entry.getKey().split("\n", 2);
            cursor.addRow(new Object[]{key[0], key[1], (int) entry.getValue()[0], entry.getValue()[1]});
        }
        return cursor;
    }

    public synchronized Cursor getAnalyticsEventsData() {
        final MatrixCursor cursor = new MatrixCursor(new String[]{"event_date", "event_name", "event_count"});
        for (final Map.Entry<String, int[]> entry : events.entrySet()) {
            final String[] key = entry.getKey().split("\n", 2);
            cursor.addRow(new Object[]{key[0], key[1], entry.getValue()[0]});
        }
        return cursor;
    }

    public synchronized Cursor getAnalyticsSettingsData() {
        return new MatrixCursor(new String[]{"settings_name", "settings_value"});
    }

    public void unInitializeAnalytics() {
        synchronized (MaaS360Analytics.class) {
            instance = null;
        }
    }

    public synchronized void deleteAnalyticsDatabase() {
        sessions.clear();
        events.clear();
        sessionStarts.clear();
    }
}
