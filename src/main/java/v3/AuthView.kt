package v3

import com.norneno.data.dto.FieldError
import com.norneno.data.dto.auth.AuthDto

/** How the code is sent; the type AuthDto carries. */
typealias CodeType = AuthType

/** The code screen: registration fields, then the code sent by SMS or call. */
interface AuthView {
    fun setAuthDto(authDto: AuthDto)

    /**
     * How the next code is to be sent, as the screen holds it; setAuthType changes this.
     */
    fun getAuthType(): CodeType

    fun setAuthType(authType: CodeType)

    fun startTimer()

    fun stopTimer()

    fun showLoading()

    fun hideLoading()

    /**
     * Switches which step's fields the screen shows.
     */
    fun setState(state: AuthState)

    fun showFieldErrors(fieldError: FieldError?)

    /** Hears a request for a code (code null), a code to check, and the signed-in state. */
    fun setAuthListener(listener: (AuthDto) -> Unit)
}
