/*
 * Holds one opinion entry as public, unvalidated fields, with a toString that prints every field
 * in declaration order.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model;

public class CommonOpinion {

    public String id;
    public String createUserId;
    public String createUserName;
    public String createTime;
    public String modifiedUserId;
    public String modifiedUserName;
    public String modifiedTime;
    /**
     * As ints, isDeleted and type read 0 when never assigned, the same as an explicit 0.
     */
    public int isDeleted;
    public String userId;
    public int type;
    public Object name;
    public String content;
    public Object order;


    /**
     * String fields are wrapped in single quotes, so a null one prints as 'null', while the int
     * fields and the Object fields name and order appear bare through their own toString.
     */
    @Override
    public String toString() {
        return "CommonOpinion{" +
                "id='" + id + '\'' +
                ", createUserId='" + createUserId + '\'' +
                ", createUserName='" + createUserName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", modifiedUserId='" + modifiedUserId + '\'' +
                ", modifiedUserName='" + modifiedUserName + '\'' +
                ", modifiedTime='" + modifiedTime + '\'' +
                ", isDeleted=" + isDeleted +
                ", userId='" + userId + '\'' +
                ", type=" + type +
                ", name=" + name +
                ", content='" + content + '\'' +
                ", order=" + order +
                '}';
    }
}
