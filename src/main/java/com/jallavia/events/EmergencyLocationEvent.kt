package com.jallavia.events

import com.google.gson.annotations.SerializedName

/**
 * The last known position of an emergency vehicle, as the socket server sends it.
 */
data class EmergencyLocationEvent(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double
)
