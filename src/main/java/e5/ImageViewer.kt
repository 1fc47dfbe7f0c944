/*
 * Opens a full-screen dialog fragment showing one web image. The URL travels in the fragment's
 * arguments bundle, so Page can still read it when the system recreates the fragment.
 */
package e5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.norneno.presentation.base.view.WebImageView

typealias ImageViewerDialog = ImageViewer

/** Shows the image at [imageUrl] full screen; a tap closes it. */
class ImageViewer(private val fragmentManager: FragmentManager, private val imageUrl: String) {
    /**
     * show and open do the same thing; each call adds a new Page under the tag image_url.
     */
    fun show() = open()

    fun open() = Page().apply { arguments = bundleOf(URL to imageUrl) }.show(fragmentManager, URL)

    class Page : DialogFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The style is set in onCreate, before the dialog is built, so that it takes effect.
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            WebImageView(requireContext()).apply {
                loadImage(requireArguments().getString(URL), true, scaleType = ImageView.ScaleType.FIT_CENTER)
                setOnClickListener { dismiss() }
            }
    }

    private companion object {
        const val URL = "image_url"
    }
}
