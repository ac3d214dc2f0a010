package com.jallavia.events

/**
 * Posted after a group was created, changed, left or deleted, or its members changed; the group
 * lists and member lists reload.
 */
data class GroupListEvent(var isUpdated: Boolean)
