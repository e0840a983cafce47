/*
 * Field set matching the JSON sample above, for saving a template. It holds a parent type id, a
 * template id, grade and type codes kept as strings, a name, ids to delete, and items of
 * EditDetailModel's item type.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model;

import com.syrinor.onlinehospital.ui.core.ui.prescription.model.EditDetailModel;

import java.util.List;

/**
 * 添加模板
 */
public class AddTemplate {
    /*{"typeId":"abed70f156b744009bcb7f1a0613ed4e",
    "id":"",
    "templateGrade":"2",
    "templateType":"2",
    "templateName":"qwd",
    "recipeTempItemList":[]}
    */

    public String typeId;//  模板父级id  templateType必传
    /**
     * Empty in the sample above while the other fields are filled.
     */
    public String id;
    public String templateGrade;//模板类型 1-个人2-科室3-医院 8-会员
    public String templateType;//  模板类型 1-处方 2-中草药 3-西药 4-调理方
    public String templateName;//  模板名称


    /**
     * Not part of the sample, so it stays null unless set.
     */
    public List<String> willDeleItemsId;//将要删除的模板id
    public List<EditDetailModel.RecipeItem> recipeTempItemList;

    @Override
    public String toString() {
        // willDeleItemsId is left out of this string, so logged output never shows pending
        // deletions.
        return "AddTemplate{" +
                "typeId='" + typeId + '\'' +
                ", id='" + id + '\'' +
                ", templateGrade='" + templateGrade + '\'' +
                ", templateType='" + templateType + '\'' +
                ", templateName='" + templateName + '\'' +
                ", recipeTempItemList=" + recipeTempItemList +
                '}';
    }
}
