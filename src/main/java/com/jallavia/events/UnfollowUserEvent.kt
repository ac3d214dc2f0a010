/*
 * Carries a single mutable follow flag, which defaults to false.
 */
package com.jallavia.events

data class UnfollowUserEvent(var isFollow: Boolean = false)
