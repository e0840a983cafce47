/*
 * Unread message counts, a total plus healthConsultationCount, vedioCount and textImageCount, with
 * a toString that prints all four.
 */
package com.syrinor.onlinehospital.ui.common.ui.model;

public class AllUnreadMsg {

    public int total;
    public int healthConsultationCount;
    public int vedioCount;
    public int textImageCount;

    @Override
    public String toString() {
        return "AllUnreadMsg{" +
                "total=" + total +
                ", healthConsultationCount=" + healthConsultationCount +
                ", vedioCount=" + vedioCount +
                ", textImageCount=" + textImageCount +
                '}';
    }
}
