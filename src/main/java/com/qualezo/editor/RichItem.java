/*
 * Holds one entry of editor content, a text string or an image URL, with the unused field left
 * null.
 */
package com.qualezo.editor;

//富文本中一项文字或图片的实体
public class RichItem {

    //图片的url
    private String imageUrl;

    //文本
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
