package com.qualezo.bean;

/**
 * Logger settings, read once when Logger loads.
 */
public class AppConfig {

    public static boolean DEBUG_ENABLE = true;
    public static String DEBUG_TAG = "qualezo";
}
