/*
 * Wraps a scalable image view and a centred progress spinner, and loads URLs into the image view
 * with itself as the request listener. loadImage picks the URL and the scaling, then starts the
 * request, and onResourceReady or onLoadFailed reports how it ended. On a first failure, when a
 * placeholder URL is configured, the failed URL is stored in lastUrl and the placeholder is loaded
 * once. canRetry stays off until a load succeeds. showImage hides the spinner once a load succeeds
 * or fails without a retry.
 */
package com.norneno.presentation.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView.ScaleType
import android.widget.ProgressBar
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import com.NorneNo.KorkinoVashiSushi.R
import com.bumptech.glide.load.engine.GlideException
import com.crashlytics.CrashlyticsManager
import com.bumptech.glide.load.DataSource
import k6.DrawableTintUtils
import k6.ImageLoader
import m2.ThemeColors
import m2.ViewUtils
import n6.BlurTransformation
import o2.FragmentHost
import q1.AppPreferences
import v2.ScalableImageView
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.net.URL

class WebImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0, ) : FrameLayout(context, attrs, defStyleAttr), RequestListener<Drawable> {

    private val progressContainer = FrameLayout(context)
    private var isLoading = true
    /**
     * Allows one placeholder retry per run of failures and is re-armed only by a successful load.
     */
    private var canRetry = true
    /**
     * URL whose load last failed; asking for it again goes straight to the placeholder.
     */
    private var lastUrl: String? = null
    /**
     * URL actually requested after rewriting and checks, which can differ from the argument.
     */
    private var currentUrl: String? = null
    val imageView = ScalableImageView(context)

    init {
        ViewUtils.hide(progressContainer)
        addView(progressContainer)
        val progressBar = ProgressBar(context)
        val dimenPixels = ThemeColors.dimenPixels(context, R.dimen.image_loader_height_width)
        progressBar.layoutParams = LayoutParams(dimenPixels, dimenPixels, Gravity.CENTER)
        progressContainer.addView(progressBar)
        // SRC_IN tints the spinner's indeterminate drawable with the theme tint colour.
        DrawableTintUtils.setColorFilter(progressBar.indeterminateDrawable, ThemeColors.tintColor(context), DrawableTintUtils.TintMode.SRC_IN)
        imageView.scaleType = ScaleType.CENTER_INSIDE
        addView(imageView)
        showImage()
    }

    private fun showImage() {
        imageView.setBackgroundColor(Color.TRANSPARENT)
        ViewUtils.hide(progressContainer)
        ViewUtils.show(imageView)
    }

    /**
     * Counts as dead only when the context is a FragmentHost that is destroyed or finishing; any
     * other context is treated as alive.
     */
    private fun isContextAlive(): Boolean {
        return !((context is FragmentHost &&
                (context as FragmentHost).isDestroyed) || (context is FragmentHost && (context as FragmentHost).isFinishing))
    }

    // On the first failure the placeholder image is loaded instead
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        isLoading = false
        // Posting makes the placeholder request run after this failure callback has returned.
        if (canRetry && AppPreferences.placeholderUrl() != null) {
            lastUrl = currentUrl
            canRetry = false
            post { retryLoad() }
        } else {
            showImage()
        }
        // Returning false leaves the event unconsumed, so Glide still updates the target as usual.
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        isLoading = false
        canRetry = true
        showImage()
        return false
    }

    fun setDrawable(drawable: Drawable?, scaleType: ScaleType? = ScaleType.CENTER_INSIDE) {
        imageView.scaleType = scaleType
        imageView.setImageDrawable(drawable)
    }

    @SuppressLint("CheckResult")
    fun loadImage(imageUrl: String?, isShowProgressBar: Boolean = false, blurRadius: Int = 0, scaleType: ScaleType? = null, circleCrop: Boolean = false, skipMemoryCache: Boolean = false) {
        // The spinner is shown only on request and is hidden later by showImage, never here.
        if (isShowProgressBar) showProgress()
        currentUrl = imageUrl
        // The host is rewritten; the failed-URL check below compares the URL actually loaded.
        if (imageUrl != null && imageUrl.contains("http://shop.example", ignoreCase = true)) {
            currentUrl = imageUrl.replaceFirst("http://shop.example", "http://m.shop.example", ignoreCase = true)
        }
        // URLs whose host contains an underscore are not loaded
        try {
            // The original imageUrl is parsed here; a malformed one throws, is only logged, and
            // keeps its currentUrl.
            if (imageUrl != null && URL(imageUrl).host?.contains("_") == true) currentUrl = null
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
        }
        var appliedScaleType = scaleType
        // Example: a URL fails and lastUrl stores it; calling loadImage with that URL again loads
        // the placeholder with FIT_CENTER.
        if (imageUrl == null || imageUrl.isEmpty() || currentUrl == lastUrl) {
            appliedScaleType = ScaleType.FIT_CENTER
            currentUrl = AppPreferences.placeholderUrl()
        }
        // No request is started for a destroyed or finishing host.
        if (!isContextAlive()) return
        val requestBuilder = ImageLoader.with(this).load(currentUrl).skipMemoryCache(skipMemoryCache).listener(this)
        // A null scale type, the default, falls to the else branch and gets no transformation.
        when (appliedScaleType) {
            ScaleType.CENTER_INSIDE -> requestBuilder.centerInside()
            ScaleType.FIT_CENTER -> requestBuilder.fitCenter()
            ScaleType.CENTER_CROP -> requestBuilder.centerCrop()
            else -> requestBuilder.noTransform()
        }
        isLoading = true
        if (circleCrop) requestBuilder.circleCrop()
        // A radius below 1 adds no blur. From API 31 the blur is a render effect on the view at
        // 1.5 times the radius, so 4 gives 6f; older versions blur inside the request with the raw
        // radius.
        if (blurRadius >= 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) imageView.setRenderEffect(RenderEffect.createBlurEffect((blurRadius * 1.5).toFloat(), (blurRadius * 1.5).toFloat(), Shader.TileMode.CLAMP) )
            else requestBuilder.transform(BlurTransformation(context, blurRadius))
        }
        // The results of the builder calls above are discarded, which is why CheckResult is
        // suppressed.
        requestBuilder.into(imageView)
    }

    fun setTopFill(enable: Boolean) {
        // The matrix scale type is set before top fill is handed to the inner image view.
        imageView.scaleType = ScaleType.MATRIX
        imageView.setTopFill(enable)
    }

    fun setImageSize(widthValue: Int, heightValue: Int) {
        imageView.setImageSize(widthValue, heightValue)
    }

    fun setImageBackgroundColor(@ColorInt color: Int) {
        imageView.setBackgroundColor(color)
    }

    private fun retryLoad() {
        // Loads the placeholder with FIT_CENTER, with no spinner, blur, circle crop or cache skip.
        loadImage(AppPreferences.placeholderUrl(), false, 0, ScaleType.FIT_CENTER, false, false)
    }

    private fun showProgress() {
        ViewUtils.show(progressContainer)
    }
}
