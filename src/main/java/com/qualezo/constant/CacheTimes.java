package com.qualezo.constant;

/**
 * Time units for the re-examination window: a visit stays open for dayHours whole hours.
 */
public class CacheTimes {

    public static final long hourMillis = 60 * 60 * 1000L;
    public static final int dayHours = 24;
}
