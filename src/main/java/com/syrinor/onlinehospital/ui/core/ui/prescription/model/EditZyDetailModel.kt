/*
 * Holds an editable prescription and its drug lines as mutable objects that can be passed whole
 * through Java serialization. The outer object carries the prescription's ids, advice and status.
 * It owns an optional list of RecipeItem lines and an optional list of string ids,
 * willDeleRecipeItems. Every nested class must also be Serializable for writing to succeed.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import java.io.Serializable

/**
 * Both list fields default to null rather than empty, so readers of recipeItemList or
 * willDeleRecipeItems must check for null; hospitalId is the only nullable string.
 */
class EditZyDetailModel(
    var id: String = "",
    var hospitalId: String? = "",
    var patientId: String = "",

    /** 患者信息id*/
    var patientItemId: String = "",

    /** 问诊id。可为空，不为空时，说明这条处方是通过问诊开出来的。*/
    var patientInquiryId: String = "",

    /** 建议*/
    var suggest: String = "",

    /** 当前处方状态。非空。-1 作废   2 新开 1 已发送 3待缴费 9待发药 10已发药*/
    var status: Int = 0,

    /**处方详情列表*/
    var recipeItemList: ArrayList<RecipeItem>? = null,


    var willDeleRecipeItems: ArrayList<String>? = null
) : Serializable {
    /**
     * RecipeItem implements Serializable itself because serializing the outer object writes each
     * list element, and a non-serializable element would throw NotSerializableException. dose and
     * amount are Double while price, dosage and days stay strings.
     */
    class RecipeItem(
        var id: String = "",

        /**处方id*/
        var recieId: String = "",

        /** 序号*/
        var sn: Int = 0,

        /**药品id*/
        var drugId: String = "",

        /**药品名称*/
        var drugName: String = "",

        /**规格*/
        var spec: String = "",

        /**用法代码*/
        var directionCode: String = "",

        /**用法*/
        var direction: String = "",

        /**用法代码*/
        var usageCode: String = "",

        /**用法*/
        var usage: String = "",

        /**剂量*/
        var dose: Double = 0.0,

        /**剂量单位*/
        var doseUnit: String = "",

        /**频次代码*/
        var frequencyCode: String = "",

        /**频次*/
        var frequency: String = "",

        /**单价*/
        var price: String = "",

        /**数量*/
        var amount: Double = 0.0,

        /**天数/用量*/
        var dosage: String = "",

        /**备注*/
        var remark: String = "",

        /** 单位*/
        var dosageUnit: String = "",

        /** 剂量单位选项*/
        var drugDoseUnitOptions: String = "",
        var days: String = ""

    ) : Serializable {
        /**
         * Overridden because a plain class, unlike a data class, would otherwise print only its
         * class name and hash.
         */
        override fun toString(): String {
            return "RecipeItem(id='$id', recieId='$recieId', sn=$sn, drugId='$drugId', drugName='$drugName', spec='$spec', directionCode='$directionCode', direction='$direction', dose=$dose, doseUnit='$doseUnit', frequencyCode='$frequencyCode', frequency='$frequency', price='$price', amount=$amount, remark='$remark',  dosageUnit='$dosageUnit', drugDoseUnitOptions='$drugDoseUnitOptions', days='$days')"
        }
    }
}
