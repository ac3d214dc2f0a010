/*
 * Built from a username, password and server; declares no fields or methods.
 */
package com.jallavia.chat.state;

public class Credentials {

    public Credentials(String username, String password, String server) {

    }
}
