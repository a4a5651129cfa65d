/*
 * Describes a category response split by sex. DetailBean holds a ManBean and a WomenBean, and each
 * of those has six string lists keyed by body region: abdomen, chest, foot, genital, hand and
 * head. The two inner types have identical fields but are separate classes, so code that handles
 * both must treat them separately. Every getter returns the stored list itself, so a change a
 * caller makes to a returned list shows up in the object.
 */
package com.qualezo.bean;

import java.util.List;

public class MoreCaseCategory {

    private DetailBean detail;
    private String result;

    public DetailBean getDetail() {
        return detail;
    }

    public String getResult() {
        return result;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public static class DetailBean {

        /**
         * Either side may be null if it was never set, so a reader needs to check both this field
         * and the region list it wants.
         */
        private ManBean man;
        private WomenBean women;

        public ManBean getMan() {
            return man;
        }

        public WomenBean getWomen() {
            return women;
        }

        public void setMan(ManBean man) {
            this.man = man;
        }

        public void setWomen(WomenBean women) {
            this.women = women;
        }

        /**
         * Each region list is independent. A region that was never set is null rather than an
         * empty list.
         */
        public static class ManBean {

            /**
             * The same string may appear in several regions, or more than once in one region;
             * nothing here checks for duplicates.
             */
            private List<String> abdomen;
            private List<String> chest;
            private List<String> foot;
            private List<String> genital;
            private List<String> hand;
            private List<String> head;

            public List<String> getAbdomen() {
                return abdomen;
            }

            public List<String> getChest() {
                return chest;
            }

            public List<String> getFoot() {
                return foot;
            }

            public List<String> getGenital() {
                return genital;
            }

            public List<String> getHand() {
                return hand;
            }

            public List<String> getHead() {
                return head;
            }

            public void setAbdomen(List<String> abdomen) {
                this.abdomen = abdomen;
            }

            public void setChest(List<String> chest) {
                this.chest = chest;
            }

            public void setFoot(List<String> foot) {
                this.foot = foot;
            }

            public void setGenital(List<String> genital) {
                this.genital = genital;
            }

            public void setHand(List<String> hand) {
                this.hand = hand;
            }

            public void setHead(List<String> head) {
                this.head = head;
            }
        }

        /**
         * Mirrors ManBean field for field. A field added to one class must be added to the other
         * by hand to keep the two in step.
         */
        public static class WomenBean {

            private List<String> abdomen;
            private List<String> chest;
            private List<String> foot;
            private List<String> genital;
            private List<String> hand;
            private List<String> head;

            public List<String> getAbdomen() {
                return abdomen;
            }

            public List<String> getChest() {
                return chest;
            }

            public List<String> getFoot() {
                return foot;
            }

            public List<String> getGenital() {
                return genital;
            }

            public List<String> getHand() {
                return hand;
            }

            public List<String> getHead() {
                return head;
            }

            public void setAbdomen(List<String> abdomen) {
                this.abdomen = abdomen;
            }

            public void setChest(List<String> chest) {
                this.chest = chest;
            }

            public void setFoot(List<String> foot) {
                this.foot = foot;
            }

            public void setGenital(List<String> genital) {
                this.genital = genital;
            }

            public void setHand(List<String> hand) {
                this.hand = hand;
            }

            public void setHead(List<String> head) {
                this.head = head;
            }
        }
    }
}
