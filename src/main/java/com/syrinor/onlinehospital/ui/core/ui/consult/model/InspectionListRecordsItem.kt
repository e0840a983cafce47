/*
 * Holds one inspection record row; Gson binds each property to the same-named JSON key.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model

data class InspectionListRecordsItem (

    val itemType:String,
    val createdAt:String,
    val orgCode:String,
    val outpatientNum:String,
    val selectType:String
)
