package com.branerio.sdk.facesign.base;

public interface Startable {

    /**
     * BaseDialog calls this after its content view and views are set up.
     */
    void start();

}
