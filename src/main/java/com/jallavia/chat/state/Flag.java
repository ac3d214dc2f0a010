/*
 * Boolean wrapper whose value is fixed at construction and read through getEnabled.
 */
package com.jallavia.chat.state;

public class Flag {

    private boolean enabled;

    public Flag(boolean flag) {
        enabled = flag;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
