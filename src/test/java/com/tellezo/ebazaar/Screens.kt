/*
 * Top-level helpers shared by the Robolectric tests. server and prefs reach the stub server and
 * the app's "ebazar" preferences, and newPhone and signIn create users and sign-in state.
 * serverAnswers makes every request fail with one status code, and the Activity and AlertDialog
 * extensions type, click, read text, pick from list dialogs, and read RecyclerView rows as
 * strings.
 */
package com.tellezo.ebazaar

import android.app.Activity
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tellezo.schoolproject.network.APIClient
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import shopserver.Device
import shopserver.ShopServer

/** Test helpers: the shared stub server, sign-in state, typing and dialogs. */
val server: ShopServer get() = Device.server

val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("ebazar", Context.MODE_PRIVATE)

/**
 * The counter counts up across all calls in the process, so every number it hands out differs; the
 * first is "9000000000".
 */
private var nextPhone = 9000000000L

/** A phone number no test has used yet, registered on the server with password "secret1" when asked. */
fun newPhone(registered: Boolean = false): String {
    val phone = (nextPhone++).toString()
    // When registered is false, the number is only reserved, which registration tests need.
    if (registered) server.users[phone] = ShopServer.User("Tester", "tester@example.com", "secret1", "")
    return phone
}

/** Runs [block] while every request the app sends is answered with HTTP [code] and no body, as a failing server answers. */
fun serverAnswers(code: Int, block: () -> Unit) {
    val working = APIClient.getClient()
    // The interceptor answers every call itself and never proceeds down the chain, so nothing
    // reaches the stub server. The swap is made on a copy of the working Retrofit, and finally
    // puts the original back even if block throws.
    APIClient.retrofit = working.newBuilder().client(OkHttpClient.Builder().addInterceptor { chain ->
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("Server Error")
            .body(ResponseBody.create(MediaType.get("text/html"), "")).build()
    }.build()).build()
    try {
        block()
    } finally {
        APIClient.retrofit = working
    }
}

fun signIn(phone: String = newPhone(true)): String {
    // commit writes synchronously, so the next activity launched already sees the user as signed
    // in.
    prefs.edit().putString("mobile", phone).putBoolean("isLoggedIn", true).commit()
    return phone
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The newest dialog, once it shows. */
fun dialog(): AlertDialog {
    // The helper waits for the latest dialog to be a showing AlertDialog. If none appears, the
    // cast below fails.
    Device.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}

val AlertDialog.message get() = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.press(which: Int = AlertDialog.BUTTON_POSITIVE) {
    getButton(which).performClick()
    Device.waitFor { true }
}

/** Every view of type [T] in the screen, action bar included. */
inline fun <reified T : android.view.View> Activity.views(): List<T> = Device.allViews(window.decorView).filterIsInstance<T>()

/** Opens a picker of HomeActivity and picks [name] from its list dialog. */
fun Activity.pick(picker: Int, name: String) {
    click(picker)
    val list = ShadowDialog.getLatestDialog().findViewById<android.widget.ListView>(R.id.list)
    // first throws if no item equals name, so a missing choice fails the test here.
    val position = (0 until list.count).first { list.getItemAtPosition(it) == name }
    list.performItemClick(null, position, 0)
    Device.waitFor { true }
}

/** The texts of the rows a RecyclerView shows, one string a row. */
fun Activity.rows(id: Int): List<String> {
    val recycler = findViewById<androidx.recyclerview.widget.RecyclerView>(id)
    // Measuring, then laying out at 1080 by 10000, makes the RecyclerView create views for the
    // rows that fit. Only those rows are returned, each one joined like "name | status | time".
    recycler.measure(0, 0)
    recycler.layout(0, 0, 1080, 10000)
    return (0 until recycler.childCount).map { Device.visibleTexts(recycler.getChildAt(it)).joinToString(" | ") }
}
