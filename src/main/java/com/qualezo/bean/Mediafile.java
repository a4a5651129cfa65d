/*
 * Groups four text values for one media file: an image URL, a file URL, a type and a time, all
 * stored as Strings. The only constructor takes all four, so every field is assigned at creation,
 * though any of them may be null.
 */
package com.qualezo.bean;

public class Mediafile {
    private String imagUrl;
    private String fileUrl;
    private String type;
    private String multfileTime;

    public Mediafile(String imagUrl, String fileUrl, String type, String multfileTime) {
        this.imagUrl = imagUrl;
        this.fileUrl = fileUrl;
        this.type = type;
        this.multfileTime = multfileTime;
    }



    public String getFileUrl() {
        return fileUrl;
    }

    public String getImagUrl() {
        return imagUrl;
    }

    public String getMultfileTime() {
        return multfileTime;
    }

    public String getType() {
        return type;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setImagUrl(String imagUrl) {
        this.imagUrl = imagUrl;
    }

    public void setMultfileTime(String multfileTime) {
        this.multfileTime = multfileTime;
    }

    public void setType(String type) {
        this.type = type;
    }


}
