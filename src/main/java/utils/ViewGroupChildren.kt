package utils

import android.view.View
import android.view.ViewGroup

/** Walks a view tree. */
object ViewGroupChildren {
    /** Every view below [group], at any depth, parents before their children. */
    fun children(group: ViewGroup): List<View> = (0 until group.childCount).map(group::getChildAt).flatMap { child ->
        listOf(child) + if (child is ViewGroup) children(child) else emptyList()
    }
}
