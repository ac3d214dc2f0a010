/*
 * Gson-mapped envelope of an emergency location event, and EmergencyActivity uses only the
 * coordinates in responseData, dropping the event when it is null.
 */
package com.jallavia.emergency

import com.jallavia.events.EmergencyLocationEvent
import com.google.gson.annotations.SerializedName

data class EmergencyResponse(@SerializedName("responseCode")
                             val responseCode: Int,
                             @SerializedName("responseMessage")
                             val responseMessage: String?,
                             @SerializedName("responseData")
                             val responseData: EmergencyLocationEvent?)
