package com.branerio.sdk.facesign.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonParser2 {
    private static final JsonParser2 instance = new JsonParser2();

    public static JsonParser2 getInstance() {
        return instance;
    }

    public <T> List<T> parseList(String json, Class<T> type) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
