/*
 * Wraps one HomeResponseFields item in a mutable data holder.
 */
package com.jallavia.events

import com.network.model.HomeResponseFields

data class UserBuddyEvent(var item: HomeResponseFields)
