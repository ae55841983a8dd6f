package com.tellezo.ebazaar

import android.app.Activity
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import shopserver.Device
import shopserver.ShopServer

/** Test helpers: the shared stub server, sign-in state, typing and dialogs. */
val server: ShopServer get() = Device.server

val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("ebazar", Context.MODE_PRIVATE)

private var nextPhone = 9000000000L

/** A phone number no test has used yet, registered on the server with password "secret1" when asked. */
fun newPhone(registered: Boolean = false): String {
    val phone = (nextPhone++).toString()
    if (registered) server.users[phone] = ShopServer.User("Tester", "tester@example.com", "secret1", "")
    return phone
}

fun signIn(phone: String = newPhone(true)): String {
    prefs.edit().putString("mobile", phone).putBoolean("isLoggedIn", true).commit()
    return phone
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The newest dialog, once it shows. */
fun dialog(): AlertDialog {
    Device.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}

val AlertDialog.message get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.press(which: Int = AlertDialog.BUTTON_POSITIVE) {
    getButton(which).performClick()
    Device.waitFor { true }
}
