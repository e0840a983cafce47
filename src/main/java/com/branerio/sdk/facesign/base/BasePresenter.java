/*
 * Presenter base that takes its context from the view, then builds its model through createModel
 * during construction, before subclass fields initialize.
 */
package com.branerio.sdk.facesign.base;

import android.content.Context;

public abstract class BasePresenter<V extends DialogView,M extends BaseModel> implements Startable {

    public V view;
    public M model;

    public Context context;

    public BasePresenter(V view) {
        this.view = view;
        this.context= view.getHostContext();
        model=createModel();
    }

    public abstract M createModel();
}
