/*
 * Sends one bonus-history request and, in its success block, replaces the inherited list's adapter
 * with bonus rows bound by BonusItemView.bind.
 */
package com.norneno.presentation.feature.bonus.presenter

import android.view.View
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.ws.request.BonusHistoryRequest
import com.norneno.presentation.base.list.ItemsAdapter
import com.norneno.presentation.base.list.ListPresenter
import com.norneno.presentation.feature.bonus.view.BonusItemView

/** Lists the signed-in user's bonus history on the profile screen. */
class BonusHistoryPresenter(screen: View) : ListPresenter(screen) {
    override fun load() = request(BonusHistoryRequest()) {
        // If the answer has no bonuses list, the list shows empty instead of failing.
        list.adapter = ItemsAdapter(R.layout.list_item_bonus, it.bonuses.orEmpty(), BonusItemView::bind)
    }
}
