package com.qualezo.bean;

import java.util.List;

/**
 * Disease names of a body part, organ or system, as shown in the body-map list.
 */
public class CaseName {

    private List<String> detail;

    public List<String> getDetail() {
        return detail;
    }
}
