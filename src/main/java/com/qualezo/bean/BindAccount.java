package com.qualezo.bean;

import java.util.List;

/**
 * The withdrawal accounts bound to the user. Only the count is read.
 */
public class BindAccount {

    private List<Object> detail;

    public List<Object> getDetail() {
        return detail;
    }
}
