/*
 * Opens the drawer unanimated, clicks the row of the given menu type, then runs the main-looper
 * tasks due within 450 ms.
 */
package testing

import android.os.Looper
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.MainViewImpl
import leftmenu.MenuAdapter
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Opens the left drawer, taps its [type] item and lets the screen it opens settle. */
fun MainActivity.tapDrawerItem(type: MenuTypeItem) {
    findViewById<MainViewImpl>(R.id.main_view).openDrawer(GravityCompat.START, false)
    // Runs pending main-thread work so the list lays out its rows before they are looked up.
    shadowOf(Looper.getMainLooper()).idle()
    val drawer = findViewById<RecyclerView>(R.id.recycler_view_left_drawer)
    val index = (drawer.adapter as MenuAdapter).menuItems().indexOfFirst { it.type == type }
    // If no item has the type, or its row is not laid out, there is no holder and !! fails the
    // test.
    drawer.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
}
