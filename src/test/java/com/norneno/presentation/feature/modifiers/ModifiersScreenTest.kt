/*
 * Drives the modifiers screen of one menu item through the running app, and checks the price
 * helpers that sit behind it. openMisoSoup points the app at a fresh StubServer, saves a location,
 * starts MainActivity, waits for the menu, then opens the modifiers list from the Miso soup row.
 * After that, tests act through small helpers. row finds a modifier row by its visible text, tap
 * and plus click it and then let the main looper settle, and button rereads the basket button
 * after each change. The last two tests use no server data: they call ModifiersCounter directly or
 * bind a single inflated row.
 */
package com.norneno.presentation.feature.modifiers

import android.graphics.Paint
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.cart.CartSpecialOffer
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.modifiers.view.BaseModifierView
import f2.BasketCalculator
import f2.ModifiersCounter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import q1.AppConfig
import q1.AppPreferences
import stubs.server.StubServer
import testing.waitOnMainLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class ModifiersScreenTest {
    /**
     * A new server is started for each test instance, and stopServer shuts it down after each
     * test, so tests share no orders or state.
     */
    private val server = StubServer().start()
    private lateinit var activity: MainActivity

    @After
    fun stopServer() = server.stop()

    /**
     * Clicks post their work to the main looper; running 400 ms of queued tasks lets the UI and
     * the button text catch up before anything is asserted.
     */
    private fun settle(millis: Long = 400) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Depth-first search for the first visible TextView whose text matches exactly; a hidden view
     * hides its whole subtree, so text that exists but is not shown is never found.
     */
    private fun View.find(text: String): View? = when {
        visibility != View.VISIBLE -> null
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    /**
     * Collects the texts of all visible TextViews in layout order; hidden subtrees contribute
     * nothing.
     */
    private fun View.texts(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    /** Starts the app on the menu and opens the modifiers of Miso soup with its options button. */
    private fun openMisoSoup() {
        // The server URL and location must be saved before the activity is built, because setup()
        // starts loading the menu at once.
        AppPreferences.setServerUrl(server.url)
        AppConfig.saveLocation(Country(zone = "EE", name = "Estonia"), City(id = 1, name = "Tallinn"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = activity.findViewById<RecyclerView>(R.id.menu_recycler_view)
        // Blocks until the menu adapter has items; before that, scrolling and child lookups would
        // find nothing.
        waitOnMainLooper { menu.adapter!!.itemCount > 0 }
        // childCount covers only attached children, so the list is scrolled until the Miso soup
        // row is laid out; without this, the first call below throws NoSuchElementException.
        menu.scrollToPosition(4)
        settle()
        val miso = (0 until menu.childCount).map { menu.getChildAt(it) }.first { it.find("Miso soup") != null }
        // The options label is looked up from resources, so this click works whatever the current
        // locale's wording is.
        miso.find(activity.getString(R.string.food_options))!!.performClick()
        settle()
    }

    /**
     * A getter, so each read returns the basket button's current text rather than a value captured
     * earlier.
     */
    private val button get() = activity.findViewById<TextView>(R.id.custom_menu_basket_button).text.toString()

    /**
     * Searches only attached rows. filterIsInstance skips the food card at the top of the list,
     * and first throws if no row shows the name.
     */
    private fun row(name: String): BaseModifierView {
        val list = activity.findViewById<RecyclerView>(R.id.modifiers_list)
        return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<BaseModifierView>().first { it.find(name) != null }
    }

    /**
     * Each helper settles after its click, so the assertion that follows sees the updated counts
     * and price.
     */
    private fun tap(name: String) = row(name).performClick().also { settle() }
    private fun counter(name: String) = row(name).findViewById<CounterView>(R.id.modifier_item_add)
    private fun plus(name: String) = counter(name).plusViewContainer.performClick().also { settle() }
    /**
     * Returns each row's isSelected in the order of the given names, e.g. [false, true] for two
     * names.
     */
    private fun selected(vararg names: String) = names.map { row(it).isSelected }

    /**
     * Price trace: base 220, plus Spicy broth 30, Seaweed 20 and one Rice 50, gives 320. With two
     * soups it becomes 2 × 220 + 100 = 540, not 2 × 320, and the basket keeps a single line of
     * count 2.
     */
    @Test
    fun misoSoupWithChosenModifiersGoesToTheBasketAtItsPrice() {
        openMisoSoup()
        // Child 0 of the modifiers list is the food card, which carries the name, size, price and
        // its own quantity counter.
        val card = activity.findViewById<RecyclerView>(R.id.modifiers_list).getChildAt(0)
        assertTrue(card.texts().containsAll(listOf("Miso soup", "300 ml", "220")))
        assertEquals("Add for 220.00", button)
        tap("Spicy broth")
        tap("Seaweed")
        plus("Rice")
        assertEquals("Add for 320.00", button)
        // Two soups: the modifiers are counted once for the line.
        card.findViewById<View>(R.id.counterPlusHorizontalContainer).performClick()
        settle()
        assertEquals("Add for 540.00", button)

        activity.findViewById<View>(R.id.custom_menu_basket_button).performClick()
        settle()
        // single() also proves that adding twice the same soup did not create two basket lines.
        val line = activity.basket.items().single()
        assertEquals(listOf("Miso soup" to 2), listOf(line.food.name to line.count))
        // Selected modifiers are those whose count is above zero; their order follows the groups
        // and rows, not the order in which they were tapped.
        val chosen = line.parameter.categoryModifiers!!.flatMap { it.modifiers!! }.filter { it.count > 0 }
        assertEquals(listOf("Spicy broth", "Seaweed", "Rice"), chosen.map { it.name })
        // Computed without delivery so the total equals the button price; the discount flag
        // changes nothing here because no offer applies.
        assertEquals(540.0, BasketCalculator.calculateTotal(activity.basket, withDelivery = false, withDiscount = true), 0.0)
        // Back on the menu.
        assertEquals("In basket: 2 pcs 540.00", button)
    }

    /**
     * The prices are worked out from the button: Spicy broth alone gives 250 (+30) and Seaweed
     * alone 240 (+20). Seaweed plus two Rice plus one Soy sauce gives 340, so Rice costs 50 and
     * Soy sauce 0. After Soy sauce is removed, adding Ginger gives 350, so Ginger costs 10.
     */
    @Test
    fun eachRowKindKeepsItsGroupsRuleAndTheTotalFollows() {
        openMisoSoup()
        // Single choice: one row at a time; tapping the chosen one clears it. Free shows as such.
        assertTrue(row("Classic broth").texts().contains(activity.getString(R.string.general_free)))
        tap("Classic broth")
        tap("Spicy broth")
        assertEquals(listOf(false, true), selected("Classic broth", "Spicy broth"))
        assertEquals("Add for 250.00", button)
        tap("Spicy broth")
        assertEquals(listOf(false, false), selected("Classic broth", "Spicy broth"))
        // Multiple choice: rows toggle on their own.
        tap("Extra tofu")
        tap("Seaweed")
        assertEquals(listOf(true, true), selected("Extra tofu", "Seaweed"))
        tap("Extra tofu")
        assertEquals(listOf(false, true), selected("Extra tofu", "Seaweed"))
        assertEquals("Add for 240.00", button)

        // Counted, at most 3 in the group: a tap adds at 0, takes away at 1, does nothing above.
        assertFalse(counter("Rice").minusViewContainer.isEnabled)
        tap("Rice")
        assertEquals(1, counter("Rice").count)
        plus("Rice")
        // At count 2 a tap neither adds nor removes, so Rice stays at 2.
        tap("Rice")
        assertEquals(2, counter("Rice").count)
        plus("Soy sauce")
        // 2 Rice + 1 Soy sauce reach the group maximum of 3, so every plus in the group is
        // disabled and the next plus on Rice is ignored.
        assertFalse(counter("Rice").plusViewContainer.isEnabled)
        assertFalse(counter("Soy sauce").plusViewContainer.isEnabled)
        plus("Rice")
        assertEquals(listOf(2, 1), listOf(counter("Rice").count, counter("Soy sauce").count))
        assertEquals("Add for 340.00", button)
        counter("Soy sauce").minusViewContainer.performClick()
        settle()
        assertFalse(counter("Soy sauce").minusViewContainer.isEnabled)
        // Once the group drops below its maximum, the plus buttons of the other rows are enabled
        // again.
        assertTrue(counter("Rice").plusViewContainer.isEnabled)

        // Counted single choice: another modifier replaces the first.
        plus("Wasabi")
        plus("Wasabi")
        plus("Ginger")
        // Two Wasabi are dropped to 0 when Ginger is added, so the group keeps one modifier with a
        // count.
        assertEquals(listOf(0, 1), listOf(counter("Wasabi").count, counter("Ginger").count))
        assertEquals("Add for 350.00", button)
    }

    /**
     * getSelectedCount sums counts: 2 + 1 = 3. A maxCount of 0 is read as no limit and comes back
     * as Int.MAX_VALUE, so a plus button can never be capped by it.
     */
    @Test
    fun modifiersCounterAddsUpCountsAndAGroupWithoutMaximumHasNone() {
        val group = CategoryModifiers(listOf(modifier(10.0, 2), modifier(5.0, 1)), maxCount = 4)
        assertEquals(3, ModifiersCounter.getSelectedCount(group))
        assertEquals(4, ModifiersCounter.getMaxCount(group))
        assertEquals(Int.MAX_VALUE, ModifiersCounter.getMaxCount(CategoryModifiers(maxCount = 0)))
    }

    /**
     * Every test modifier has id 1 and the same name; only cost and count differ.
     */
    private fun modifier(cost: Double, count: Int = 0) = Modifier(1, "Cheese", cost).apply { setFoodCount(count) }

    /**
     * Binds one inflated row three times. A zero cost shows the free label, and a plain cost shows
     * only itself. Under a parameter with a special offer, 40 shows as 36 with 40 as the old
     * price. The old-price view must carry the strike-through flag even while hidden.
     */
    @Test
    fun rowShowsFreeOrThePriceWithTheOldOneStruckThroughOnlyWhenHigher() {
        AppPreferences.setServerUrl(server.url)
        // No location is saved; the activity only provides a themed context for inflating the row.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val offered = FoodParameter().apply { specialOffers = mutableListOf(CartSpecialOffer(true, 10.0)) }
        fun shown(cost: Double, parameter: FoodParameter = FoodParameter()): List<String> {
            val row = LayoutInflater.from(activity).inflate(R.layout.list_item_modifier_one, null) as BaseModifierView
            val mod = modifier(cost)
            // The listener does nothing, so binding alone decides what the row shows.
            row.bind(Food(parameters = mutableListOf(parameter)), CategoryModifiers(listOf(mod)), mod, object : BaseModifierView.ModifierListener {
                override fun onModifierClicked(modifier: Modifier) {}
                override fun onCategoryModifiersChanged(categoryModifiers: CategoryModifiers, changedModifier: Modifier, notifyListener: (() -> Unit)?) {}
                override fun onModifierChanged(changedModifier: Modifier, notifyListener: (() -> Unit)?) {}
            })
            val old = row.findViewById<TextView>(R.id.modifiers_old_cost)
            assertTrue(old.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
            // A hidden old price is reported as "-" so that all three cases compare as two
            // strings.
            return listOf(row.findViewById<TextView>(R.id.modifiers_cost).text.toString(), if (old.visibility == View.VISIBLE) old.text.toString() else "-")
        }
        assertEquals(listOf("Free", "-"), shown(0.0))
        assertEquals(listOf("40", "-"), shown(40.0))
        assertEquals(listOf("36", "40"), shown(40.0, offered))
    }
}
