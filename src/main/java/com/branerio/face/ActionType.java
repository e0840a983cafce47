/*
 * Outcomes a liveness check reports: all actions done, or overtime.
 */
package com.branerio.face;

public enum ActionType {
    ACTION_COMPLETE, ACTION_OVERTIME
}
