/*
 * Plain public-field record for a suggestion entry. It holds audit fields (creator, modifier,
 * times as strings), a deletion flag, an owner id, a type, a name, content and an untyped order
 * value. Its only method is toString, which quotes the string fields and prints the numbers and
 * order bare.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model;

/**
 * 添加意见返回体
 */
public class AddSuggest {

    public String id;
    public String createUserId;
    public String createUserName;
    public String createTime;
    public String modifiedUserId;
    public String modifiedUserName;
    public String modifiedTime;
    /**
     * isDeleted and type are ints, so if never assigned they stay at 0.
     */
    public int isDeleted;
    public String userId;
    public int type;
    public String name;
    public String content;
    /**
     * Declared as Object, so any value type is held unconverted; toString prints it through its
     * own toString, or as null.
     */
    public Object order;

    @Override
    public String toString() {
        return "AddSuggest{" +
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
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", order=" + order +
                '}';
    }
}
