package com.branerio.sdk.facesign.model;

/**
 * Posted when the agreement is accepted from the jump entry.
 */
public class JumpSignEvent {
}
