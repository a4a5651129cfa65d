package com.qualezo.bean;

import java.util.List;

/**
 * A doctor's sign-up offers.
 */
public class SignChoice {

    private List<DetailBean> detail;

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * period is in months, gold is the price.
     */
    public static class DetailBean {

        private long id;
        private int period;
        private int gold;

        public long getId() {
            return id;
        }

        public int getPeriod() {
            return period;
        }

        public int getGold() {
            return gold;
        }
    }
}
