/*
 * An authentication screen that first collects name, birthday and gender, then switches to entry
 * of a six-digit code. Edits to the fields are written straight into the held AuthDto, and the
 * same authListener is called both to request a code (with code null) and to submit one (with code
 * set). The time of the last send is stored in SessionStore.lastSendTime, and together with a
 * main-thread Handler loop that ticks once a second it enforces a 60-second wait between requests.
 * SendCodeCounter moves the code type from CALL to NEXT_SMS to SMS. setAuthDto and setAuthListener
 * must be called before user input, because every write and notification is null-safe and is
 * silently skipped while either one is missing.
 */
package com.norneno.presentation.feature.auth.view

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import input.InputViewType
import input.ItemSelectionListener
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.Gender
import com.norneno.data.dto.auth.AuthDto
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.PrimaryButtonView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.base.view.pinCode.PinEntryEditText
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.toolbar.FSToolbar
import e3.ViewStyling
import formatting.ItemInputFormatter
import inputfields.InputFieldKey
import java.util.Calendar
import k6.PhoneUtils
import l2.CalendarUtils
import l3.DateTimePicker
import m2.createDialog
import m2.findLazy
import m2.getQuantityString
import m2.getRouter
import m2.getString
import m2.hide
import m2.hideKeyboard
import m2.show
import m2.showDialog
import m2.showKeyboard
import q1.SessionStore
import dialog.addAction
import dialog.addButton
import t3.SendCodeCounter
import fieldconfig.FieldConfig
import views.EditableInputView
import v3.AuthState
import v3.AuthView
import v3.CodeType

/**
 * Implements AuthView by switching child visibility between the sign-up fields and the PIN
 * containers, driven by setState and by the presenter-facing timer and loading methods.
 */
class AuthViewImpl @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), AuthView {

    private val registrationSendCodeAgain: BaseTextView by findLazy(R.id.registrationSendCodeAgain)
    private val registrationCodeSms: BaseTextView by findLazy(R.id.registrationCodeSms)
    private val registrationPhone: BaseTextView by findLazy(R.id.registrationPhone)
    private val registrationToolbar: FSToolbar by findLazy(R.id.registrationToolbar)
    private val registrationFields: LinearLayout by findLazy(R.id.registrationFields)
    private val registrationPinView: PinEntryEditText by findLazy(R.id.registrationPinView)
    private val registrationPinContainer: LinearLayout by findLazy(R.id.registrationPinContainer)
    private val registrationPinBottomContainer: LinearLayout by findLazy(R.id.registrationPinBottomContainer)
    private val registrationButton: PrimaryButtonView by findLazy(R.id.registrationButton)
    private val registrationProgressView: View by findLazy(R.id.registrationProgressView)
    private val registrationSendCodeTimer: BaseTextView by findLazy(R.id.registrationSendCodeTimer)
    private val registrationContainer: LinearLayout by findLazy(R.id.registrationContainer)

    private var authDto: AuthDto? = null
    private var titleListView: TitleListView? = null
    /**
     * Spinner items are built from this array in the same order, so a selected position indexes
     * straight back into it to get the Gender.
     */
    private val genders = Gender.values()

    private var authListener: ((AuthDto) -> Unit)? = null

    /**
     * CALL is the type used for the first request; resendCode changes it only once SendCodeCounter
     * is at least 1.
     */
    private var codeType = CodeType.CALL
    private val inputViews: MutableMap<InputFieldKey, EditableInputView> = mutableMapOf()
    private val inputFormatter: ItemInputFormatter by lazy { ItemInputFormatter() }
    /**
     * Starts as SUCCESS rather than SIGN_UP so that the setState(SIGN_UP) call in onFinishInflate
     * is not swallowed by the early return for an unchanged state.
     */
    private var state: AuthState = AuthState.SUCCESS

    private val dateTimePicker: DateTimePicker = DateTimePicker(context).apply {
        // Limits birthdays to at least 11 years back: if the current year is N, the latest year
        // that can be chosen is N - 11.
        setMaxYear(CalendarUtils.now().get(Calendar.YEAR) - 11)
    }
    private val dateTimeDialog = lazy {
        context.createDialog(
            null,
            getString(R.string.general_error_birthday),
            false, dateTimePicker
        ) {
            // On confirm, the formatted text goes to the birthday field for display and the raw
            // picker date goes into the dto.
            addAction {
                titleListView?.setItemValue(
                    TextDataModelName.CLIENT_BIRTHDAY,
                    dateTimePicker.formattedDate
                )
                authDto?.birthday = dateTimePicker.date
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun setAuthDto(authDto: AuthDto) {
        this.authDto = authDto
        updateHints()
    }

    override fun getAuthType(): CodeType {
        return codeType
    }

    /**
     * The resend label depends on the code type; the exhaustive when forces a new CodeType to be
     * handled here.
     */
    private fun getAgainText(): String {
        return when (codeType) {
            CodeType.SMS -> getString(R.string.auth_code_send_again)
            CodeType.NEXT_SMS -> getString(R.string.auth_code_send)
            CodeType.CALL -> getString(R.string.auth_call_send_again)
        }
    }

    override fun setAuthType(authType: CodeType) {
        codeType = authType
        updateHints()
        registrationSendCodeAgain.text = getAgainText()
    }

    /**
     * A code shorter than 6 characters shows a length message with "6" filled in and goes no
     * further. Otherwise it stamps the current type and code onto the dto, notifies the listener,
     * then clears the PIN so the next attempt starts empty.
     */
    private fun submitCode() {
        val code = registrationPinView.pinCode
        if (code.length < 6) {
            context.showDialog(
                String.format(
                    getString(R.string.auth_error_code_length),
                    "6"
                )
            ) {
                addAction {

                }
            }
            return
        }
        authDto?.type = codeType
        authDto?.code = code
        authDto?.let { authListener?.invoke(it) }
        hideKeyboard()
        registrationPinView.clearPin()
    }

    /**
     * The same button has two roles: in PIN state it submits the entered code, and in any other
     * state it validates the form and then asks for a code.
     */
    private fun onRegisterClick(view: View) {
        if (state == AuthState.PIN) {
            submitCode()
            return
        }

        // else sign up flow
        val errorMessage = inputFormatter.validate(inputViews, null)
        if (errorMessage != null) {
            context.showDialog(errorMessage) {
                addButton(R.string.general_good) {

                }
            }
            return
        }
        hideKeyboard()
        resendCode()
    }

    private fun onResendClick(view: View) {
        resendCode()
    }

    /**
     * Whole seconds since the last send, truncated by integer division: 59,999 ms gives 59.
     */
    private val diffSendCodeSeconds: Long get() {
        val lastSendTime = SessionStore.lastSendTime
        val currentTime = CalendarUtils.now().timeInMillis
        return (currentTime - lastSendTime) / 1000
    }

    private fun resendCode() {
        // The check includes the boundary, so at exactly 60 elapsed seconds the request is still
        // blocked, and the dialog reads 0 seconds remaining. Sending is allowed from 61 seconds
        // on.
        if (diffSendCodeSeconds <= SEND_CODE_TIMEOUT_SECONDS) {
            // show dialog if time is not passed
            context.showDialog(timerTextWithSeconds) {
                addAction {

                }
            }
            return
        }

        // The counter selects the channel before it is incremented. At 0 the current type is kept
        // (CALL at first), at 1 it becomes NEXT_SMS, and at 2 or more it becomes SMS. The first
        // request therefore uses a call, the second NEXT_SMS, and every later one SMS.
        if (SendCodeCounter.count == 1) {
            setAuthType(CodeType.NEXT_SMS)
        }
        else if (SendCodeCounter.count >= 2) {
            setAuthType(CodeType.SMS)
        }

        SendCodeCounter.count = SendCodeCounter.count + 1
        // The code is nulled so the dto sent as a request carries no code left over from an
        // earlier entry.
        authDto?.code = null
        authDto?.type = codeType
        registrationPinView.clearPin()
        authDto?.let { authListener?.invoke(it) }
        // Records the send time and starts the countdown, which also disables the resend label
        // until the wait is over.
        startTimer()
    }

    override fun startTimer() {
        SessionStore.lastSendTime = System.currentTimeMillis()
        // Removing pending callbacks before posting keeps only one tick chain running, even when
        // startTimer is called repeatedly.
        handler.removeCallbacks(timerRunnable)
        handler.post(timerRunnable)
    }

    /**
     * While loading, PIN input is disabled so a code cannot be edited or auto-submitted
     * mid-request.
     */
    private fun showProgress(show: Boolean) {
        if (!show) {
            hide(registrationProgressView)
            registrationPinView.isEnabled = true
        } else {
            show(registrationProgressView)
            registrationPinView.isEnabled = false
        }
    }

    private val timerText: String get() {
        return when (codeType) {
            CodeType.SMS -> getString(R.string.auth_send_again_timer)
            CodeType.NEXT_SMS -> getString(R.string.auth_send_timer)
            CodeType.CALL -> getString(R.string.auth_send_again_timer_call)
        }
    }

    /**
     * For example, 15 seconds elapsed gives 45 remaining. That number is passed both as the plural
     * quantity and as its format argument, and the result is inserted into the type-specific timer
     * text.
     */
    private val timerTextWithSeconds: String get() {
        val remainingSeconds = (SEND_CODE_TIMEOUT_SECONDS - diffSendCodeSeconds).toInt()
        val secondsPlurals = getQuantityString(R.plurals.plurals_seconds_few, remainingSeconds, remainingSeconds)
        return String.format(timerText, secondsPlurals)
    }

    /**
     * Shows the countdown and re-posts itself every second until more than 60 seconds have passed.
     * At that point it hides the countdown, re-enables resend and stops scheduling. The remaining
     * time is always recomputed from the stored send time, so a late tick does not drift.
     */
    private val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            val elapsedSeconds = diffSendCodeSeconds

            if (elapsedSeconds > SEND_CODE_TIMEOUT_SECONDS) {
                hide(registrationSendCodeTimer)
                registrationSendCodeAgain.isEnabled = true
                return
            }

            show(registrationSendCodeTimer)
            registrationSendCodeAgain.isEnabled = false
            registrationSendCodeTimer.text = timerTextWithSeconds
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Insets are applied again after a configuration change, as they are after inflation.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        applyInsets()
    }

    private fun updateHints() {
        // Only SMS uses the SMS hint; both NEXT_SMS and CALL use the call hint. Formatting with ""
        // fills the hint's placeholder with nothing.
        var codeHint = if (codeType == CodeType.SMS) getString(R.string.auth_code_from_sms)
        else getString(R.string.auth_code_from_call)
        codeHint = String.format(codeHint, "")
        registrationCodeSms.text = codeHint
        // The phone line is blank when there is no dto or when the formatter returns null.
        registrationPhone.text = PhoneUtils.format(authDto?.phone) ?: ""
    }

    /**
     * Stops the tick chain so the handler stops posting updates to a view that is no longer
     * attached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (dateTimeDialog.value.isShowing) dateTimeDialog.value.dismiss()
        handler.removeCallbacks(timerRunnable)
    }

    /**
     * setupFields runs before setState so the fields exist before SIGN_UP shows their container.
     * The PIN listener submits automatically as soon as 6 characters are entered.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        applyInsets()
        registrationToolbar.navigationClickListener = {
            getRouter().navigateBack()
        }
        setupFields()
        registrationButton.setOnClickListener { v -> onRegisterClick(v) }
        registrationPinView.setPinCodeListener{
            if(it.length == 6) {
                submitCode()
            }
        }
        setState(AuthState.SIGN_UP)
        registrationSendCodeAgain.setOnClickListener { v -> onResendClick(v) }
    }

    /**
     * inputViews is cleared first so that a repeated call does not leave entries from an earlier
     * TitleListView behind.
     */
    private fun setupFields() {
        inputViews.clear()

        var formFields: MutableList<FieldConfig> =  mutableListOf(
            FieldConfig(
                TextDataModelName.CLIENT_NAME,
                getString(TextDataModelName.CLIENT_NAME.hintResId),
            ),
            FieldConfig(
                TextDataModelName.CLIENT_BIRTHDAY,
                getString(TextDataModelName.CLIENT_BIRTHDAY.hintResId),
                false,
                InputViewType.CLICK,
                false
            ),
            FieldConfig(
                TextDataModelName.CLIENT_GENDER,
                getString(TextDataModelName.CLIENT_GENDER.hintResId),
                false,
                InputViewType.SPINNER,
                false
            )
        )

        // add title list
        val titleListView = TitleListView(context)
        // The birthday field is the only one of the three declared with InputViewType.CLICK, and a
        // click opens the date picker dialog.
        titleListView.clickListener = { _ ->
            dateTimeDialog.value.show()
        }
        // Text changes are mirrored into the dto for name and birthday; gender arrives through the
        // spinner listener instead.
        titleListView.listener = { model, value ->
            when (model) {
                TextDataModelName.CLIENT_NAME -> {
                    authDto?.name = value
                }
                TextDataModelName.CLIENT_BIRTHDAY -> {
                    authDto?.birthday = value
                }
                else -> {}
            }
        }
        // Returns items only for the gender field and null for every other field.
        titleListView.spinnerItemsCreator = {
            when (it) {
                TextDataModelName.CLIENT_GENDER -> {
                    genders.map {
                        getString(it.hintRes)
                    }
                }

                else -> null
            }
        }
        titleListView.spinnerListenerCreator = {
            when (it) {
                TextDataModelName.CLIENT_GENDER -> object : ItemSelectionListener {
                    override fun onItemSelected(item: String, position: Int) {
                        authDto?.gender = genders[position]
                    }
                }

                else -> null
            }
        }
        titleListView.setTitleAndItems(null, formFields, registrationFields)
        registrationFields.addView(titleListView)
        // These are the views that inputFormatter.validate checks when the register button is
        // pressed.
        inputViews.putAll(titleListView.getInputViews())
        this.titleListView = titleListView
    }

    private fun applyInsets() {
        ViewStyling.applyInsets(registrationContainer)
    }

    override fun showLoading() {
        showProgress(true)
    }

    override fun hideLoading() {
        showProgress(false)
    }

    /**
     * Setting the current state again does nothing. SUCCESS changes no views and only passes the
     * current dto to the listener again.
     */
    override fun setState(state: AuthState) {
        if (this.state == state) {
            return
        }
        this.state = state
        when (state) {
            AuthState.SIGN_UP -> {
                registrationToolbar.setTitle(R.string.title_info)
                show(registrationFields)
                registrationPinView.clearPin()
                hide(registrationPinContainer)
                hide(registrationPinBottomContainer)
                registrationButton.text = getString(R.string.auth_register)
            }

            AuthState.PIN -> {
                registrationToolbar.setTitle(R.string.title_accept_code)
                hide(registrationFields)
                show(registrationPinContainer)
                show(registrationPinBottomContainer)
                registrationPinView.requestFocus()

                showKeyboard(registrationPinView)
                registrationButton.text = getString(R.string.auth_sign_in)
            }

            AuthState.SUCCESS -> {
                notifySuccess()
            }
        }
    }


    /**
     * Besides ending the tick chain, this makes the next send pass the cooldown right away: the
     * stored time becomes now minus 61,000 ms, which gives 61 elapsed seconds, and 61 is past the
     * 60-second limit.
     */
    override fun stopTimer() {
        handler.removeCallbacks(timerRunnable)
        hide(registrationSendCodeTimer)
        registrationSendCodeAgain.isEnabled = true
        // Backdates the last send by a second more than the timeout, so the stored cooldown counts
        // as used up and the inclusive check no longer blocks a new request.
        SessionStore.lastSendTime = System.currentTimeMillis() - SEND_CODE_TIMEOUT_MILLIS - 1000
    }

    /**
     * Fills in the name and birthday supplied in the error, ignoring null or empty values, then
     * relabels the button as the next step. A null error changes nothing, not even the button
     * text.
     */
    override fun showFieldErrors(fieldError: FieldError?) {
        if (fieldError == null) return

        fieldError.name?.let { name ->
            if (name.isNotEmpty()) {
                authDto?.name = name
                titleListView?.setItemValue(TextDataModelName.CLIENT_NAME, name)
            }
        }

        fieldError.dateOfBirth?.let { dateOfBirth ->
            if (dateOfBirth.isNotEmpty()) {
                authDto?.birthday = dateOfBirth
                titleListView?.setItemValue(
                    TextDataModelName.CLIENT_BIRTHDAY,
                    dateTimePicker.formatDate(dateOfBirth)
                )
                // A prefilled birthday is locked so the user cannot edit the value that was
                // supplied.
                titleListView?.setItemEnabled(TextDataModelName.CLIENT_BIRTHDAY, false)
            }
        }

        registrationButton.text = getString(R.string.general_next)
    }

    /**
     * Sends whatever the dto currently holds; nothing happens if no dto or no listener has been
     * set.
     */
    private fun notifySuccess() {
        authDto?.let { authListener?.invoke(it) }
    }

    override fun setAuthListener(listener: (AuthDto) -> Unit) {
        authListener = listener
    }

    companion object {
        /**
         * The two constants must stay in step: the seconds value gates requests and the countdown,
         * while the milliseconds value is used only to backdate in stopTimer.
         */
        private const val SEND_CODE_TIMEOUT_SECONDS = 60L
        private const val SEND_CODE_TIMEOUT_MILLIS = 60000L
    }
}
