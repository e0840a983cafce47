/*
 * Template header (number, name, grade name) with a list of nested item records. Each item names a
 * drug with its spec, dose, route, frequency, days, remark and dosage, nearly all held as Strings.
 * Price, unit options and stock are untyped. No parsing happens here.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.model;

import java.util.List;

/**
 * 模板详细信息
 */

public class RecipelTemplateDetial {

    /**
     * templateNum : T1
     * templateName : 凌汛出错
     * templateGradeName : 2
     * recipeTempItemList : [{"templateId":"013e80784d964c3fa1c8db20ed266a0b","sn":1,"drugId":"0c1b9b8e0ffeb074444f591c97c14708","drugName":"阿德福韦酯胶囊","spec":"10mg","dose":"21.72","doseUnit":"分钟","directionCode":"","direction":"脑内注射","frequencyCode":"","frequency":"一日四次","days":"0","remark":"2321","dosage":"0.00","dosageUnit":"分钟"}]
     */

    public String templateNum;
    public String templateName;
    public String templateGradeName;
    /**
     * The outer class has no toString override, so only the items print readably; a null list is
     * never replaced with an empty one.
     */
    public List<RecipeTempItemList> recipeTempItemList;

    /**
     * Static nested, so items can be built without an outer instance. Fields not in the sample
     * above, such as id or drugDosageForm, stay null when absent.
     */
    public static class RecipeTempItemList {

        public String id;
        public String createUserId;
        public String createUserName;
        public String createTime;
        public String modifiedUserId;
        public String modifiedUserName;
        public String modifiedTime;
        public String templateId;
        /**
         * sn is the only primitive item field, so an absent value reads as 0 and can't be told
         * apart from a real 0.
         */
        public int sn;
        public String drugId;
        public String drugName;
        public String spec;
        /**
         * Numeric values such as dose, days and dosage are Strings, e.g. "21.72" and "0.00" in the
         * sample, and must be parsed before any arithmetic.
         */
        public String dose;
        public String doseUnit;
        public String directionCode;
        public String direction;
        public String frequencyCode;
        public String frequency;
        /**
         * days is a String here; the sample shows "0".
         */
        public String days;
        public String remark;
        public String dosage;
        public String dosageUnit;
        public String drugDosageForm;
        public String drugDosageFormName;
        /**
         * price, drugDoseUnitOptions and stock are Object, so a number or string is held
         * unconverted. By contrast, DrugInventoryInfo keeps stock as a double and
         * DrugDoseUnitOptions keeps the options as a String.
         */
        public Object price;
        public Object drugDoseUnitOptions;
        public Object stock;

        @Override
        public String toString() {
            // Every String field is quoted, while sn and the three Object fields print bare.
            return "RecipeTempItemList{" +
                    "id='" + id + '\'' +
                    ", createUserId='" + createUserId + '\'' +
                    ", createUserName='" + createUserName + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", modifiedUserId='" + modifiedUserId + '\'' +
                    ", modifiedUserName='" + modifiedUserName + '\'' +
                    ", modifiedTime='" + modifiedTime + '\'' +
                    ", templateId='" + templateId + '\'' +
                    ", sn=" + sn +
                    ", drugId='" + drugId + '\'' +
                    ", drugName='" + drugName + '\'' +
                    ", spec='" + spec + '\'' +
                    ", dose='" + dose + '\'' +
                    ", doseUnit='" + doseUnit + '\'' +
                    ", directionCode='" + directionCode + '\'' +
                    ", direction='" + direction + '\'' +
                    ", frequencyCode='" + frequencyCode + '\'' +
                    ", frequency='" + frequency + '\'' +
                    ", days='" + days + '\'' +
                    ", remark='" + remark + '\'' +
                    ", dosage='" + dosage + '\'' +
                    ", dosageUnit='" + dosageUnit + '\'' +
                    ", drugDosageForm='" + drugDosageForm + '\'' +
                    ", drugDosageFormName='" + drugDosageFormName + '\'' +
                    ", price=" + price +
                    ", drugDoseUnitOptions=" + drugDoseUnitOptions +
                    ", stock=" + stock +
                    '}';
        }
    }
}
