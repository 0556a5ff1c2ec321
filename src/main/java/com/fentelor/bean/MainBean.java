/*
 * One feed item as the server sends it. It is Serializable, so it can be put whole into an Intent
 * or Bundle. Most fields are read-only. Only the like flag and count, the comment and share counts
 * and the collection flag have setters, so these are what a screen updates locally after the user
 * acts.
 */
package com.fentelor.bean;

import java.io.Serializable;

/**
 * 一条头条内容，由Gson从服务器的JSON填充
 */
public class MainBean implements Serializable {
    /**
     * Gson leaves primitives the JSON omits at 0 or false, so a type of 0 means no type was sent.
     */
    private int id;
    private int type;//1视频，2gif，3图片，4文字
    private User user;
    private String content;
    private String text;
    /**
     * The like count is a string, unlike the int counters below, so changing it needs parsing and
     * formatting back.
     */
    private String num_praise;
    private boolean zan;
    private int commentCount;
    private int shareCount;
    private boolean collection;
    private int width;
    private int height;
    private String coverUrl;
    private String vedioUrl;
    private String gifUrl;
    private String gifCover;
    /**
     * Gson leaves this null when the JSON has no such field, so callers cannot count on an empty
     * array.
     */
    private String[] imageUrls;
    private boolean top;
    private String share_title;
    private String des;
    private String share_url;
    private String share_img;
    private boolean hasGift;
    private String smallGiftPic;
    private String bigGiftPic;
    private String getGiftPic;
    private int giftId;
    private int isover;//0活动进行中
    private int is_get;//1已领取
    private int arrivateCount;//还差的阅读数

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public String getText() {
        return text;
    }

    public String getNum_praise() {
        return num_praise;
    }

    public void setNum_praise(String num_praise) {
        this.num_praise = num_praise;
    }

    public boolean isZan() {
        return zan;
    }

    public void setIsZan(boolean zan) {
        this.zan = zan;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setIsCollection(boolean collection) {
        this.collection = collection;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getVedioUrl() {
        return vedioUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getGifCover() {
        return gifCover;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public boolean isTop() {
        return top;
    }

    public String getShare_title() {
        return share_title;
    }

    public String getDes() {
        return des;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_img() {
        return share_img;
    }

    public boolean isHasGift() {
        return hasGift;
    }

    public String getSmallGiftPic() {
        return smallGiftPic;
    }

    public String getBigGiftPic() {
        return bigGiftPic;
    }

    public String getGetGiftPic() {
        return getGiftPic;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getIsover() {
        return isover;
    }

    public int getIs_get() {
        return is_get;
    }

    public int getArrivateCount() {
        return arrivateCount;
    }
}
