package views

import com.norneno.data.dto.auth.AuthDto

/**
 * A screen or control that shows work in progress. Implementers override the members they use:
 * showProgress/hideProgress/showDone (a control's own spinner), showLoading/hideLoading (a
 * screen's loading state), and the sign-in form's members.
 */
interface ProgressView2 {
    fun showProgress() {}

    fun hideProgress() {}

    /** Ends the progress with the control's "done" state. */
    fun showDone() {}

    fun showLoading() {}

    fun hideLoading() {}

    /**
     * Only the sign-in form uses this and the captcha members below; elsewhere they do nothing.
     */
    fun setAuthListener(listener: (AuthDto) -> Unit) {}

    fun clearCaptchaInput() {}

    fun resetCaptcha() {}
}
