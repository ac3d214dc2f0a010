package com.jallavia.events

/**
 * Posted after a post was added to a group; true makes the open group feed reload.
 */
data class GroupFeedEvent(var isGroupFeed: Boolean)
