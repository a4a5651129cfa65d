/*
 * Stand-in for the Hyphenate (Easemob) chat SDK's HyphenateException (com.hyphenate.exceptions). The served SDK
 * needs native libraries and its own servers; the in-process replacement throws this for a refused call.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String description) {
        super(description);
    }
}
