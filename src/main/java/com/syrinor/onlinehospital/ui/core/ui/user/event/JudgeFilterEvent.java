/*
 * Carries one recipeType string, set by the constructor, to its receiver.
 */
package com.syrinor.onlinehospital.ui.core.ui.user.event;

/**
 * 处方用药指导
 */

public class JudgeFilterEvent {

    public String recipeType;

    public JudgeFilterEvent(String recipeType) {
        this.recipeType = recipeType;
    }

}
