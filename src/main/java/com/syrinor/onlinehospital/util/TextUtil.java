/*
 * Null-safe text helpers: getText turns a null or empty string into an empty one, and getFillText
 * turns it into a dash placeholder.
 */
package com.syrinor.onlinehospital.util;

import com.blankj.utilcode.util.ObjectUtils;

public class TextUtil {


    public static String getText(String str){
        if(ObjectUtils.isNotEmpty(str)){
            return str;
        }
        return "";
    }

    public static String getFillText(String str){
        if(ObjectUtils.isNotEmpty(str)){
            return str;
        }
        return "-";
    }

}
