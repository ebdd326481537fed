/*
 * Holds three independent change flags and reports them together as one content status.
 */
package com.drateno.sdk.yoping;

/**
 * Change flags filled by UserActivityManage's sync. Any set flag counts as a new message.
 */
public class UserStatusManager implements ContentStatus {
    private boolean topicChanged;
    private boolean replyChanged;
    private boolean likeChanged;

    public void setTopicChanged(boolean changed) {
        topicChanged = changed;
    }

    public void setReplyChanged(boolean changed) {
        replyChanged = changed;
    }

    public void setLikeChanged(boolean changed) {
        likeChanged = changed;
    }

    @Override
    public boolean hasNewMessage() {
        // A flag stays set until it is cleared with false. For example, topic false, reply true
        // and like false gives true.
        return topicChanged || replyChanged || likeChanged;
    }
}
