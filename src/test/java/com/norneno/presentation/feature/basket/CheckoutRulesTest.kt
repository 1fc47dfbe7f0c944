/*
 * Checks single views outside the main activity: BasketFooterView's sums, rows and promo field;
 * how ProcessOrderView lays out its field groups and payment choices by mode; the time and date
 * wheel pickers; and how NorneNoWebView detects the end of a payment. State goes through the
 * shared AppConfig, AppPreferences, SessionStore and BranchRepository before a view is inflated,
 * bound or refreshed, so the order of setting and inflating matters. No test here resets that
 * state, so each test sets what it relies on, for example setPickup. Views are inflated with a
 * themed wrapper over a bare Activity, and settle idles the main looper for 400 ms after
 * refreshes.
 */
package com.norneno.presentation.feature.basket

import android.app.Activity
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import basket.Basket
import branch.BranchRepository
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.DeliveryMethod
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.TextData
import com.norneno.data.dto.auth.Client
import com.norneno.data.dto.bonuses.BonusSettings
import com.norneno.data.dto.delivery.DeliverySettings
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.locations.Branch
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.Payment
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.dto.settings.CartInfo
import com.norneno.data.dto.settings.RegionalInfo
import com.norneno.data.dto.settings.RegionalOptions
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.ws.response.MenuResponse
import com.norneno.presentation.base.view.base.BaseSwitchCompat
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.wheelPicker.DateWheelPicker
import com.norneno.presentation.base.view.wheelPicker.TimeWheelPicker
import com.norneno.presentation.base.view.wheelPicker.WheelPicker
import com.norneno.presentation.feature.basket.view.BasketFooterView
import com.norneno.presentation.feature.personalinfo.view.ProcessOrderView
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView
import f2.SpecialOfferManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import q1.AppConfig
import q1.AppPreferences
import q1.SessionStore
import testing.request
import views.ProgressView2
import z3.PromoCodeActions
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CheckoutRulesTest {
    /**
     * A bare Activity per test instance. setContentView attaches views to it so that isShown can
     * be true; for a detached view it stays false.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * AppTheme supplies the theme attributes the app's layouts resolve.
     */
    private val context = ContextThemeWrapper(activity, R.style.AppTheme)
    /**
     * One object implements both listener interfaces with empty bodies, so it can fill both bind
     * slots (see the plain footer below).
     */
    private val noPromo = object : PromoCodeActions.Listener, BasketFooterView.PromoStateListener {
        override fun applyPromo(code: String, progressView: ProgressView2) {}
        override fun onPromoStateChanged(isNotEmpty: Boolean) {}
    }

    private fun settle() = ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS)

    /**
     * A food with a single parameter whose cost is [cost] and whose parameterId equals [id].
     */
    private fun food(id: Int, cost: Double) = Food(id = id, name = "F$id", parameters = mutableListOf(FoodParameter().apply { this.cost = cost; parameterId = id }))

    /**
     * isShown needs this view and every ancestor to be visible and attached, unlike checking
     * visibility alone.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).isShown

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString().trim()

    @Test
    fun footerSumsItsRowsAndTheBonusSwitchChangesTheTotal() {
        // Promo codes are enabled in the regional options, and the cart notice is empty.
        AppConfig.setCurrentBranch(Branch(regionalSettings = RegionalSettings(info = RegionalInfo(CartInfo(notice = ""), RegionalOptions(promoCode = true)))))
        // Delivery costs 150 and is free from a sum of 2000.
        BranchRepository.setBranchData(MenuResponse(null, null, null, null, DeliverySettings(deliveryPrice = 150.0, freeDeliverySum = 2000.0)))
        // 10 % accrual; bonuses may pay at most 50 % of the sum.
        AppPreferences.setBonusSettings(BonusSettings(registrationAllowed = false, accrualPercent = 10.0, maxPaymentPercent = 50.0))
        AppPreferences.setBonusVisible(true)
        SessionStore.setSessionId("s1")
        // A signed-in client holding 300 bonuses.
        SessionStore.setClient(Client("u1", bonuses = 300.0))
        val basket = Basket().apply { add(food(1, 1000.0)) }
        // Records the promo listeners' calls in order: codes passed to applyPromo and flags passed
        // to onPromoStateChanged.
        val typed = mutableListOf<Any>()
        val footer = LayoutInflater.from(context).inflate(R.layout.view_basket_footer, null) as BasketFooterView
        footer.bind(basket, object : PromoCodeActions.Listener {
            override fun applyPromo(code: String, progressView: ProgressView2) { typed += code }
        }, SpecialOfferManager(basket), object : BasketFooterView.PromoStateListener {
            override fun onPromoStateChanged(isNotEmpty: Boolean) { typed += isNotEmpty }
        })
        activity.setContentView(footer)
        // A local helper, so every refresh is followed by idling.
        fun refresh() = footer.refresh().also { settle() }
        refresh()
        // Delivery is paid under the free-delivery sum; 100 bonuses would be earned; signed in, so no prompt.
        assertEquals(listOf("1000", "150", "1150", "100"), listOf(R.id.footer_basket_sum, R.id.footer_basket_dost, R.id.footer_basket_total, R.id.footer_basket_new_bonus_count).map { footer.text(it) })
        // Without a promo the discount group stays hidden; signed in, the registration prompt does
        // too.
        assertEquals(listOf(false, true, false, false, false, true), listOf(R.id.footer_basket_discount_group, R.id.footer_basket_bonus, R.id.footer_basket_registration,
            R.id.basket_lead_time, R.id.basket_notice, R.id.footer_basket_promo_container).map { footer.findViewById<View>(it).visibility == View.VISIBLE })

        // 300 of the bonuses pay (at most half the sum); without registration allowed the accrual row goes.
        footer.findViewById<BaseSwitchCompat>(R.id.footer_basket_bonus_switch).isChecked = true
        refresh()
        // Half of 1000 is 500, which is more than the 300 held, so all 300 are used.
        assertEquals(300.0, basket.bonusesAmount(), 0.0)
        // 1000 + 150 − 300 = 850.
        assertEquals("850", footer.text(R.id.footer_basket_total))
        assertEquals(View.GONE, footer.findViewById<View>(R.id.footer_basket_registration_view).visibility)

        footer.findViewById<BaseSwitchCompat>(R.id.footer_basket_bonus_switch).isChecked = false
        // A second unit of the same food brings the sum to 2000.
        basket.add(food(1, 1000.0))
        basket.promoCode = Basket.PromoCode("SUSHI10", 10.0)
        refresh()
        // 10 % off 2000 leaves 1800, under the free-delivery sum again.
        assertEquals(listOf("200", "150", "1950"), listOf(R.id.footer_basket_discount, R.id.footer_basket_dost, R.id.footer_basket_total).map { footer.text(it) })
        basket.promoCode = null
        refresh()
        // 2000 reaches the free-delivery sum exactly, and a sum equal to it already gets free
        // delivery.
        assertEquals("Free", footer.text(R.id.footer_basket_dost))
        // Pickup stays on in AppConfig after this test, so later tests set it themselves.
        AppConfig.setPickup(true)
        refresh()
        assertEquals(View.GONE, footer.findViewById<View>(R.id.footer_basket_delivery_group).visibility)

        // The promo field: apply and cancel follow the text; apply hands on the trimmed code and empties it.
        val edit = footer.findViewById<EditText>(R.id.basket_promo_code_edit)
        val apply = footer.findViewById<View>(R.id.basket_promo_code_apply)
        edit.setText(" sushi10 ")
        // Any text in the field enables apply at full alpha and shows cancel.
        assertEquals(listOf(true, 1f, View.VISIBLE), listOf(apply.isEnabled, apply.alpha, footer.findViewById<View>(R.id.cancel_promo).visibility))
        apply.performClick()
        // setText reports a non-empty field; apply passes the trimmed code, then emptying the
        // field reports false twice.
        assertEquals(listOf(true, "sushi10", false, false), typed)
        // An empty field disables apply and dims it to 0.4.
        assertEquals(listOf(false, 0.4f), listOf(apply.isEnabled, apply.alpha))

        basket.clear()
        AppPreferences.setBonusVisible(false)
        val plain = LayoutInflater.from(context).inflate(R.layout.view_basket_footer, null) as BasketFooterView
        // noPromo fills both the promo listener and the state listener slots.
        plain.bind(basket, noPromo, SpecialOfferManager(basket), noPromo)
        plain.refresh()
        // With bonuses not visible and an empty basket, a fresh footer shows neither the bonus row
        // nor the promo field.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.footer_basket_bonus, R.id.footer_basket_promo_container).map { plain.findViewById<View>(it).visibility })
    }

    /**
     * [id] fills two of the constructor's arguments; only the id "Cash" marks the payment as cash.
     */
    private fun payment(id: String, method: DeliveryMethod?, gPay: Boolean = false) = Payment(null, id, id, method, gPay, isCash = id == "Cash")

    /**
     * Each of the four fields sits in its own PersonalFields group, and only the sender name is
     * required. The branch is set before inflation because the form reads its payments and fields
     * from it.
     */
    private fun form(payments: List<Payment>, total: Double = 500.0): ProcessOrderView {
        val fields = listOf(
            TextData("sender_name", true, PersonalFields.SENDER, type = null), TextData("street", false, PersonalFields.ADDRESS, type = null),
            TextData("recipient_name", false, PersonalFields.RECIPIENT, type = null), TextData("change", false, PersonalFields.PREPAYMENT, type = null)
        )
        AppConfig.setCurrentBranch(Branch(regionalSettings = RegionalSettings(payments = payments, fields = fields)))
        return (LayoutInflater.from(context).inflate(R.layout.screen_checkout, null) as ProcessOrderView).apply {
            basket = Basket()
            setOrderPrice(total)
        }
    }

    /** Each block's title with its rows; the payment choices after the payment row. */
    private fun ProcessOrderView.blocks(): List<String> = findViewById<ViewGroup>(R.id.all_fields_group).let { group ->
        (0 until group.childCount).map { group.getChildAt(it) as TitleListView }.map { list ->
            list.text(R.id.title_list_text) + ": " + list.views.entries.joinToString { (key, row) ->
                if (key.modelName != TextDataModelName.PAYMENT_TYPE) key.modelName.name
                else (0..5).map { row.inputView.selectItem(it, false); row.inputView.getTextValue() }.distinct().toString()
            }
        }
    }

    @Test
    fun orderFormOffersThePaymentsOfTheModeAndGroupsItsFields() {
        val payments = listOf(payment("Cash", null), payment("Card", DeliveryMethod.COURIER), payment("Pick", DeliveryMethod.PICKUP),
            payment("All", DeliveryMethod.ALL), payment("GPay", null, gPay = true))
        // In delivery mode, Cash (no method), Card (COURIER) and All are offered. Pick (PICKUP)
        // and the GPay payment are not. SELECT_ADDRESS stands in the address block where the
        // street field was given.
        assertEquals(listOf("Sender: SENDER_NAME", "Delivery address: SELECT_ADDRESS", "Recipient: RECIPIENT_NAME", "Prepayment: [Cash, Card, All], CHANGE"), form(payments).blocks())
        AppConfig.setPickup(true)
        // In pickup mode the sender block gets a different title, the address and recipient blocks
        // go, PRE_ORDER_PREPARE_FOR joins the payment block, and Pick replaces Card.
        assertEquals(listOf("Contact details: SENDER_NAME", "Prepayment: PRE_ORDER_PREPARE_FOR, [Cash, Pick, All], CHANGE"), form(payments).blocks())
        // Reset because pickup is shared state read by every later form.
        AppConfig.setPickup(false)
        // One payment is chosen without a row, and without cash there is no change; nothing to pay needs no payment.
        assertEquals("Recipient: RECIPIENT_NAME", form(payments.subList(1, 2)).blocks().last())
        assertEquals("Recipient: RECIPIENT_NAME", form(payments, total = 0.0).blocks().last())
        // subList(2, 3) is only Pick, which fits no delivery-mode order, so the form reports that
        // no payment is available.
        form(payments.subList(2, 3))
        assertEquals(context.getString(R.string.error_empty_payments), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun timeWheelOffersFiveMinuteSlotsOfTheOpeningHours() {
        // Seven identical periods, one for each weekday, from 10:00 to 22:00.
        AppConfig.setCurrentBranch(Branch(workTime = WorkTime(List(7) { TimePeriod("10:00", "22:00") })))
        val picker = TimeWheelPicker(context)
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) }
        picker.setSelectedDate(day)
        // Position 0 is the opening time.
        picker.setSelectedItemPosition(0, false)
        assertEquals("10:00", picker.time.toString())
        picker.selectTime(22, 0)
        // (22 − 10) × 60 / 5 = 144, so the closing time is the last slot, at position 144.
        assertEquals(listOf("22:00", "144"), listOf(picker.time.toString(), picker.currentItemPosition.toString()))
        picker.selectTime(9, 55)
        // A time before opening selects the first slot.
        assertEquals("10:00", picker.time.toString())
        // On the earliest day the first slot comes after the earliest time.
        picker.setEarliestTime((day.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 3) }.timeInMillis, false)
        picker.setSelectedDate(day)
        // The earliest time is 12:03, so the first slot is the next five-minute mark, 12:05.
        assertEquals("12:05", picker.time.toString())
        // Empty periods leave the day with no slots, so time becomes null.
        AppConfig.setCurrentBranch(Branch(workTime = WorkTime(List(7) { TimePeriod() })))
        picker.setSelectedDate(day)
        assertNull(picker.time)
        // A day off leaves the wheel no slot of the day before to turn to.
        val picked = mutableListOf<Any>()
        picker.setOnItemSelectedListener(object : WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker, data: Any, position: Int) { picked += data }
        })
        // A tap that is only down then up, with no movement, on a wheel that has no slots.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { picker.onTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 0f, 0)) }
        assertEquals(emptyList<Any>(), picked)
    }

    @Test
    fun dateWheelCountsItsDaysAndSelectsByDay() {
        val picker = DateWheelPicker(context)
        val picked = mutableListOf<String>()
        // Calendar months count from 0, so the listener reports February as 1.
        picker.dateListener = { year, month, day -> picked += "$year-$month-$day" }
        // The minimum is 30 Jan 2026 at 10:00 and the maximum is 2 Feb at 09:59.
        val min = Calendar.getInstance().apply { set(2026, 0, 30, 10, 0) }
        picker.setMinDate(min.timeInMillis, false)
        picker.setMaxDate((min.clone() as Calendar).apply { set(2026, 1, 2, 9, 59) }.timeInMillis)
        picker.selectDate(2026, 1, 1, true)
        // 30 Jan, 31 Jan and 1 Feb take positions 0, 1 and 2.
        assertEquals(listOf("2", "Sun 01 Feb"), listOf(picker.currentItemPosition.toString(), picker.date.toString()))
        picker.setSelectedItemPosition(3, false)
        // 2 Feb is offered although its maximum time, 09:59, comes before the minimum's 10:00, so
        // days are counted by date, not in 24-hour spans.
        assertEquals("Mon 02 Feb", picker.date.toString())
        // An unknown day selects the first, yet is reported; a minimum in a later year than the maximum changes nothing.
        picker.selectDate(2027, 0, 1, true)
        picker.setMinDate(Calendar.getInstance().apply { set(2027, 5, 1) }.timeInMillis, true)
        // A direct call with empty data at position 9 reports nothing.
        picker.onItemSelected(picker, "", 9)
        picker.setSelectedItemPosition(3, false)
        // Only the two notified selectDate calls reached the listener.
        assertEquals(listOf("2026-1-1", "2027-0-1"), picked)
        assertEquals("Mon 02 Feb", picker.date.toString())
    }

    @Test
    fun paymentPageEndsOnceOnItsSuccessOrFailAddress() {
        val events = mutableListOf<String>()
        val listener = object : NorneNoWebView.PaymentListener {
            override fun onStart() { events += "start" }
            override fun onSuccess() { events += "success" }
            override fun onFailure() { events += "failure" }
            override fun onProgressChanged(progress: Int) {}
            override fun onExternalIntent(intent: android.content.Intent) { events += intent.data.toString() }
        }
        val web = NorneNoWebView(context)
        // Success is recognised at /Done and failure at /Fail; the load itself reports start.
        web.loadWithPostBack("https://shop/pay", UrlBack(listOf("/Done"), listOf("/Fail")), listener)
        val client = shadowOf(web).webViewClient
        // Fail addresses match in their own case only; success ones in any case.
        client.onPageStarted(web, "https://shop/fail", null)
        // A non-web scheme is taken over and handed to onExternalIntent.
        assertEquals(true, client.shouldOverrideUrlLoading(web, request("gpay://pay")))
        // This URL is also taken over, but the listener hears nothing of it.
        assertEquals(true, client.shouldOverrideUrlLoading(web, request("https://play.google.com/store")))
        client.onPageStarted(web, "https://shop/DONE", null)
        // After success, the fail address adds no event: the payment ends only once.
        client.onPageStarted(web, "https://shop/Fail", null)
        assertEquals(listOf("start", "gpay://pay", "success"), events)

        val failing = NorneNoWebView(context)
        failing.loadWithPostBack("https://shop/pay", UrlBack(listOf("/Done"), listOf("/Fail")), listener)
        @Suppress("DEPRECATION")
        shadowOf(failing).webViewClient.onReceivedError(failing, -2, null, "https://shop/Fail")
        assertEquals("failure", events.last())

        // A 3-D Secure check page that answers with no JSON ends the payment as failed.
        events.clear()
        // Attached to the activity before loading.
        val d3s = NorneNoWebView(context).also(activity::setContentView)
        d3s.loadD3S(D3S(D3S.Url("https://bank/acs", "https://bank/check")), listener)
        d3s.loadUrl("https://bank/check")
        // The page's script reaches the app through the interface registered under this name.
        val bridge = shadowOf(d3s).getJavascriptInterface("D3SInterface")
        // Invoked by reflection, as the page's script would, with a body that is not JSON.
        bridge.javaClass.getMethod("showPage", String::class.java).apply { isAccessible = true }.invoke(bridge, "Service unavailable")
        // Idling lets the result posted to the main looper reach the listener.
        settle()
        assertEquals(listOf("start", "failure"), events)
    }
}
