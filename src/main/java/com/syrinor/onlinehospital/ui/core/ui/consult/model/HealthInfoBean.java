/*
 * Bundles a person's health record: a BaseInfo block, three history strings, and lists of
 * ChildBirth and InoculationHistory entries. The outer class and all three nested types implement
 * Serializable, so the whole graph can go through Java serialization as long as the List objects
 * assigned are serializable too. Only the nested types override toString, and HealthInfoBean
 * itself keeps the default from Object.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model;

import java.io.Serializable;
import java.util.List;

public class HealthInfoBean  implements Serializable {

    public BaseInfo baseInfo;
    public String allergyHistory;
    public String diseaseHistory;
    public String operationHistory;
    /**
     * Nothing here initialises the two lists, so both stay null until assigned, and callers
     * iterating them see null rather than an empty list.
     */
    public List<ChildBirth> childBirth;
    public List<InoculationHistory> inoculationHistory;

    /**
     * Declared as a static nested class, so it can be created and serialized without an enclosing
     * HealthInfoBean instance.
     */
    public static class BaseInfo implements Serializable {
        public String aboName;
        public String nationName;
        public String address;
        public String disabilityName;
        public String sex;
        public String maritalStatusName;
        public String occupationName;
        public String name;
        public String bornDate;
        public String idNum;

        /**
         * Prints all ten String fields in single quotes, in declaration order.
         */
        @Override
        public String toString() {
            return "BaseInfo{" +
                    "aboName='" + aboName + '\'' +
                    ", nationName='" + nationName + '\'' +
                    ", address='" + address + '\'' +
                    ", disabilityName='" + disabilityName + '\'' +
                    ", sex='" + sex + '\'' +
                    ", maritalStatusName='" + maritalStatusName + '\'' +
                    ", occupationName='" + occupationName + '\'' +
                    ", name='" + name + '\'' +
                    ", bornDate='" + bornDate + '\'' +
                    ", idNum='" + idNum + '\'' +
                    '}';
        }
    }

    /**
     * birthNum is the only int field here and defaults to 0, and the upper-case MATERNAL_MANUAL_ID
     * name appears verbatim in toString.
     */
    public static class ChildBirth implements Serializable {
        public String MATERNAL_MANUAL_ID;
        public String deliveryPlace;
        public int birthNum;
        public String deliveryTime;

        @Override
        public String toString() {
            return "ChildBirth{" +
                    "MATERNAL_MANUAL_ID='" + MATERNAL_MANUAL_ID + '\'' +
                    ", deliveryPlace='" + deliveryPlace + '\'' +
                    ", birthNum=" + birthNum +
                    ", deliveryTime='" + deliveryTime + '\'' +
                    '}';
        }
    }

    /**
     * Three String fields, each quoted in toString, and none is checked or parsed as a date here.
     */
    public static class InoculationHistory  implements Serializable {
        public String vaccineName;
        public String orgName;
        public String inoculateDate;

        @Override
        public String toString() {
            return "InoculationHistory{" +
                    "vaccineName='" + vaccineName + '\'' +
                    ", orgName='" + orgName + '\'' +
                    ", inoculateDate='" + inoculateDate + '\'' +
                    '}';
        }


    }
}
