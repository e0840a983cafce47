/*
 * Carries one public flag, set at construction, for a socket connection state.
 */
package com.syrinor.onlinehospital.ui.socket.event;

public class SocketConnectEvent {
    public boolean isConnect;
    public SocketConnectEvent(boolean isConnect){
        this.isConnect=isConnect;
    }
}
