/*
 * LitePal-persisted chat room identified by roomId, holding its messages in messageList, which
 * starts empty rather than null.
 */
package com.syrinor.onlinehospital.ui.common.ui.model;

import java.util.ArrayList;

import org.litepal.crud.LitePalSupport;

public class ChatRoom extends LitePalSupport {
    public String roomId;
    public ArrayList<ChatRoomMessage> messageList = new ArrayList<>();

    @Override
    public String toString() {
        return "ChatRoom{" +
                "roomId='" + roomId + '\'' +
                ", messageList=" + messageList +
                '}';
    }
}
