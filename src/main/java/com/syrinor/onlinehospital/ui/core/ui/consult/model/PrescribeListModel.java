/*
 * Pairs an int, canPrescribeApp, which is 0 when unset, with a list of
 * PrescriptionListRecordsItem, and toString prints the list through the list's own toString, or
 * "null" if absent.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model;

import com.syrinor.onlinehospital.ui.core.ui.prescription.model.PrescriptionListRecordsItem;

import java.util.List;

public class PrescribeListModel {

    public int canPrescribeApp;
    public List<PrescriptionListRecordsItem> recipeList;

    @Override
    public String toString() {
        return "PrescribeListModel{" +
                "canPrescribeApp=" + canPrescribeApp +
                ", recipeList=" + recipeList +
                '}';
    }
}
