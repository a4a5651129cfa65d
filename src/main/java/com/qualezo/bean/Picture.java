/*
 * Holds one prescription string, set once through the constructor.
 */
package com.qualezo.bean;

public class Picture {
    private String prescription;

    public Picture(String prescription) {
        this.prescription = prescription;
    }
}
