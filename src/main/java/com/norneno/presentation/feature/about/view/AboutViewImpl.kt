/*
 * Renders the About screen. showAbout clears the vertical group and rebuilds it in this order: a
 * phone row, a pickup-address card, a schedule card and an HTML company-info card. Each part is
 * inflated without being attached and then added by hand. Pickup addresses also appear as markers
 * on a map. Tapping a marker or an address row opens an external route through IntentLauncher; if
 * no app can handle it, the error is logged and shown in a dialog. scrollToSchedule finds the
 * schedule card by its title and scrolls to it after a delay.
 */
package com.norneno.presentation.feature.about.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.NorneNo.KorkinoVashiSushi.R
import com.crashlytics.CrashlyticsManager
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.geolocation.GeoCoordinates
import com.norneno.presentation.base.view.ProgressView
import com.norneno.presentation.feature.maps.GeoLocationView
import q1.AppConfig
import contracts.AboutView
import dialog.addButton
import androidx.core.view.children
import m2.findViewLazy
import m2.getAccentColor
import m2.getColorFromAttr
import m2.getString
import utils.isEmptyOrNull
import m2.isVisible
import m2.showDialog
import m2.toHexColor
import helpers.AddressesToCoordinatesConverter
import intents.IntentLauncher

class AboutViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), AboutView {

    /**
     * Holds the pending scroll posted by scrollToSchedule. scrollToView clears it once it has run.
     */
    private var scrollRunnable: Runnable? = null
    private val progressView by findViewLazy<ProgressView>(R.id.progress_view)
    private val aboutGroup by findViewLazy<ViewGroup>(R.id.about_group)
    private val swipeRefresh by findViewLazy<SwipeRefreshLayout>(R.id.about_view_refresh)
    private val scrollView by findViewLazy<NestedScrollView>(R.id.about_view)
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val mapView by findViewLazy<GeoLocationView>(R.id.aboutMap)
    /**
     * Holds the latest pickup list passed to showAbout and is replaced on each call.
     */
    private var pickupAddressList: List<PickupAddress>? = null

    /**
     * Skips the progress view while pull-to-refresh is already spinning, so a user-started refresh
     * shows only one indicator.
     */
    override fun showProgress() {
        if (!swipeRefresh.isRefreshing) {
            progressView.show()
        }
    }

    /**
     * Stops whichever indicator is active, either the swipe spinner or the progress view.
     */
    override fun hideProgress() {
        if (swipeRefresh.isRefreshing) {
            swipeRefresh.isRefreshing = false
        }
        progressView.hide()
    }

    override fun setRefreshListener(refreshListener: () -> Unit) {
        swipeRefresh.setOnRefreshListener { refreshListener() }
    }

    override fun showAbout(about: About, phone: String?, days: List<TimePeriod>?, pickupAddresses: List<PickupAddress>?) {
        // Clearing first lets repeated calls, such as those after a refresh, rebuild the screen
        // without duplicating cards.
        aboutGroup.removeAllViews()
        pickupAddressList = pickupAddresses
        addPhone(phone)
        addPickupAddresses(pickupAddresses)
        // If the caller passes no schedule days, this falls back to the current branch's glued
        // work days. If both are null, no schedule card is added.
        addSchedule(days ?: AppConfig.currentBranch()?.workTime?.daysGlued)
        addAboutInfo(about.information)
    }

    override fun showPickupAddressesOnMap(pickupAddresses: List<PickupAddress>?) {
        // The pickups show as markers; zoom starts at 11.
        mapView.showMap(AddressesToCoordinatesConverter.toCoordinates(pickupAddresses), isVisiblePickups = true, zoom = 11f)
        // A marker with a missing coordinate sends 0.0 in its place, whereas the address-row taps
        // below pass null.
        mapView.selectPickupAddressListener = { pickupAddress ->
            openRouteMap(pickupAddress.name, pickupAddress.address, pickupAddress.latitude?.toDouble()
                    ?: 0.0, pickupAddress.longitude?.toDouble()
                    ?: 0.0, pickupAddress.phone)
        }
    }

    override fun scrollToSchedule() {
        val scheduleTitle = getString(R.string.about_schedule)
        // The match works because addSchedule titles its card with the same string resource, so
        // the two must stay in step.
        val scheduleView = aboutGroup.children.toList().firstOrNull { it is AboutCardView && it.title == scheduleTitle }

        if (scheduleView != null) {
            val runnable = Runnable { scrollToView(scheduleView) }
            // Positions are read when the runnable runs, 500 ms later, not at the time of this
            // call.
            postDelayed(runnable, 500)
            scrollRunnable = runnable
        }
    }

    private fun scrollToView(scheduleView: View) {
        // For example, a card at offset 400 px with a visible map 300 px tall scrolls to 700. With
        // the map hidden, it scrolls to 400.
        var scrollTo = getOffsetTop(scheduleView, scrollView)
        if (mapView.isVisible()) {
            scrollTo += mapView.height
        }
        scrollView.scrollTo(0, scrollTo)
        scrollRunnable = null
    }

    /**
     * Returns the difference of the two views' top properties, each measured in its own parent's
     * coordinates.
     */
    private fun getOffsetTop(targetView: View, parentView: View): Int {
        val targetRect = Rect()
        val parentRect = Rect()
        targetView.getGlobalVisibleRect(targetRect)
        parentView.getGlobalVisibleRect(parentRect)
        return targetView.top - parentView.top
    }

    private fun createCardView(@StringRes stringRes: Int): AboutCardView {
        // aboutGroup is passed only to supply layout params. Callers add the card after filling
        // it.
        val card = inflater.inflate(R.layout.about_card_group, aboutGroup, false) as AboutCardView
        card.title = getString(stringRes)
        return card
    }

    private fun addAboutInfo(info: String?) {
        // Null or empty info adds no card at all.
        if (info.isNullOrEmpty()) {
            return
        }
        val card = createCardView(R.string.title_about_company)
        val webView = inflater.inflate(R.layout.about_text, aboutGroup, false) as WebView
        // Splits at the first closing brace only. For example, "body{margin:0}<p>Hi</p>" becomes
        // "body{margin:0" and "<p>Hi</p>", and the page is then built as the meta head, then
        // "body{margin:0 color: …; background-color: …;}", then "<p>Hi</p>".
        val split = info.split("}", limit = 2)
        if (split.isEmptyOrNull()) {
            return
        }
        // Theme text and background colours are appended to the first CSS rule of the page
        val tag = "${split.getOrNull(0)} color: ${getColorFromAttr(context, R.attr.colorMainText).toHexColor()}; background-color: ${getColorFromAttr(context, R.attr.colorBackground).toHexColor()};}"
        val metaTags = "<head><meta name='viewport' content='target-densityDpi=device-dpi'/></head>"
        webView.loadDataWithBaseURL(null, metaTags + tag + split.getOrNull(1), "text/html", "utf-8", null)
        card.addContent(webView)
        aboutGroup.addView(card)
    }

    private fun addSchedule(days: List<TimePeriod>?) {
        if (days.isEmptyOrNull()) {
            return
        }
        val card = createCardView(R.string.about_schedule)
        // days is non-null here, because the early return handles the null and empty cases. Each
        // row is bound with its position in the list.
        days?.forEachIndexed { index, day ->
            val schedule = inflater.inflate(R.layout.about_schedule, aboutGroup, false) as ScheduleView
            schedule.bindDay(index, day)
            card.addContent(schedule)
        }
        // This is called after all rows are added, so only the final row hides its divider.
        card.updateLastChild()
        aboutGroup.addView(card)
    }

    private fun addPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        if (!pickupAddresses.isEmptyOrNull()) {
            val card = createCardView(R.string.about_pickup_address)
            // The !! relies on isEmptyOrNull having returned false for this list just above.
            pickupAddresses!!.forEach { address ->
                val addressView = inflater.inflate(R.layout.about_pickup_address, card.groupView, false) as PickupAddressesView
                addressView.bindAddress(address.name, address.address, address.latitude, address.longitude, address.phone)
                // The map camera moves only when both coordinates exist. The title is still shown
                // and the route is still attempted, with null coordinates passed on.
                addressView.addressListener = { title, address, lat, lon, phone ->
                    if (lat != null && lon != null) {
                        // Moves the camera to the tapped pickup address at zoom 15.
                        mapView.moveCamera(GeoCoordinates(lat.toDouble(), lon.toDouble()), 15f)
                    }
                    mapView.showTitle(title)
                    openRouteMap(title, address, lat?.toDouble(), lon?.toDouble(), phone)
                }

                card.addContent(addressView)
            }
            card.updateLastChild()
            aboutGroup.addView(card)
        }
    }

    private fun addPhone(phone: String?) {
        // The phone row sits directly in aboutGroup rather than inside a card, and appears only
        // for a non-empty number.
        if (!phone.isNullOrEmpty()) {
            val phoneView = inflater.inflate(R.layout.about_phone, aboutGroup, false) as PhoneView
            phoneView.setPhone(phone)
            aboutGroup.addView(phoneView)
        }
    }

    private fun openRouteMap(title: String?, address: String?, latitude: Double?, longitude: Double?, phone: String?) {
        // startActivity throws ActivityNotFoundException when no installed app handles the intent.
        // Here the exception is logged and the user sees about_route_error with a single button.
        try {
            IntentLauncher.openRoute(context, title, address, latitude, longitude, phone)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
            context.showDialog(R.string.about_route_error) {
                addButton { /*no-op*/ }
            }
        }
    }

    /**
     * Runs once children are inflated. It tints the refresh spinner with the accent colour and
     * hides the own-location layer. When the config hides the map, it sets the map to GONE, which
     * also keeps the map's height out of scrollToView.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        swipeRefresh.setColorSchemeColors(getAccentColor(context))
        mapView.setMyLocationVisible(false)
        if (AppConfig.isMapHidden()) {
            mapView.visibility = View.GONE
        }
    }
}
