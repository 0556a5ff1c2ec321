/*
 * One entry in a reply list: the comment or reply, its author, the user it answers, the time, both
 * texts, and the whole feed item it belongs to.
 */
package com.fentelor.bean;

public class Reply {
    private int replyType;//1评论，2回复
    private User user;
    private User replyUser;
    private String publicTime;
    private String comment;
    private String replyContent;
    private MainBean mainBean;

    public int getReplyType() {
        return replyType;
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

    public String getComment() {
        return comment;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public MainBean getMainBean() {
        return mainBean;
    }
}
