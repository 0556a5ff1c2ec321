/*
 * One comment or reply on a post: its author, the user it answers, the time, the text, and the
 * current user's like state with the like count.
 */
package com.fentelor.bean;

public class Comment {
    private String id;
    private User user;
    private User replyUser;
    private String publicTime;
    private String content;
    private int type;//1评论，其他为回复
    private boolean zan;
    private String num_praise;

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public User getReplyUser() {
        return replyUser;
    }

    public String getPublicTime() {
        return publicTime;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public boolean isZan() {
        return zan;
    }

    /**
     * Only the like flag and count have setters, so these are the only fields a screen can change
     * in place after the object is filled.
     */
    public void setIsZan(boolean zan) {
        this.zan = zan;
    }

    public String getNum_praise() {
        return num_praise;
    }

    public void setNum_praise(String num_praise) {
        this.num_praise = num_praise;
    }
}
