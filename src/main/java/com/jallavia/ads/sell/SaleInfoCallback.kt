package com.jallavia.ads.sell

import com.network.model.GarageResponseFields

/**
 * The activity hosting SaleInfoFragment must implement this, because onAttach throws for any other
 * context.
 */
interface SaleInfoCallback {

    /**
     * Returns the model the sale details are written into.
     *
     * @return SellModel
     *
     * */
    val sellCarDetails: SellModel

    /**
     * This method will open fragment.
     *
     * @param fragmentName
     *
     * */
    fun openFragment(fragmentName: String)

    /**
     * This method will return garage response
     *
     * @return GarageResponse
     *
     * */
    val garageResponse: GarageResponseFields
}
