/*
 * A row reports an action by its position in the list, and the listener decides what that action
 * means.
 */
package com.fentelor.listener;

/**
 * 列表条目的回调：评论的回复、删除媒体、领取礼物
 */
public interface CommentListener {
    void onCommentListener(int position);
}
