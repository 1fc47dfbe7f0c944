package com.norneno.presentation.feature.main.presenter

import basket.Basket
import f2.BasketCalculator
import mainview.MainView

/** Feeds the main view: the basket for the bottom bar and the profile item's title. */
class MainPresenter(private val view: MainView, private val basket: Basket) {
    fun attach() {
        view.setBasket(basket)
        // The shown cost leaves out delivery and discount, and it is recalculated on every basket
        // change.
        basket.addListener { view.updateBasketCost(BasketCalculator.calculateTotal(basket, withDelivery = false, withDiscount = false)) }
        // No user name is kept yet, so the profile item keeps its default label.
        view.setProfileTitle(null)
    }
}
