/*
 * Callback that delivers reportType, isSign and caseFileNumber together as three strings.
 */
package com.qualezo.callback;

//string callback
public interface StringTripleCallback {
    void onResult(String reportType, String isSign, String caseFileNumber);
}
