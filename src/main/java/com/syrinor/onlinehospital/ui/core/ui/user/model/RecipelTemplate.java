/*
 * Serializable summary of one template. It holds ids, number, name, spell code, numeric type and
 * grade codes, a grade name and a creation time. The item list and delete ids are untyped Objects.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model;

import java.io.Serializable;

/**
 * 录入处方选择模板
 *
 * 常用处方
 */

public class RecipelTemplate implements Serializable {

    public String id;
    public String typeId;//  模板父级id  templateType必传
    /**
     * hospitalId is Object, so toString prints it unquoted.
     */
    public Object hospitalId;//  医院id
    public String templateNum;//  模板编号
    public String templateName;//  模板名称
    public String spellCode;
    /**
     * templateType and templateGrade are ints here but Strings in AddTemplate, so copying between
     * them needs conversion, e.g. 2 to "2".
     */
    public int templateType;//  模板类型 1-处方 2-中草药 3-西药 4-调理方
    public int templateGrade;//  模板类型 1-个人（名称保存个人2群组3医院）2-科室3-医院 8-会员
    public String templateGradeName;
    public String createTime;

    /**
     * Because the class is Serializable, whatever object is stored here must itself be
     * serializable, or Java serialization throws NotSerializableException.
     */
    public Object recipeTempItemList;

    /**
     * The same serialization rule applies to this Object field.
     */
    public Object willDeleItemsId;

    @Override
    public String toString() {
        return "RecipelTemplate{" +
                "id='" + id + '\'' +
                ", typeId='" + typeId + '\'' +
                ", hospitalId=" + hospitalId +
                ", templateNum='" + templateNum + '\'' +
                ", templateName='" + templateName + '\'' +
                ", spellCode='" + spellCode + '\'' +
                ", templateType=" + templateType +
                ", templateGrade=" + templateGrade +
                ", templateGradeName='" + templateGradeName + '\'' +
                ", createTime='" + createTime + '\'' +
                ", recipeTempItemList=" + recipeTempItemList +
                ", willDeleItemsId=" + willDeleItemsId +
                '}';
    }
}
