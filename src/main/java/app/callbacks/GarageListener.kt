package app.callbacks

import com.network.model.GarageResponseFields

/**
 * All four methods are abstract, so every implementer must provide each one.
 */
interface GarageListener {
    fun onGarageSelected(garage: GarageResponseFields, position: Int)
    fun onSearchChanged(query: String, maxResults: Int, immediate: Boolean)
    fun onFilterApplied(filterType: String, maxLimit: Int)
    fun onGarageUpdated(garageId: String, position: Int, garage: GarageResponseFields)
}
