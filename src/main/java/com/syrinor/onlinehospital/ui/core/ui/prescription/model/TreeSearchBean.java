/*
 * Record for one node of a tree, linked upward by parentId. It carries codes, a name, a title, two
 * pinyin strings, an order number, audit fields and untyped level, path and description values.
 * toString is its only method.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model;

public class TreeSearchBean {
    public String id;
    public Object createUserId;
    public Object createUserName;
    public String createTime;
    public Object modifiedUserId;
    public Object modifiedUserName;
    /**
     * Unlike the other audit fields here, modifiedTime is a String and is quoted in toString.
     */
    public String modifiedTime;
    public int isDeleted;
    /**
     * Only the parent link is stored; children must be found by matching other nodes' parentId to
     * this id.
     */
    public String parentId;
    public String bigCode;
    public String code;
    public String name;
    public String title;
    public String pinyin;
    public String spinyin;
    /**
     * treeLevel and path are Object, unlike TempTypeTree.Children, where the level is an int and
     * the path a String, so a null level survives here.
     */
    public Object treeLevel;
    public Object path;
    /**
     * orderNum is the only int besides isDeleted; both default to 0.
     */
    public int orderNum;
    public Object descript;

    @Override
    public String toString() {
        return "TreeSearchBean{" +
                "id='" + id + '\'' +
                ", createUserId=" + createUserId +
                ", createUserName=" + createUserName +
                ", createTime='" + createTime + '\'' +
                ", modifiedUserId=" + modifiedUserId +
                ", modifiedUserName=" + modifiedUserName +
                ", modifiedTime='" + modifiedTime + '\'' +
                ", isDeleted=" + isDeleted +
                ", parentId='" + parentId + '\'' +
                ", bigCode='" + bigCode + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", spinyin='" + spinyin + '\'' +
                ", treeLevel=" + treeLevel +
                ", path=" + path +
                ", orderNum=" + orderNum +
                ", descript=" + descript +
                '}';
    }
}
