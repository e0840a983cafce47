/*
 * Holds one consult room record as public fields with no validation, plus a toString that lists
 * all thirteen fields in declaration order.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model;

public class ConsultRoomBean {
    public String id;
    public String createUserId;
    public String createUserName;
    public String createTime;
    public String modifiedUserId;
    public String modifiedUserName;
    public String modifiedTime;
    /**
     * isDeleted and status are ints, so an instance whose fields were never set reports 0 for
     * both.
     */
    public int isDeleted;
    public String hospitalId;
    public String code;
    public String name;
    public int status;
    public String descript;

    /**
     * Quotes every String field but prints the two ints unquoted, and a null String shows as
     * 'null' because concatenation turns null into that text.
     */
    @Override
    public String toString() {
        return "ConsultRoomBean{" +
                "id='" + id + '\'' +
                ", createUserId='" + createUserId + '\'' +
                ", createUserName='" + createUserName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", modifiedUserId='" + modifiedUserId + '\'' +
                ", modifiedUserName='" + modifiedUserName + '\'' +
                ", modifiedTime='" + modifiedTime + '\'' +
                ", isDeleted=" + isDeleted +
                ", hospitalId='" + hospitalId + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", descript='" + descript + '\'' +
                '}';
    }
}
