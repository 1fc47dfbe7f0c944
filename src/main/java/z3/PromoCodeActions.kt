package z3

import a2.ApiException
import a2.NorneNoController
import basket.Basket
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.ws.request.PromoCodeRequest
import com.norneno.data.ws.request.PromoCodeResponse
import utils.ResourceUtils
import views.ProgressView2
import x1.CallbackBuilder

/** Checks promo codes with the server; a known one goes on the basket. */
class PromoCodeActions(private val controller: NorneNoController, private val basket: Basket) {
    /** Applies the code typed into the basket; [progressView] shows the request running. */
    interface Listener {
        fun applyPromo(code: String, progressView: ProgressView2)
    }

    /** [onRefused] gets the message telling why the code was not taken. */
    fun apply(code: String, onDone: () -> Unit, onRefused: (String) -> Unit) {
        controller.execute(PromoCodeRequest(code), CallbackBuilder<PromoCodeResponse>().apply {
            onSuccess {
                // The basket takes the code and percent the server sends back, not the text that
                // was typed.
                basket.promoCode = Basket.PromoCode(it.code, it.percent)
                onDone()
            }
            onError {
                // onDone runs first on failure too, so the progress ends either way.
                onDone()
                // A 404 means the server does not know the code; any other failure, no connection
                // included, gets the general message.
                onRefused(ResourceUtils.getString(if ((it as? ApiException)?.code == 404) R.string.promo_unknown else R.string.promo_error))
            }
        })
    }
}
