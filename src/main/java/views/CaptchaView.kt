package views

import android.content.Context
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.presentation.base.view.IconImageView
import k6.ImageLoader
import m2.bindView
import q1.AppPreferences

/** The server's captcha picture for the sign-in form, with a button for a new one. */
class CaptchaView(context: Context) : LinearLayout(context) {
    private val imageView: ImageView by bindView(R.id.captchaImage)
    private val refreshView: IconImageView by bindView(R.id.loginCaptchaRefresh)
    private var refreshListener: (() -> Unit)? = null

    init {
        // The layout is inflated into this view itself and holds the captcha image and refresh
        // button.
        inflate(context, R.layout.view_captcha, this)
    }

    /** The refresh button asks for a new picture and tells the listener. */
    fun initialize() {
        // Until this is called, the refresh button does nothing.
        refreshView.setOnClickListener {
            // The new picture starts loading before the listener is told.
            reset()
            refreshListener?.invoke()
        }
    }

    /** Loads a new picture; the server makes a new captcha for each. */
    fun reset() {
        // One full turn around the button's centre, over half a second.
        refreshView.startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply { duration = 500 })
        // The time in the query makes each URL different, and skipping the memory cache keeps an
        // old picture from showing again. trimEnd keeps a trailing slash from doubling.
        ImageLoader.with(this).load(AppPreferences.getServerUrl().trimEnd('/') + "/captcha?t=" + System.nanoTime())
            .skipMemoryCache(true).fitCenter().into(imageView)
    }

    fun setRefreshClickListener(listener: () -> Unit) {
        refreshListener = listener
    }
}
