/*
 * Holds a single String, recipeInfoStr, printed in quotes by toString.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model;

public class OutpatientDetial {
    public String recipeInfoStr;

    @Override
    public String toString() {
        return "OutpatientDetial{" +
                "recipeInfoStr='" + recipeInfoStr + '\'' +
                '}';
    }
}
