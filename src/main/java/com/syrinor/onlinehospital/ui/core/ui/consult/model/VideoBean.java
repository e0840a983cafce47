/*
 * Carries one video consultation record as public fields with no validation or logic beyond
 * toString. Only endTime and itemFullAddress are declared String, and every other field is Object,
 * so values can be of any runtime type and callers must check or cast before use. Unset fields
 * stay null, because no field has an initializer.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model;

public class VideoBean {

    /**
     * Object typing here means id, the timestamps and the flags such as isDeleted have no fixed
     * type, so comparing them requires equals on whatever runtime type was stored.
     */
    public Object id;
    public Object createUserId;
    public Object createUserName;
    public Object createTime;
    public Object modifiedUserId;
    public Object modifiedUserName;
    public Object modifiedTime;
    public Object isDeleted;
    public Object diagnosisType;
    public Object hospitalId;
    public Object outPatientNum;
    public Object bookStartTime;
    public Object bookEndTime;
    /**
     * Of the time fields, endTime alone is typed String, which lets callers use it as text without
     * a cast, while startTime, bookStartTime and bookEndTime stay Object.
     */
    public String endTime;
    public Object startTime;
    public Object videoSequence;
    public Object doctorId;
    public Object doctorName;
    public Object patientId;
    public Object patientItemId;
    public Object patientItemName;
    public Object patientItemAge;
    public Object medicalCardNum;
    public Object medicalCardType;
    public Object itemCardNumber;
    public Object itemCardTypeCode;
    public Object itemMobile;
    public Object itemSex;
    public Object itemBirthday;
    public Object itemProvince;
    public Object itemCity;
    public Object itemArea;
    public Object itemAddress;
    public Object itemRelationship;
    public Object purpose;
    public Object purposeCode;
    public Object descript;
    public Object amount;
    /**
     * The Vedio spellings here and below are the actual field names and must be kept as written by
     * any code that refers to them.
     */
    public Object vedioRoomId;
    public Object fileIds;

    /**
     * status, isShow and getVedioFailTimes are Object as well, so a missing value is null rather
     * than 0.
     */
    public Object status;
    public Object isShow;
    public Object orderTime;
    public Object doctorVedioUrl;
    public Object doctorVedioFileId;
    public Object patientVedioUrl;
    public Object patientVedioFileId;
    public Object getVedioFailTimes;
    public Object formId;
    /**
     * The only field besides endTime typed as String, and the only one that toString wraps in
     * quotes.
     */
    public String itemFullAddress;

    /**
     * Lists every field in declaration order. Object fields print through their own toString or as
     * null, and endTime is printed without quotes even though it is a String, so only
     * itemFullAddress appears quoted.
     */
    @Override
    public String toString() {
        return "VideoBean{" +
                "id=" + id +
                ", createUserId=" + createUserId +
                ", createUserName=" + createUserName +
                ", createTime=" + createTime +
                ", modifiedUserId=" + modifiedUserId +
                ", modifiedUserName=" + modifiedUserName +
                ", modifiedTime=" + modifiedTime +
                ", isDeleted=" + isDeleted +
                ", diagnosisType=" + diagnosisType +
                ", hospitalId=" + hospitalId +
                ", outPatientNum=" + outPatientNum +
                ", bookStartTime=" + bookStartTime +
                ", bookEndTime=" + bookEndTime +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                ", videoSequence=" + videoSequence +
                ", doctorId=" + doctorId +
                ", doctorName=" + doctorName +
                ", patientId=" + patientId +
                ", patientItemId=" + patientItemId +
                ", patientItemName=" + patientItemName +
                ", patientItemAge=" + patientItemAge +
                ", medicalCardNum=" + medicalCardNum +
                ", medicalCardType=" + medicalCardType +
                ", itemCardNumber=" + itemCardNumber +
                ", itemCardTypeCode=" + itemCardTypeCode +
                ", itemMobile=" + itemMobile +
                ", itemSex=" + itemSex +
                ", itemBirthday=" + itemBirthday +
                ", itemProvince=" + itemProvince +
                ", itemCity=" + itemCity +
                ", itemArea=" + itemArea +
                ", itemAddress=" + itemAddress +
                ", itemRelationship=" + itemRelationship +
                ", purpose=" + purpose +
                ", purposeCode=" + purposeCode +
                ", descript=" + descript +
                ", amount=" + amount +
                ", vedioRoomId=" + vedioRoomId +
                ", fileIds=" + fileIds +
                ", status=" + status +
                ", isShow=" + isShow +
                ", orderTime=" + orderTime +
                ", doctorVedioUrl=" + doctorVedioUrl +
                ", doctorVedioFileId=" + doctorVedioFileId +
                ", patientVedioUrl=" + patientVedioUrl +
                ", patientVedioFileId=" + patientVedioFileId +
                ", getVedioFailTimes=" + getVedioFailTimes +
                ", formId=" + formId +
                ", itemFullAddress='" + itemFullAddress + '\'' +
                '}';
    }
}
