package testing

import android.net.Uri
import android.webkit.WebResourceRequest

/** A web view's GET request of [url] on its main frame, as a tap on a link makes it. */
fun request(url: String) = object : WebResourceRequest {
    // Parsed on each call; Uri.parse accepts any string without checking it.
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
