/*
 * Chat message persisted through LitePal, since it extends LitePalSupport; the constructor fills
 * diagnosisType, recUserId, patientInquiryId, type and content in one step.
 */
package com.syrinor.onlinehospital.ui.common.ui.model;

import org.litepal.crud.LitePalSupport;

public class ChatRequestItem extends LitePalSupport {

    public int diagnosisType = 0;
    public String recUserId;
    public String content;
    public boolean isShowDate;
    public String uuid;
    public String patientInquiryId;
    public int type = 0;

    /**
     * isShowDate stays false and uuid stays null until a caller sets them; toString prints
     * isShowDate but not uuid.
     */
    public ChatRequestItem(int diagnosisType, String recUserId, String patientInquiryId, int type, String content) {
        this.diagnosisType = diagnosisType;
        this.recUserId = recUserId;
        this.patientInquiryId = patientInquiryId;
        this.type = type;
        this.content = content;
    }

    @Override
    public String toString() {
        return "ChatRequestItem{" +
                ", diagnosisType=" + diagnosisType +
                ", recUserId='" + recUserId + '\'' +
                ", patientInquiryId='" + patientInquiryId + '\'' +
                ", type=" + type +
                ", content='" + content + '\'' +
                ", isShowDate=" + isShowDate +
                '}';
    }
}
