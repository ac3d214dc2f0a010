/*
 * Declares four abstract callbacks keyed by a position, carrying a garage record, a vehicle id
 * string, or both; each must be overridden.
 */
package app.callbacks

import com.network.model.GarageResponseFields

interface GarageListener {
    fun onGarageSelected(garage: GarageResponseFields, position: Int)
    fun onSearchChanged(vehicleId: String, position: Int, isLast: Boolean)
    fun onFilterApplied(vehicleId: String, position: Int)
    fun onGarageUpdated(vehicleId: String, position: Int, garage: GarageResponseFields)
}
