/*
 * Carries the routing fields of one chat frame, with its payload nested under data as an
 * OnMessageData, and turns the whole object into JSON through Gson reflection in toString().
 * Because loading is transient, Gson skips it, so that flag is display state on the device and is
 * never part of the JSON.
 */
package com.syrinor.onlinehospital.ui.common.ui.model;

import com.blankj.utilcode.util.GsonUtils;

/**
 * One chat message as it goes on the socket; toString() is its JSON.
 */
public class OnMessage {
    public String heartBeat;//是否是心跳检测包 ，1： 心跳包 0：消息包
    public String id;//当前这一条会话ID
    public String sendUserId;
    public int diagnosisType;//会话类别
    public String recUserId;
    public OnMessageData data;
    public transient boolean loading;//是否是在接收中

    public OnMessage() {
    }

    public OnMessage(String heartBeat, String id, String sendUserId, int diagnosisType, String recUserId, OnMessageData data) {
        // A frame built with this constructor starts with loading false.
        this(heartBeat, id, sendUserId, diagnosisType, recUserId, data, false);
    }

    public OnMessage(String heartBeat, String id, String sendUserId, int diagnosisType, String recUserId, OnMessageData data, boolean loading) {
        this.heartBeat = heartBeat;
        this.id = id;
        this.sendUserId = sendUserId;
        this.diagnosisType = diagnosisType;
        this.recUserId = recUserId;
        this.data = data;
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }
}
