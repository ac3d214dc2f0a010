/*
 * Event telling subscribers whether the network is connected; getEnabled returns the isConnected
 * constructor value.
 */
package com.jallavia.chat.state;

public class NetworkStateEvent {
    private boolean enabled;

    public NetworkStateEvent(int typeConnected, boolean isConnected) {
        enabled = isConnected;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
