/*
 * Holds one push message in memory, with getters and setters only, next to the columns of
 * table_message that DatabaseHelper creates.
 */
package com.app.mixpay.beans;

/**
 * A push message as stored in table_message.
 */
public class XGNotification {

    /**
     * The row id, which comes from the autoincrement primary key of table_message.
     */
    private int id;
    /**
     * A long, so a message id beyond int range stays whole.
     */
    private long msg_id;
    private String title;
    private String content;
    private String activity;
    private int notificationActionType;
    /**
     * Kept as text, so ordering by it is string order, not time order.
     */
    private String update_time;
    /**
     * An int rather than a boolean; this class names no read or unread values.
     */
    private int is_read;

    public String getActivity() {
        return activity;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public int getIs_read() {
        return is_read;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setNotificationActionType(int notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
