package l6

import androidx.recyclerview.widget.DefaultItemAnimator

/** The item animator of the app's lists. */
class RecyclerItemAnimator : DefaultItemAnimator()
