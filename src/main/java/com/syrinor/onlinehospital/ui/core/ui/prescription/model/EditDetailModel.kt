/*
 * Holds one prescription's editable detail and its drug lines as plain mutable values. Java
 * serialization can write the whole object graph, because the outer class, the nested item class
 * and the ArrayList fields are all Serializable.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model

import java.io.Serializable
import java.util.ArrayList

/**
 * hospitalId is the only nullable String. Both lists default to null rather than empty, so readers
 * must null-check them before iterating.
 */
class EditDetailModel(

    var id: String = "",
    var hospitalId: String? = "",
    var patientId: String = "",
    var patientItemId: String = "",
    var patientInquiryId: String = "",
    var suggest: String = "",
    var status: Int = 0,
    var doseNum: Int = 0,
    var decoctRegimenMethod: String = "",
    var recipeItemList: ArrayList<RecipeItem>? = null,
    var willDeleRecipeItems:ArrayList<String>? = null
) :
    Serializable {
    /**
     * These two are declared in the body, not the constructor, so they can only be set after
     * construction. They are still serialized as ordinary instance fields.
     */
    var templateName = ""
    var recipeTempItemList: ArrayList<RecipeItem>? = null


    /**
     * One drug line of a recipe. Only sn and amount are numeric; dose, price and days are kept as
     * text.
     */
    class RecipeItem(
        var id: String = "",
        var recieId: String = "",
        var sn: Int = 0,
        var drugId: String = "",
        var drugName: String = "",
        var spec: String = "",
        var directionCode: String = "",
        var direction: String = "",
        var usageCode: String = "",
        var usage: String = "",
        var directionCtm: String = "",
        var dose: String = "",
        var doseUnit: String = "",
        var frequencyCode: String = "",
        var frequency: String = "",
        var price: String = "",
        var amount: Double=0.0,
        var dosage:String = "",
        var remark: String = "",
        var dosageUnit: String = "",
        var drugDoseUnitOptions: String = "",
        var days: String = "",
    ) : Serializable {
        /**
         * The generated text leaves out usageCode, usage, directionCtm and dosage, so logs show no
         * values for them.
         */
        override fun toString(): String {
            return "RecipeItem(id='$id', recieId='$recieId', sn=$sn, drugId='$drugId', drugName='$drugName', spec='$spec', " +
                    "directionCode='$directionCode', direction='$direction', dose=$dose, doseUnit='$doseUnit', " +
                    "frequencyCode='$frequencyCode', frequency='$frequency', price='$price', amount=$amount, remark='$remark', " +
                    " dosageUnit='$dosageUnit', drugDoseUnitOptions='$drugDoseUnitOptions', days='$days')"
        }
    }


}
