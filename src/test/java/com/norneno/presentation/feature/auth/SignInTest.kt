/*
 * Runs sign-in end to end: the drawer's profile item opens the phone form, a submitted phone leads
 * to the code screen, and codes and registration fields go to a StubServer that records codes,
 * users and captcha answers. start() saves Tallinn and builds MainActivity; submitPhone() types
 * the phone and waits until the code screen replaces the form. After asynchronous steps the tests
 * wait on the main looper for the result, and idle() then moves the looper clock on 450 ms so
 * delayed posts run. dialogMessage() closes each dialog with its positive button, so the next
 * check sees only new ones.
 */
package com.norneno.presentation.feature.auth

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.NorneNo.KorkinoVashiSushi.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.base.view.pinCode.PinEntryEditText
import com.norneno.presentation.feature.auth.view.AuthViewImpl
import com.norneno.presentation.feature.auth.view.LoginViewImpl
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import q1.AppConfig
import q1.AppPreferences
import q1.SessionStore
import stubs.server.StubServer
import testing.tapDrawerItem
import testing.waitOnMainLooper
import java.time.Duration

/** Sign-in from the drawer's profile item: phone, code, registration of a new phone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SignInTest {
    /**
     * A new test instance, and so a new server, is made for every test.
     */
    private val server = StubServer().start()
    private lateinit var activity: MainActivity

    @Before
    fun pointAtStandIn() = AppPreferences.setServerUrl(server.url)

    @After
    fun stopServer() = server.stop()

    /**
     * Moves Robolectric's clock on 450 ms and runs the tasks that fall due, unlike a plain idle().
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))

    /**
     * Read again on each call, so it follows navigation.
     */
    private fun screen(): View = activity.findViewById<ViewGroup>(R.id.main_activity_container).getChildAt(0)

    private fun tapProfile(): View {
        activity.tapDrawerItem(MenuTypeItem.PROFILE)
        return screen()
    }

    private fun start(): LoginViewImpl {
        AppConfig.saveLocation(Country(zone = "EE", name = "Estonia"), City(id = 1, name = "Tallinn"))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return tapProfile() as LoginViewImpl
    }

    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Finds the first input in tree order whose own text views include the hint.
     */
    private fun View.field(hint: String) = all().filterIsInstance<TextInputView>().first { hint in it.all().filterIsInstance<TextView>().map { t -> t.text.toString() } }

    private fun View.type(hint: String, text: String) = field(hint).editView.setText(text)

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /** The message of the dialog shown last, closed with its button; null when none shows. */
    private fun dialogMessage(): String? = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }?.let {
        val text = it.findViewById<TextView>(android.R.id.message)!!.text.toString()
        it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        text
    }

    /**
     * Clears the cells first, so an earlier code does not stay ahead of the new one.
     */
    private fun AuthViewImpl.enter(code: String) = findViewById<PinEntryEditText>(R.id.registrationPinView).apply { text!!.clear(); append(code) }

    /**
     * isShown is true only when the view and all its parents are visible and attached.
     */
    private fun AuthViewImpl.shown(id: Int) = findViewById<View>(id).isShown

    private fun AuthViewImpl.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun submitPhone(login: LoginViewImpl, phone: String): AuthViewImpl {
        login.type("Phone", phone)
        login.tap(R.id.loginButton)
        // Waits for the code screen to replace the form, then idles so its delayed set-up runs.
        waitOnMainLooper { screen() is AuthViewImpl }
        idle()
        return screen() as AuthViewImpl
    }

    @Test
    fun aKnownPhoneGetsACodeAndTheRightCodeSignsIn() {
        val login = start()
        assertEquals("Sign in", login.findViewById<TextView>(R.id.toolbarTitle).text.toString())

        val code = submitPhone(login, "+372 555 12345")
        assertEquals("POST /auth/code", server.received.last())
        assertTrue(code.shown(R.id.registrationPinView))
        assertFalse(code.shown(R.id.registrationFields))
        // The code screen shows the phone with its digits grouped.
        assertEquals("+372 555 123 45", code.text(R.id.registrationPhone))
        assertTrue(code.text(R.id.registrationSendCodeTimer).matches(Regex("New call in (60|59) seconds")))
        // The timer counts from the time the code was asked for.
        SessionStore.lastSendTime -= 50_000
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // 50 seconds taken off the wait plus one second of clock leave 60 - 50 = 10, or 9 if the
        // clock passed another second.
        assertTrue(code.text(R.id.registrationSendCodeTimer).matches(Regex("New call in (10|9) seconds")))

        // Codes are stored under the phone's digits only.
        val sent = server.signIn.codes.getValue("37255512345")
        // Picks a code certain to differ from the one sent.
        code.enter(if (sent == "000000") "111111" else "000000")
        waitOnMainLooper { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("The request was not valid.", dialogMessage())
        // A wrong code leaves the user signed out.
        assertFalse(SessionStore.isAuthorized())

        code.enter(sent)
        waitOnMainLooper { SessionStore.isAuthorized() }
        idle()
        assertEquals("Profile", (screen().findViewById<Toolbar>(R.id.plain_screen_toolbar)).title)
        // Once signed in, the profile item opens the profile screen and not the phone form.
        assertEquals("Profile", tapProfile().findViewById<Toolbar>(R.id.plain_screen_toolbar).title)
    }

    @Test
    fun aNewPhoneFillsTheRegistrationFieldsFirst() {
        // A phone the server does not know gets the registration fields first and no code yet.
        val code = submitPhone(start(), "+372 555 00000")
        assertTrue(code.shown(R.id.registrationFields))
        assertFalse(code.shown(R.id.registrationPinContainer))
        assertEquals("Sign up", code.text(R.id.registrationButton))
        // No code is sent before registration.
        assertTrue(server.signIn.codes.isEmpty())

        code.type("Name", "Mari")
        code.field("Gender").selectItem(1, true)
        code.tap(R.id.registrationButton)
        waitOnMainLooper { code.shown(R.id.registrationPinView) }
        assertEquals("Mari", server.signIn.users.getValue("37255500000")["name"].asString)
        // The second gender item is sent as FEMALE.
        assertEquals("FEMALE", server.signIn.users.getValue("37255500000")["gender"].asString)
        code.enter(server.signIn.codes.getValue("37255500000"))
        waitOnMainLooper { SessionStore.isAuthorized() }
    }

    @Test
    fun thePhoneFormRefusesInOrderFieldsThenCaptchaThenReferralCode() {
        // Enabled before the activity starts, so the form has a referral field.
        AppPreferences.setReferralCodeEnabled(true)
        val login = start()
        login.tap(R.id.loginButton)
        // An empty phone is refused before anything is sent.
        assertEquals("Enter your phone number.", dialogMessage())
        login.type("Phone", "5551")
        login.tap(R.id.loginButton)
        // Only the start of the message is fixed.
        assertTrue(dialogMessage()!!.startsWith("The phone number is too short."))

        login.type("Phone", "+372 555 12345")
        login.enableCaptcha()
        login.type("Phone", "+372 555 12345")
        login.type("Referral code", "AN")
        login.type("Characters from the picture", "12")
        login.tap(R.id.loginButton)
        // A two-character answer is refused locally.
        assertEquals("Enter the characters from the picture.", dialogMessage())
        login.type("Characters from the picture", "1234")
        login.tap(R.id.loginButton)
        assertEquals("The referral code is not valid.", dialogMessage())
        login.type("Referral code", "anna012")
        login.tap(R.id.loginButton)
        // Both referral codes tried here are refused locally.
        assertEquals("The referral code is not valid.", dialogMessage())
        // None of the refusals so far reached the server: it recorded no POST.
        assertTrue(server.received.none { it.startsWith("POST") })

        // The stand-in checks what passes: here a captcha that is not the picture's.
        login.type("Referral code", "anna01")
        login.tap(R.id.loginButton)
        waitOnMainLooper { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("The request was not valid.", dialogMessage())
        // After the server's refusal the phone form stays open.
        assertTrue(screen() is LoginViewImpl)
        // A refusal renews the picture: the second one the stand-in makes is the one to read.
        waitOnMainLooper { server.received.count { it.startsWith("GET /captcha") } == 2 }
        Thread.sleep(300)
        // Types the answer to the newest picture the server made.
        login.type("Characters from the picture", server.signIn.captcha!!)
        assertTrue(submitPhone(login, "+372 555 12345").shown(R.id.registrationPinView))
    }
}
