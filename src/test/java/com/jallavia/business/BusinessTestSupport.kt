package com.jallavia.business

import android.content.Intent
import com.jallavia.ads.market
import com.jallavia.utils.PrefsHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stub.backend.Market
import stub.backend.User

/** A registered business of the owner, as the business form leaves it. */
fun business(owner: User, company: String = "Olga's Garage"): Market.Business = market.addBusiness(owner).apply {
    vCompnayName = company; vTaxNumber = "DE123456"; txAddress = "Main St 1"; vCountry = "Germany"; vCity = "Berlin"
    vPostNumber = "10115"; vFirstName = "Olga"; vSurName = "Owner"; vEmailId = "shop@garage.de"; vISDCode = "+49"
    vMobileNumber = "1701234567"; fLatitude = 52.5; fLongitude = 13.4
}

/** An offer of the business, as the offer form leaves it. */
fun offer(business: Market.Business, title: String = "Oil change", percent: String = "20"): Market.Offer = market.addOffer(business).apply {
    iOfferCategoryId = 3; vTitle = title; vExpiryDate = "2030-12-31"; vExpiryTime = "18:00"; vOffer = percent
    txDescription = "Any car, any brand"; vEmailId = "shop@garage.de"; txLink = "garage.de"
}

/** The offers of a business as the business form opens them for its owner (own = true) or the shops list for others. */
fun offersScreen(business: Market.Business, own: Boolean): MyOfferActivity {
    if (own) PrefsHelper.putValue(PrefsHelper.getPrefs(RuntimeEnvironment.getApplication()), "iBusinessDetailId", business.iBusinessDetailId)
    return Robolectric.buildActivity(MyOfferActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MyOfferActivity::class.java)
            .putExtra("iBusinessDetailId", business.iBusinessDetailId).putExtra("isSwipable", own)).setup().get()
}
