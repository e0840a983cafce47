/*
 * Holds one row of a list as six public String fields, with no validation or parsing, not even of
 * treatDate.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model;

public class OutpatientList {

    public String orgName;
    public String typeName;
    public String id;
    public String depName;
    public String treatDate;
    public String treatmentId;

    /**
     * Quotes each field and prints null ones as 'null', so empty and missing values can be told
     * apart.
     */
    @Override
    public String toString() {
        return "OutpatientList{" +
                "orgName='" + orgName + '\'' +
                ", typeName='" + typeName + '\'' +
                ", id='" + id + '\'' +
                ", depName='" + depName + '\'' +
                ", treatDate='" + treatDate + '\'' +
                ", treatmentId='" + treatmentId + '\'' +
                '}';
    }
}
