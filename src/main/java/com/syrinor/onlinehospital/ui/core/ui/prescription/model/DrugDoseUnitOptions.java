/*
 * Wraps one string holding several unit options separated by '|', as the sample shows; this class
 * keeps it unsplit.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model;

public class DrugDoseUnitOptions {
    /*{
        "drugDoseUnitOptions": "毫克（mg）片|毫克（mg）|毫升（ml）片|毫升（ml）|克（g）|丸|克（g）丸|克（g）片|丝|丝毫（mg）|丸剂|个|个（胶囊剂）|丸（剂）|片（剂）片|丸（剂）"
    }*/

    public String drugDoseUnitOptions;

    @Override
    public String toString() {
        return "DrugDoseUnitOptions{" +
                "drugDoseUnitOptions='" + drugDoseUnitOptions + '\'' +
                '}';
    }
}
