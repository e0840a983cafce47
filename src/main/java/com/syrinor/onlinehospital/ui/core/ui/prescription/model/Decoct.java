/*
 * Record for a named, hospital-scoped entry with a pinyin string and a sort number, plus audit
 * fields. toString is its only behaviour.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model;

public class Decoct {

    public String id;
    /**
     * The user and modifier fields, and modifiedTime, are typed Object, so any value is held as
     * given and printed without quotes.
     */
    public Object createUserId;
    public Object createUserName;
    public String createTime;
    public Object modifiedUserId;
    public Object modifiedUserName;
    public Object modifiedTime;
    public int isDeleted;
    public String hospitalId;
    public String name;
    public String pinyin;
    /**
     * Being an int, orderNum defaults to 0 when never set.
     */
    public int orderNum;

    @Override
    public String toString() {
        return "Decoct{" +
                "id='" + id + '\'' +
                ", createUserId=" + createUserId +
                ", createUserName=" + createUserName +
                ", createTime='" + createTime + '\'' +
                ", modifiedUserId=" + modifiedUserId +
                ", modifiedUserName=" + modifiedUserName +
                ", modifiedTime=" + modifiedTime +
                ", isDeleted=" + isDeleted +
                ", hospitalId='" + hospitalId + '\'' +
                ", name='" + name + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", orderNum=" + orderNum +
                '}';
    }
}
