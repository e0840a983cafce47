/*
 * Past prescription record with patient and doctor details and a list of prescribed drugs, each
 * given by unit, quantity, name and spec. Both classes implement Serializable, so a record
 * together with its drug list can be carried in an Intent or Bundle.
 */
package com.syrinor.onlinehospital.ui.common.ui.model;

import java.io.Serializable;
import java.util.List;

public class HistoryPrescribe implements Serializable {

    public String CREATED_AT;
    public String DOCTOR_NAME;
    public String DISEASE;
    public String SEX_NAME;
    public String FREE;
    public String ID_NUM;
    public String RECIPE_NUM;
    public String NAME;
    public String AGE;
    /**
     * The drug list is left out of toString output.
     */
    public List<OutpatientRecipeItemResultMap> outpatientRecipeItemResultMap;

    @Override
    public String toString() {
        return "HistoryPrescribe{" +
                "CREATED_AT='" + CREATED_AT + '\'' +
                ", DOCTOR_NAME='" + DOCTOR_NAME + '\'' +
                ", DISEASE='" + DISEASE + '\'' +
                ", SEX_NAME='" + SEX_NAME + '\'' +
                ", FREE=" + FREE +
                ", ID_NUM='" + ID_NUM + '\'' +
                ", RECIPE_NUM='" + RECIPE_NUM + '\'' +
                ", NAME='" + NAME + '\'' +
                ", AGE='" + AGE + '\'' +
                '}';
    }

    /**
     * Must also be Serializable, because serializing a HistoryPrescribe writes every item in
     * outpatientRecipeItemResultMap along with it.
     */
    public static class OutpatientRecipeItemResultMap implements Serializable {


        public String UNIT;
        public int QUANTITY;
        public String DRUG_NAME;
        public String SPEC;

        @Override
        public String toString() {
            return "OutpatientRecipeItemResultMap{" +
                    "UNIT='" + UNIT + '\'' +
                    ", QUANTITY=" + QUANTITY +
                    ", DRUG_NAME='" + DRUG_NAME + '\'' +
                    ", SPEC='" + SPEC + '\'' +
                    '}';
        }
    }
}
