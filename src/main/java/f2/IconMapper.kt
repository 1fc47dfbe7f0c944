package f2

import androidx.annotation.DrawableRes
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.bonuses.BonusType

/** Icons of the bonus history's rows. */
object IconMapper {
    /** The icon of a bonus of [type] in the app's [theme] (night mode); the placeholder art has one set for every theme. */
    @Suppress("UNUSED_PARAMETER")
    @DrawableRes
    fun iconFor(type: BonusType?, theme: Int): Int = when (type) {
        // A null type, and every type other than ORDER and FEEDBACK, gets the gift icon.
        BonusType.ORDER -> R.drawable.ic_bonus_order
        BonusType.FEEDBACK -> R.drawable.ic_positive_feedback
        else -> R.drawable.ic_bonus_gift
    }
}
