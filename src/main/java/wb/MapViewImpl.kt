// Stand-in for the map SDK, which can't run here: a plain view that keeps the camera, the pickups
// and the city whose districts are asked for, draws the pickups as dots around the camera and
// reports what a tap picks.
package wb

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import c5.MapController
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.geolocation.GeoCoordinates
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.District
import m2.ThemeColors
import m2.dpToPx
import kotlin.math.hypot
import kotlin.math.pow

class MapViewImpl(context: Context) : MapController(context) {
    /**
     * The first argument is latitude and the second longitude, as the tap point below is built.
     */
    var camera = GeoCoordinates(0.0, 0.0)
        private set
    var zoom = 0f
        private set
    var pickups: List<PickupAddress> = emptyList()
        private set

    /** The city whose districts were asked for; this map has no district shapes to draw. */
    var city: City? = null
        private set
    var title: String? = null
        private set

    private var onInit: (() -> Unit)? = null
    private var selectAddress: ((GeoCoordinates, List<District>?) -> Unit)? = null
    private var cameraMove: ((GeoCoordinates) -> Unit)? = null
    private var selectPickup: ((PickupAddress) -> Unit)? = null
    private val dotRadius = context.dpToPx(6).toFloat()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = context.dpToPx(14).toFloat() }

    init {
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0))
    }

    override fun setMapOnInit(action: () -> Unit) {
        onInit = action
    }

    /** The map is ready on the next pass of the main looper, as a real map is after it loads. */
    override fun start() {
        post { onInit?.invoke() }
    }

    override fun showPolygons(city: City?) {
        this.city = city
    }

    override fun showPickups(pickups: List<PickupAddress>?) {
        // Null clears the dots.
        this.pickups = pickups.orEmpty()
        invalidate()
    }

    override fun moveCamera(point: GeoCoordinates, zoom: Float) {
        camera = point
        this.zoom = zoom
        invalidate()
        // The listener hears every move made through this call, including moves made from code.
        cameraMove?.invoke(point)
    }

    override fun showTitle(title: String) {
        this.title = title
        invalidate()
    }

    /**
     * Nothing in this view depends on the lifecycle.
     */
    override fun onLifecycleEvent(event: Lifecycle.Event) {}

    override fun setSelectAddressListener(listener: (GeoCoordinates, List<District>?) -> Unit) {
        selectAddress = listener
    }

    override fun setCameraMoveListener(listener: (GeoCoordinates) -> Unit) {
        cameraMove = listener
    }

    override fun setSelectPickupAddressListener(listener: (PickupAddress) -> Unit) {
        selectPickup = listener
    }

    /** Without district shapes no tap falls in a district, so this listener is never called. */
    override fun setSelectDistrictListener(listener: (District, String) -> Unit) {}

    /** Pixels per degree at the camera's zoom, as on a 256-pixel world map. */
    private fun scale() = 256 * 2.0.pow(zoom.toDouble()) / 360

    /**
     * Longitude grows to the right from the view's centre. At zoom 0 one degree is 256 / 360,
     * about 0.71 px; at zoom 10 it is about 728 px.
     */
    private fun xOf(longitude: Double) = (width / 2 + (longitude - camera.longitude) * scale()).toFloat()

    /**
     * Screen y grows downward, so latitude is subtracted to keep north up. The scale is linear in
     * degrees, with no Mercator stretch.
     */
    private fun yOf(latitude: Double) = (height / 2 - (latitude - camera.latitude) * scale()).toFloat()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The colour is read on every draw, so a theme change shows on the next frame.
        paint.color = ThemeColors.getPrimaryColor(context)
        pickups.forEach { pickup ->
            val latitude = pickup.latitude ?: return@forEach
            // A pickup missing either coordinate is not drawn, and it cannot be tapped below
            // either.
            val longitude = pickup.longitude ?: return@forEach
            canvas.drawCircle(xOf(longitude.toDouble()), yOf(latitude.toDouble()), dotRadius, paint)
        }
        paint.color = Color.BLACK
        // drawText's y is the text baseline, so one text height plus a dot radius keeps the title
        // inside the view's top-left corner.
        title?.let { canvas.drawText(it, dotRadius, paint.textSize + dotRadius, paint) }
    }

    /** A tap on a pickup's dot picks that pickup; a tap elsewhere picks the point under it. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event is consumed so the rest of the gesture keeps arriving; only the finger
        // lifting counts as a tap.
        if (event.action != MotionEvent.ACTION_UP) return true
        val pickup = pickups.firstOrNull { pickup ->
            val latitude = pickup.latitude ?: return@firstOrNull false
            val longitude = pickup.longitude ?: return@firstOrNull false
            // The hit area is three dot radii (18 dp) around the dot; when dots overlap, the first
            // pickup in list order wins.
            hypot(xOf(longitude.toDouble()) - event.x, yOf(latitude.toDouble()) - event.y) <= dotRadius * 3
        }
        if (pickup != null) {
            selectPickup?.invoke(pickup)
        } else {
            // This is the inverse of xOf and yOf, so a tap at the view's centre gives the camera
            // point.
            val point = GeoCoordinates(camera.latitude - (event.y - height / 2) / scale(), camera.longitude + (event.x - width / 2) / scale())
            // No districts are known here, so the list is null.
            selectAddress?.invoke(point, null)
        }
        return true
    }
}
