/*
 * Formats millisecond timestamps, held as doubles, as ages, relative descriptions and
 * locale-formatted dates or times. One lazily created instance is shared.
 */
package com.dalmevo.sfriends.helper;

import android.content.Context;

import java.util.Date;

public class ADDate {
    private static ADDate instance;

    public static ADDate getInstance() {
        if (instance == null) {
            instance = new ADDate();
        }
        return instance;
    }

    /**
     * Counts 365-day years and truncates; a timestamp 20 × 365 days old gives 20.
     */
    public int milliSecondToAge(double millisecond) {
        return (int) (((new Date().getTime() - millisecond) / (1000.0 * 60 * 60 * 24 * 365)));
    }

    /**
     * Works in seconds: 300 s ago gives "5 Minutes Ago" and 7200 s gives "2 Hours Ago"; a day or
     * more gives the locale date, and future times give "Just Now" because dt is negative.
     */
    public String timeToDescription(Context context, double time) {
        long now = new Date().getTime() / 1000;
        // The cast applies before the division, so time is truncated to a long and then to whole
        // seconds.
        long dt = now - (long) time / 1000;
        if (dt < 60) {
            return "Just Now";
        }
        if (dt < 3600) {
            return (int) dt / 60 + " Minutes Ago";
        }
        if (dt < 86400) {
            return (int) dt / 60 / 60 + " Hours Ago";
        }
        Date date = new Date((long) time);
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }

    public boolean timeWithInOneDay(double time) {
        long now = new Date().getTime() / 1000;
        long dt = now - (long) time / 1000;
        // True for anything less than 86400 seconds old, future times included.
        return dt < 60 * 60 * 24;
    }

    public String milliSecondToTime(Context context, double time) {
        Date date = new Date((long) time);
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    public String milliSecondToDate(Context context, double time) {
        Date date = new Date((long) time);
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }
}
