package utils

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import m2.ThemeColors

/** This "#RRGGBB" colour, or the theme's [fallbackAttr] colour when it is null or unreadable. */
@ColorInt
fun String?.toColor(context: Context, @AttrRes fallbackAttr: Int): Int =
    this?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: ThemeColors.getAttrColor(context, fallbackAttr)
