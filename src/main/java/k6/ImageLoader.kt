/*
 * Wraps Glide in a fluent chain: with picks the view's RequestManager, load starts a Drawable
 * request, each option call swaps the held builder for the one Glide returns and hands back the
 * same wrapper, and into ends the chain by starting the load.
 */
package k6

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestListener

/** Loads images through Glide; each request call changes the request in place. */
object ImageLoader {
    /**
     * Glide binds these requests to the lifecycle of the screen that holds the view.
     */
    fun with(view: View) = Requests(Glide.with(view))

    class Requests(private val manager: RequestManager) {
        fun load(url: String?) = ImageRequest(manager.load(url))
    }

    class ImageRequest(private var builder: RequestBuilder<Drawable>) {
        fun skipMemoryCache(skip: Boolean) = apply { builder = builder.skipMemoryCache(skip) }
        fun listener(listener: RequestListener<Drawable>) = apply { builder = builder.listener(listener) }
        fun centerInside() = apply { builder = builder.centerInside() }
        fun fitCenter() = apply { builder = builder.fitCenter() }
        fun centerCrop() = apply { builder = builder.centerCrop() }
        fun circleCrop() = apply { builder = builder.circleCrop() }
        /** Leaves the image as decoded, without any scaling transformation. */
        fun noTransform() = apply { builder = builder.dontTransform() }
        fun transform(transformation: Transformation<Bitmap>) = apply { builder = builder.transform(transformation) }
        /**
         * Returns Glide's target rather than the wrapper, so no option can follow it.
         */
        fun into(view: ImageView) = builder.into(view)
    }
}
