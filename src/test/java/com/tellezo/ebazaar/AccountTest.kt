/*
 * Robolectric tests of start-up, login, registration, password reset, OTP and logout, driving real
 * activities. Device launches screens and yields the activities they start, and the stub server's
 * users, otps and version objects are read or changed to set up and check each case. Sign-in state
 * lives in the prefs the helpers read, so each test makes its own user with newPhone or signIn.
 * Tests that stop the server or change its version undo that in finally, because every test uses
 * the same server.
 */
package com.tellezo.ebazaar

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.facebook.accountkit.AccountKitLoginResult
import com.facebook.accountkit.ui.AccountKitActivity
import com.tellezo.ebazaar.Activity.ForgotPasswordActivity
import com.tellezo.ebazaar.Activity.HomeActivity
import com.tellezo.ebazaar.Activity.LoginActivity
import com.tellezo.ebazaar.Activity.OtpActivity
import com.tellezo.ebazaar.Activity.RegisterActivity
import com.tellezo.ebazaar.Activity.Splashctivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.Device
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test
    fun offlineStartShowsNetworkDialogAndExitCloses() {
        val context = RuntimeEnvironment.getApplication()
        // With no active network the splash must show the network dialog, and pressing its button
        // must finish the splash.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val splash = Device.launch(Splashctivity::class.java)
        val dialog = dialog()
        assertEquals("Network is not connected...", dialog.message)
        dialog.press()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun startGoesToLoginSignedOutAndHomeSignedIn() {
        Device.launch(Splashctivity::class.java)
        // When signed out, the splash is expected to start HomeActivity and then LoginActivity on
        // top of it.
        assertTrue(Device.next() is HomeActivity)
        assertTrue(Device.next() is LoginActivity)

        signIn()
        Device.launch(Splashctivity::class.java)
        val home = Device.next()
        assertTrue(home is HomeActivity)
        // When signed in, HomeActivity must be the only screen started: Device.next(1) finding
        // nothing means no login screen follows.
        assertNull(Device.next(1))
        assertFalse(home!!.isFinishing)
    }

    @Test
    fun forcedUpdateWithAnotherVersionOpensTheStore() {
        server.version.addProperty("forceUpdate", true)
        // A server version one above the app's VERSION_CODE, with forceUpdate set, brings up the
        // update dialog.
        server.version.addProperty("version", BuildConfig.VERSION_CODE + 1)
        try {
            val splash = Device.launch(Splashctivity::class.java)
            dialog().press()
            val store = shadowOf(splash).nextStartedActivity
            // Pressing the dialog opens the store page for the app's package and finishes the
            // splash.
            assertEquals("market://details?id=com.tellezo.ebazaar", store.dataString)
            assertTrue(splash.isFinishing)

            // With an equal version the forced flag alone is not enough, and the splash goes on to
            // HomeActivity.
            server.version.addProperty("version", BuildConfig.VERSION_CODE)
            Device.launch(Splashctivity::class.java)
            assertTrue(Device.next() is HomeActivity)
        } finally {
            server.version.addProperty("forceUpdate", false)
        }
    }

    @Test
    fun startWhenTheVersionRequestFails() {
        // With the server stopped the version request cannot connect, so the splash shows
        // NETWORK_ERROR and hides its progress bar.
        server.stop()
        try {
            val splash = Device.launch(Splashctivity::class.java)
            assertEquals(splash.getString(R.string.NETWORK_ERROR), dialog().message)
            assertFalse(splash.findViewById<View>(R.id.progress_splash).isShown)
        } finally {
            server.start()
        }
        // An HTTP 500 answer, unlike a failed connection, does not stop start-up: the splash still
        // reaches HomeActivity.
        serverAnswers(500) {
            Device.launch(Splashctivity::class.java)
            assertTrue(Device.next() is HomeActivity)
        }
    }

    @Test
    fun loginSavesSignInAndSendsThePushToken() {
        val phone = newPhone(true)
        val login = Device.launch(LoginActivity::class.java)
        login.type(R.id.edit_phone_number, phone)
        login.type(R.id.edit_password, "secret1")
        login.click(R.id.button_login)
        assertTrue(Device.next() is HomeActivity)
        // Login stores the phone and the signed-in flag in prefs. The push token saved under the
        // fcm_token key must be non-empty and equal to the one the server recorded for this user.
        assertEquals(phone, prefs.getString("mobile", ""))
        assertTrue(prefs.getBoolean("isLoggedIn", false))
        val token = prefs.getString(login.getString(R.string.fcm_token), "")!!
        assertTrue(token.isNotEmpty())
        assertEquals(token, server.users.getValue(phone).token)
    }

    @Test
    fun loginRefusalsAndLinks() {
        val login = Device.launch(LoginActivity::class.java)
        login.click(R.id.button_login)
        assertEquals("All Fields Are Mandatory", login.text(R.id.txt_error))
        // With the password still empty, the message expected for this phone is the format one,
        // not the mandatory-fields one.
        login.type(R.id.edit_phone_number, "+919000000000")
        login.click(R.id.button_login)
        assertEquals("Please Provide Valid Mobile Number", login.text(R.id.txt_error))

        login.type(R.id.edit_phone_number, newPhone(true))
        login.type(R.id.edit_password, "wrong-password")
        login.click(R.id.button_login)
        val dialog = dialog()
        assertEquals("Invalid mobile number or password", dialog.message)
        dialog.press()
        // Joining both fields checks in one assertion that the refusal dialog cleared both the
        // phone and the password.
        assertEquals("", login.text(R.id.edit_phone_number) + login.text(R.id.edit_password))
        assertFalse(prefs.getBoolean("isLoggedIn", false))

        login.click(R.id.txt_forgot)
        assertTrue(Device.next() is ForgotPasswordActivity)
        login.click(R.id.txt_register)
        assertTrue(Device.next() is RegisterActivity)
    }

    /**
     * Types a full registration with "secret1" in both password fields and submits it. Callers
     * change one field per call on the same screen.
     */
    private fun fillRegistration(register: RegisterActivity, name: String, email: String, phone: String) {
        register.type(R.id.edittext_username, name)
        register.type(R.id.edittext_email, email)
        register.type(R.id.edittext_phone, phone)
        register.type(R.id.edittext_password, "secret1")
        register.type(R.id.edittext_confirm_password, "secret1")
        register.click(R.id.button_register)
    }

    @Test
    fun registerVerifiesThePhoneAndSignsIn() {
        val phone = newPhone()
        val register = Device.launch(RegisterActivity::class.java)
        fillRegistration(register, "New Customer", "new@example.com", phone)
        // The verification screen has already finished with its result. The test hands that result
        // back to RegisterActivity together with the intent it started for a result.
        val verification = Device.next() as AccountKitActivity
        assertTrue(verification.isFinishing)
        val result = shadowOf(verification)
        shadowOf(register).receiveResult(shadowOf(register).peekNextStartedActivityForResult().intent, result.resultCode, result.resultIntent)
        assertTrue(Device.next() is HomeActivity)
        assertTrue(server.users.getValue(phone).verified)
        assertEquals(phone, prefs.getString("mobile", ""))

        // Logging in afterwards proves the account was created with the password typed during
        // registration.
        val login = Device.launch(LoginActivity::class.java)
        login.type(R.id.edit_phone_number, phone)
        login.type(R.id.edit_password, "secret1")
        login.click(R.id.button_login)
        assertTrue(Device.next() is HomeActivity)
    }

    @Test
    fun registerRefusals() {
        val register = Device.launch(RegisterActivity::class.java)
        // Each call uses a new unregistered phone, so the refusal can only come from the short
        // name, and then from the bad email.
        fillRegistration(register, "Bob", "bob@example.com", newPhone())
        assertEquals("Username should be minimum 5 characters", register.text(R.id.txt_error))
        fillRegistration(register, "Bobby Tables", "not-an-email", newPhone())
        assertEquals("Email is not Valid", register.text(R.id.txt_error))

        // newPhone(true) registers the number first, so the server reports it as already taken.
        fillRegistration(register, "Bobby Tables", "bob@example.com", newPhone(true))
        assertEquals("This phone number is already registered", dialog().message)
        dialog().press()

        // phoneLogin is called directly to start verification again. A result built with the
        // cancelled flag is then delivered by hand with RESULT_CANCELED.
        register.phoneLogin()
        val cancelled = Intent().putExtra(AccountKitLoginResult.RESULT_KEY, AccountKitLoginResult(null, true))
        shadowOf(register).receiveResult(Intent(register, AccountKitActivity::class.java), android.app.Activity.RESULT_CANCELED, cancelled)
        assertEquals("Login was canclled", dialog().message)
        dialog().press()

        register.phoneLogin()
        val verified = shadowOf(Device.next() as AccountKitActivity)
        // A genuine verification result delivered while every request gets HTTP 500 must show
        // INTERNAL_ERROR and leave the user signed out.
        serverAnswers(500) {
            shadowOf(register).receiveResult(Intent(register, AccountKitActivity::class.java), verified.resultCode, verified.resultIntent)
            assertEquals(register.getString(R.string.INTERNAL_ERROR), dialog().message)
        }
        assertFalse(prefs.getBoolean("isLoggedIn", false))
    }

    @Test
    fun forgotPasswordChangesThePassword() {
        val phone = newPhone(true)
        val forgot = Device.launch(ForgotPasswordActivity::class.java)
        forgot.click(R.id.button_phone)
        assertEquals("Phone Number Should Not Be Empty", dialog().message)
        dialog().press()
        forgot.type(R.id.edittext_phone, phone)
        // The OTP request answered with 500 shows INTERNAL_ERROR. That dialog is dismissed only
        // after the normal server is back.
        serverAnswers(500) {
            forgot.click(R.id.button_phone)
            assertEquals(forgot.getString(R.string.INTERNAL_ERROR), dialog().message)
        }
        dialog().press()
        forgot.click(R.id.button_phone)
        // Only a successful OTP request reveals the OTP field, so the test waits for it to show.
        Device.waitFor { forgot.findViewById<View>(R.id.textinput_otp).isShown }

        forgot.type(R.id.edittext_otp, "000000")
        forgot.click(R.id.button_otp)
        assertEquals("Invalid OTP", dialog().message)
        dialog().press()
        // The server's otps map holds the code it issued for this phone, so typing that code must
        // pass.
        forgot.type(R.id.edittext_otp, server.otps.getValue(phone))
        forgot.click(R.id.button_otp)
        assertTrue(Device.waitFor { forgot.findViewById<View>(R.id.textinput_password).isShown })

        forgot.type(R.id.edittext_password, "newpass1")
        forgot.type(R.id.edittext_confirmpassword, "newpass2")
        forgot.click(R.id.button_password)
        // Both sides are lowered, so only the words of the mismatch message are compared, not the
        // case of their letters.
        assertEquals("Password and Confirm password Does not Match".lowercase(), dialog().message.lowercase())
        dialog().press()
        forgot.type(R.id.edittext_confirmpassword, "newpass1")
        forgot.click(R.id.button_password)
        // On success the screen finishes itself, shows a toast, and the server holds the new
        // password.
        assertTrue(Device.waitFor { forgot.isFinishing })
        assertEquals("Password Changed Successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("newpass1", server.users.getValue(phone).password)
    }

    @Test
    fun otpScreenPrintsTheVerificationOutcome() {
        val out = ByteArrayOutputStream()
        val console = System.out
        // The OTP screen only prints its outcome, so System.out is swapped for a buffer here and
        // restored in finally.
        System.setOut(PrintStream(out, true))
        try {
            val otp = Device.launch(OtpActivity::class.java)
            val verification = Device.next() as AccountKitActivity
            val result = shadowOf(verification)
            // The printed success line carries the first 10 characters of this authorization code
            // followed by "...". A code shorter than 10 characters would make substring throw.
            val code = result.resultIntent.getParcelableExtra<AccountKitLoginResult>(AccountKitLoginResult.RESULT_KEY)!!.authorizationCode!!
            shadowOf(otp).receiveResult(Intent(otp, AccountKitActivity::class.java), result.resultCode, result.resultIntent)
            assertTrue(out.toString().contains("Success:${code.substring(0, 10)}..."))

            val cancelled = Intent().putExtra(AccountKitLoginResult.RESULT_KEY, AccountKitLoginResult(null, true))
            shadowOf(otp).receiveResult(Intent(otp, AccountKitActivity::class.java), android.app.Activity.RESULT_CANCELED, cancelled)
            assertTrue(out.toString().contains("Login Cancelled"))
        } finally {
            System.setOut(console)
        }
    }

    @Test
    fun logoutAsksThenClearsSignIn() {
        signIn()
        val home = Device.launch(HomeActivity::class.java)
        shadowOf(home).clickMenuItem(R.id.action_logout)
        // The negative button cancels logout: the user stays signed in and home stays open.
        dialog().press(android.app.AlertDialog.BUTTON_NEGATIVE)
        assertTrue(prefs.getBoolean("isLoggedIn", false))
        assertFalse(home.isFinishing)

        shadowOf(home).clickMenuItem(R.id.action_logout)
        dialog().press()
        assertTrue(Device.next() is LoginActivity)
        assertFalse(prefs.getBoolean("isLoggedIn", false))
        // mobile is overwritten with an empty string rather than removed; otherwise the null
        // default would come back.
        assertEquals("", prefs.getString("mobile", null))
    }
}
