/*
 * An agreement's numeric id and the URL of its content.
 */
package com.branerio.sdk.facesign.model;

public class Protocol {
    private long id;
    private String contentUrl;

    public long getId() {
        return id;
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
