/*
 * Data holder pairing a private integer type with a connected flag.
 */
package com.jallavia.chat.connection

data class ConnectionModel(private var type: Int = 0,
                           var isConnected: Boolean = false)
