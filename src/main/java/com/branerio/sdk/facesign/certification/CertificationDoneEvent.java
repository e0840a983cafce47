package com.branerio.sdk.facesign.certification;

/**
 * Posted when a certification flow ends, so that its screens close.
 */
public class CertificationDoneEvent {
}
