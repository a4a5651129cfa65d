package com.qualezo.bean;

/**
 * One body-map photo group: its front and back drawables and the side now shown. A new group
 * shows its front.
 */
public class BodyPhoto {

    public boolean isfront = true;
    private int frontRes;
    private int backRes;

    public BodyPhoto(int frontRes, int backRes) {
        this.frontRes = frontRes;
        this.backRes = backRes;
    }

    public int getFrontRes() {
        return frontRes;
    }

    public int getBackRes() {
        return backRes;
    }

    public void setIsfront(boolean isfront) {
        this.isfront = isfront;
    }
}
