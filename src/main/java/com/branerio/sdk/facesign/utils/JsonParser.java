/*
 * Parses a JSON array into a List of the given element type. getParameterized keeps that element
 * type, so Gson builds T objects rather than maps.
 */
package com.branerio.sdk.facesign.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonParser {
    private static final JsonParser instance = new JsonParser();

    public static JsonParser getInstance() {
        return instance;
    }

    public <T> List<T> parseList(String json, Class<T> type) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
