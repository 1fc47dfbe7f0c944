/*
 * Checks MainActivity's start-up choices under Robolectric with native graphics: drawer or bottom
 * bar, the first-start location screen, and the item named by an intent extra. Each test runs
 * against its own StubServer, set as the server URL before the test and stopped after. Calling
 * saveLocation decides whether launch lands on the menu or on the location screen, and launch can
 * add MainActivity.EXTRA_TYPE_ITEM to open a given drawer item. screenTexts gathers the text of
 * every TextView under the main container, hidden ones included.
 */
package com.norneno.presentation.feature.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.presentation.feature.about.view.AboutViewImpl
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.main.view.MainViewImpl
import leftmenu.MenuAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import q1.AppConfig
import q1.AppPreferences
import stubs.server.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    /**
     * A new instance per test method means a new server per test.
     */
    private val server = StubServer().start()

    @Before
    fun pointAtStandIn() = AppPreferences.setServerUrl(server.url)

    @After
    fun stopServer() = server.stop()

    private fun saveLocation() = AppConfig.saveLocation(Country(zone = "EE", name = "Estonia"), City(id = 1, name = "Tallinn"))

    private fun launch(type: MenuTypeItem? = null): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // The extra is added only when a type is given; otherwise the activity starts on its
        // default screen.
        type?.let { intent.putExtra(MainActivity.EXTRA_TYPE_ITEM, it) }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Depth-first and without a visibility check, so texts of hidden views count too.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun MainActivity.screenTexts() = findViewById<View>(R.id.main_activity_container).texts()

    @Test
    fun drawerShowsCityAndItemsAndOpensTheTappedItem() {
        saveLocation()
        val activity = launch()
        // The menu screen: its toolbar with the shop's title, and the delivery and pickup tabs.
        assertTrue(activity.screenTexts().containsAll(listOf(activity.getString(R.string.app_name), "Delivery", "Pickup")))
        val mainView = activity.findViewById<MainViewImpl>(R.id.main_view)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, mainView.getDrawerLockMode(GravityCompat.START))
        // With the bottom menu preference off, the drawer is the navigation and the bottom bar is
        // gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.main_activity_bottom_bar).visibility)
        // Opening without animation and then idling binds the drawer list's rows before they are
        // read.
        mainView.openDrawer(GravityCompat.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_left_drawer)
        val shown = list.texts()
        // The drawer's first text is the saved city.
        assertEquals("Tallinn", shown.first())
        assertTrue(shown.containsAll(listOf("Menu", "Profile", "Basket", "Orders", "About", "Location")))
        // Writes to target/main-screen.png relative to the working directory; FileOutputStream
        // throws if the target folder does not exist.
        savePicture(activity)

        // Looks up the About item's position in the adapter rather than assuming a fixed order.
        val about = (list.adapter as MenuAdapter).menuItems().indexOfFirst { it.type == MenuTypeItem.ABOUT }
        list.findViewHolderForAdapterPosition(about)!!.itemView.performClick()
        // 450 ms of idle lets the drawer close and the screen switch before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
        assertTrue(activity.findViewById<ViewGroup>(R.id.main_activity_container).getChildAt(0) is AboutViewImpl)
    }

    @Test
    fun firstStartOpensLocationAndTheExtraOpensItsItem() {
        // Without a saved location the extra is not followed: the location screen shows, and the
        // drawer is locked closed.
        val first = launch(MenuTypeItem.ORDER_HISTORY)
        assertEquals("Location", first.screenTexts().first())
        val mainView = first.findViewById<MainViewImpl>(R.id.main_view)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mainView.getDrawerLockMode(GravityCompat.START))

        saveLocation()
        // Once a location is saved, the same extra opens the orders screen.
        assertEquals("Orders", launch(MenuTypeItem.ORDER_HISTORY).screenTexts().first())
    }

    @Test
    fun bottomBarReplacesTheDrawerAndOpensItsTabs() {
        saveLocation()
        // Set before launch, since the activity reads it while building its navigation.
        AppPreferences.setBottomMenuEnabled(true)
        val activity = launch()
        val mainView = activity.findViewById<MainViewImpl>(R.id.main_view)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mainView.getDrawerLockMode(GravityCompat.START))
        val bar = activity.findViewById<ViewGroup>(R.id.main_activity_bottom_bar)
        assertEquals(View.VISIBLE, bar.visibility)
        // The first tab starts selected.
        assertTrue(bar.getChildAt(0).isSelected)
        // The fifth tab opens a screen whose only text is "Sales" and becomes the selected tab.
        bar.getChildAt(4).performClick()
        assertEquals(listOf("Sales"), activity.screenTexts())
        assertTrue(bar.getChildAt(4).isSelected)
    }

    private fun savePicture(activity: MainActivity) {
        val root = activity.window.decorView
        // The bitmap takes the decor view's laid-out size; createBitmap throws on a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
