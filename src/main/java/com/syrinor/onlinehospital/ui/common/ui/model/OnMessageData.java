/*
 * Describes the body of one chat message, whose content holds either text or a file id depending
 * on type, and turns itself into JSON with Gson in toString(). The transient showDate flag is
 * skipped by Gson, so it only steers whether a date is shown on screen.
 */
package com.syrinor.onlinehospital.ui.common.ui.model;

import com.blankj.utilcode.util.GsonUtils;

/**
 * The payload of one chat message.
 */
public class OnMessageData {
    public String createTime;
    public String patientInquiryId;//问诊记录id
    public int type;//消息类别 0 文字，1 语音，2 图片，3 图片（附件）
    public String content;//文本内容或文件id
    public Integer duration;//语音时长，以秒为单位
    /**
     * voiceIsRead, id and isRead start as empty strings rather than null, and the five-argument
     * constructor keeps those defaults.
     */
    public String voiceIsRead = "";
    public String id = "";
    public String isRead = "";
    public transient boolean showDate;//判断是否需要展示date

    public OnMessageData() {
    }

    public OnMessageData(String createTime, String patientInquiryId, int type, String content, Integer duration) {
        this.createTime = createTime;
        this.patientInquiryId = patientInquiryId;
        this.type = type;
        this.content = content;
        this.duration = duration;
    }

    public OnMessageData(String createTime, String patientInquiryId, int type, String content, Integer duration,
                         String voiceIsRead, String id, String isRead, Boolean isShowDate) {
        this(createTime, patientInquiryId, type, content, duration);
        this.voiceIsRead = voiceIsRead;
        this.id = id;
        this.isRead = isRead;
        // A null isShowDate counts as false.
        this.showDate = isShowDate != null && isShowDate;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }
}
