/*
 * Empty interface serving as the model type bound for BasePresenter.
 */
package com.branerio.sdk.facesign.base;

public interface BaseModel {
}
