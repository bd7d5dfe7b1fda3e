package net.talrabex.android.juyouhui.model;

import java.util.List;

import cn.bmob.v3.BmobObject;

/**
 * One game of the lists: a row of table Card. type 0 is a domestic game, 1 a foreign one.
 */
public class Card extends BmobObject {
    private String title;
    private String titleImage;
    private String date;
    private String article;
    private List<String> images;
    private String downloadURL;
    private int type;

    public String getTitle() {
        return title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public String getDate() {
        return date;
    }

    public String getArticle() {
        return article;
    }

    public List<String> getImages() {
        return images;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
