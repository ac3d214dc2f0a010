package com.jallavia.events

/**
 * Posted when a group was created, changed, joined or left, so that group lists reload.
 */
data class GroupListEvent(val refresh: Boolean)
