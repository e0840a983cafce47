/*
 * Holds a single stock count as a double, so fractional quantities fit.
 */
package com.syrinor.onlinehospital.ui.core.ui.prescription.model;

public class DrugInventoryInfo {
    /*{
        "stock": 1262
    }*/
    public double stock;//库存
    @Override
    public String toString() {
        return "DrugInventoryInfo{" +
                "stock=" + stock +
                '}';
    }
}
