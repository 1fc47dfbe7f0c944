/*
 * Checks AuthViewImpl and PinEntryEditText on their own, inflated into a themed context with no
 * server: which parts each AuthState shows, the resend wait and the order of code types, the
 * six-digit rule, and how pin cells take digits and deletions. Every call to the auth listener is
 * recorded into heard as its type and code, and the tests compare that list with what should have
 * been sent. tap() and dialog() flush the main looper, and dialog() returns and closes only a
 * dialog that is still showing, so each check sees only what the last action opened.
 */
package com.norneno.presentation.feature.auth

import android.app.Activity
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.auth.AuthDto
import com.norneno.presentation.base.view.UnderlineTextView
import com.norneno.presentation.base.view.pinCode.PinEntryEditText
import com.norneno.presentation.feature.auth.view.AuthViewImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import q1.SessionStore
import t3.SendCodeCounter
import v3.AuthState
import v3.CodeType

@RunWith(RobolectricTestRunner::class)
class SignInRulesTest {
    /**
     * The activity is only created, which is enough for a themed context to inflate views from.
     */
    private val context = ContextThemeWrapper(Robolectric.buildActivity(Activity::class.java).create().get(), R.style.AppTheme)

    /** The code screen for a phone, with what its listener heard: type and code at each call. */
    private val heard = mutableListOf<String>()
    /**
     * The phone is set and the listener attached when the instance is built, so every test starts
     * on the details state with both in place.
     */
    private val screen = (LayoutInflater.from(context).inflate(R.layout.screen_auth, null) as AuthViewImpl).apply {
        setAuthDto(AuthDto(phone = "37255512345"))
        setAuthListener { heard += "${it.type} ${it.code}" }
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Checks the view's own visibility only, not whether its parents are shown.
     */
    private fun shown(id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    private fun tap(id: Int) {
        screen.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The message of a dialog that opened since the last call, closed; null when none did. */
    private fun dialog(): String? = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }?.let {
        // Closed before its text is read, so the next call returns null unless a new dialog opens.
        it.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        it.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    private fun pin() = screen.findViewById<PinEntryEditText>(R.id.registrationPinView)

    @Test
    fun statesShowFieldsOrCodeAndSuccessTellsTheListenerOnce() {
        // The default state shows the details fields and no code cells.
        assertEquals("Your details", text(R.id.toolbarTitle))
        assertTrue(shown(R.id.registrationFields))
        assertFalse(shown(R.id.registrationPinContainer))
        assertEquals("Sign up", text(R.id.registrationButton))

        // PIN hides the fields, shows the code cells and their bottom bar, and renames the button.
        screen.setState(AuthState.PIN)
        assertEquals("Enter the code", text(R.id.toolbarTitle))
        assertFalse(shown(R.id.registrationFields))
        assertTrue(shown(R.id.registrationPinContainer) && shown(R.id.registrationPinBottomContainer))
        assertEquals("Sign in", text(R.id.registrationButton))

        screen.setState(AuthState.SUCCESS)
        screen.setState(AuthState.SUCCESS)
        // Two SUCCESS calls reach the listener once, with both type and code null.
        assertEquals(listOf("null null"), heard)
    }

    @Test
    fun resendWaitsOutSixtySecondsAndGoesByCallThenSmsThenSmsAgain() {
        // Reset so the count checked at the end covers only this test's requests.
        SendCodeCounter.count = 0
        screen.setAuthType(CodeType.CALL)
        screen.setState(AuthState.PIN)
        val now = System.currentTimeMillis()
        // Exactly 60 seconds ago still waits.
        SessionStore.lastSendTime = now - 60_000
        tap(R.id.registrationSendCodeAgain)
        // At exactly 60 seconds the dialog still reports 0 seconds left and nothing is sent.
        assertEquals("New call in 0 seconds", dialog())
        assertTrue(heard.isEmpty())

        val again = mutableListOf<String>()
        repeat(3) {
            // Moved back 61 seconds each round, so the wait is always over before the tap.
            SessionStore.lastSendTime = System.currentTimeMillis() - 61_000
            tap(R.id.registrationSendCodeAgain)
            assertNull(dialog())
            again += text(R.id.registrationSendCodeAgain)
        }
        // The types go CALL, then NEXT_SMS, then SMS, one per request.
        assertEquals(listOf("CALL null", "NEXT_SMS null", "SMS null"), heard)
        assertEquals(listOf("Call me again", "Send the code by SMS", "Send the code again"), again)
        // Each code asked for adds one to the counter.
        assertEquals(3, SendCodeCounter.count)

        // Each code asked for starts the wait again.
        tap(R.id.registrationSendCodeAgain)
        // Either 60 or 59, since the clock may pass a second boundary between the request and the
        // check.
        assertTrue(dialog()!!.matches(Regex("New code in (60|59) seconds")))
        assertTrue(shown(R.id.registrationSendCodeTimer))
    }

    @Test
    fun aCodeNeedsSixDigitsAndIsSentWithItsTypeThenCleared() {
        screen.setAuthType(CodeType.SMS)
        screen.setState(AuthState.PIN)
        pin().append("123")
        // Three digits are refused with a dialog, and nothing reaches the listener.
        tap(R.id.registrationButton)
        assertEquals("The code has 6 digits.", dialog())
        assertTrue(heard.isEmpty())

        pin().append("456")
        // The sixth digit sends the code at once, with the type set earlier, and no tap is needed.
        assertEquals(listOf("SMS 123456"), heard)
        // The cells are emptied after sending.
        assertEquals("", pin().pinCode)
    }

    @Test
    fun pinCellsTakeDigitsInTurnAndEachDeletionClearsOneCell() {
        val pin = PinEntryEditText(context)
        val heardPins = mutableListOf<String>()
        pin.setPinCodeListener { heardPins += it }
        pin.append("12")
        // The listener hears the code so far after each digit.
        assertEquals(listOf("1", "12"), heardPins)
        // Four cells by default: a fifth digit overwrites the last.
        pin.append("345")
        assertEquals("1235", pin.pinCode)

        // A filled active cell is cleared in place, then deletion steps back; any shrink is one deletion.
        pin.text!!.delete(4, 5)
        assertEquals("123", pin.pinCode)
        pin.text!!.delete(1, 4)
        assertEquals("12", pin.pinCode)
        pin.append("9")
        // A digit typed after deletions goes into the first empty cell.
        assertEquals("129", pin.pinCode)
        pin.clearPin()
        assertEquals("", pin.pinCode)
    }

    @Test
    fun theUnderlinedPrivacyLinkShowsNullTextAsEmpty() {
        val link = UnderlineTextView(context).apply { text = "Privacy policy" }
        link.text = null
        // Setting null shows an empty string.
        assertEquals("", link.text.toString())
    }
}
