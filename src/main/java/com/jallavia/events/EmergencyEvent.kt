package com.jallavia.events

/**
 * An emergency push received while the app is in front: who sent it and its text.
 */
data class EmergencyEvent(val userId: String?, val message: String)
