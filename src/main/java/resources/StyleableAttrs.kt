package resources

import com.NorneNo.KorkinoVashiSushi.R

/** Attribute sets the custom views read. */
object StyleableAttrs {
    val PinEntryEditText: IntArray = R.styleable.PinEntryEditText
}
