/*
 * Loads the sales from the server through the base list presenter and shows each one in the list
 * with the sale item layout.
 */
package com.norneno.presentation.feature.sale.presenter

import android.view.View
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.ws.request.SalesRequest
import com.norneno.presentation.base.list.ItemsAdapter
import com.norneno.presentation.base.list.ListPresenter
import com.norneno.presentation.feature.sale.view.SalesItemView

/** Lists the shop's sales. */
class SalesPresenter(screen: View) : ListPresenter(screen) {
    /**
     * A null sales list from the response shows as an empty list rather than failing.
     */
    override fun load() = request(SalesRequest()) {
        list.adapter = ItemsAdapter(R.layout.list_item_sale, it.sales.orEmpty(), SalesItemView::bindSale)
    }
}
