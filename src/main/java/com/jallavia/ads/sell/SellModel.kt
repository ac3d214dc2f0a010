/*
 * Holds one sale listing (vehicle details, part details, price, location and contact visibility)
 * as a mutable record that callers fill in property by property.
 */
package com.jallavia.ads.sell

/**
 * Every parameter has a default, so the class can be built with no arguments. currencyType is the
 * only val. Because carImages is an Array, the generated equals and hashCode compare it by
 * reference rather than by its contents.
 */
data class SellModel(
    var modelYear: Int = 0,
    var brandName: String = "",
    var modelName: String = "",
    var engineType: String = "",
    var autoMaticShif: Boolean = false,
    var carType: String = "",
    var bodyType: String = "",
    var partType: String = "",
    var partTitle: String = "",
    var colorCode: String = "",
    var isMetalic: Boolean = false,
    var isNew: Boolean = false,
    var mileage: String = "",
    var engineVolume: String = "",
    var enginePower: String = "",
    var vehicleId: String = "",
    var vechicleColorCode: String = "",
    var carDescription: String = "",
    var carImages: Array<String> = arrayOf(),
    var price: Double = 0.0,
    val currencyType: String = "",
    var serviceBook: Boolean = false,
    var priceCurrency: String = "EUR",
    var priceRemark: String = "",
    var originalLocation: String = "",
    var locLatitude: Double = 0.0,
    var locLongitude: Double = 0.0,
    var showEmail: Boolean = false,
    var showPhone: Boolean = false
)
