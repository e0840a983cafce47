/*
 * Pairs an error message with a list of prescription items. The list reuses the nested item type
 * from EditDetailModel, so items here share their fields with that model. The sample above shows
 * two items that differ only in cost, each with dosage, frequency, days and cost.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model;

import java.util.List;

/**
 * 处方复制.
 */
public class CopyRecipe {
    /**
     * errMsg :
     * recipeItemList : [{"createUserId":"","createUserName":"","createTime":"","modifiedUserId":"","modifiedUserName":"","modifiedTime":"","orderNum":15,"recipeId":"fc36b665599443c38505f2f1733d5336","itemsNum":"","createTimeStr":"","drugId":"ce64ec9e81b8b41236d1ac3c4bb2bf00","drugTitle":"金嗓子喉片","drugNum":"2.00","itemValue":"粒","drugSpec":"1.4g*1.5g*32粒*6板","dosage":10,"dosageUnit":"毫升","direction":"口服","frequency":"一日三次","days":20,"eachDose":50,"eachDoseUnit":"毫升","morningDose":0,"morningDoseUnit":"","noonDose":0,"noonDoseUnit":"","nightDose":0,"nightDoseUnit":"","deptId":"1107","experts":"","recipeType":"普通","recipePdfUrl":"","prescriPdfUrl":"","itemStatus":"0","recipeTempItemId":"","disposalAdviceId":"4028a8e3741d5d2e01741d5d751e0000","regItemsInstructions":"","classification":"1","entrustId":"","zipflag":"0","pipeline":"106;2.2","cost":5.21,"classCode":"120190905003","entrustName":""},{"createUserId":"","createUserName":"","createTime":"","modifiedUserId":"","modifiedUserName":"","modifiedTime":"","orderNum":15,"recipeId":"fc36b665599443c38505f2f1733d5336","itemsNum":"","createTimeStr":"","drugId":"ce64ec9e81b8b41236d1ac3c4bb2bf00","drugTitle":"金嗓子喉片","drugNum":"2.00","itemValue":"粒","drugSpec":"1.4g*1.5g*32粒*6板","dosage":10,"dosageUnit":"毫升","direction":"口服","frequency":"一日三次","days":20,"eachDose":50,"eachDoseUnit":"毫升","morningDose":0,"morningDoseUnit":"","noonDose":0,"noonDoseUnit":"","nightDose":0,"nightDoseUnit":"","deptId":"1107","experts":"","recipeType":"普通","recipePdfUrl":"","prescriPdfUrl":"","itemStatus":"0","recipeTempItemId":"","disposalAdviceId":"4028a8e3741d5d2e01741d5d751e0000","regItemsInstructions":"","classification":"1","entrustId":"","zipflag":"0","pipeline":"106;2.2","cost":7.89,"classCode":"120190905003","entrustName":""}]
     */

    public String errMsg;
    /**
     * The element type lives elsewhere; a null list prints as null in toString, while an empty
     * list prints as [].
     */
    public List<EditDetailModel.RecipeItem> recipeItemList;

    @Override
    public String toString() {
        // Item rendering relies on the list's own toString, which in turn uses each item's
        // toString.
        return "CopyRecipe{" +
                "errMsg='" + errMsg + '\'' +
                ", recipeItemList=" + recipeItemList +
                '}';
    }
}
