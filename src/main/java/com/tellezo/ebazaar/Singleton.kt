package com.tellezo.ebazaar

import android.content.Context
import android.content.DialogInterface
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import com.tellezo.ebazaar.Activity.HomeActivity

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

class Singleton private constructor() {

    lateinit var mAlertDialog:AlertDialog

    companion object{
        @Volatile
        private var INSTANCE: Singleton? = null

        val instance:Singleton
            get() = INSTANCE ?: synchronized(this) {
                val singleton = Singleton()
                INSTANCE = singleton
                singleton
            }

        /** Most callers ask for the instance by this method; it is the one `instance` gives. */
        @JvmName("sharedInstance")
        fun getInstance(): Singleton = instance

    }

    /**
     * Non-cancelable dialog. The button dismisses it and opens HomeActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, so an existing HomeActivity is brought back and the screens above
     * it finish. Pass an Activity as context.
     */
    fun showCommonAlertDialog(context:Context, message:String, positiveButton:String){
        AlertDialog.Builder(context)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(positiveButton,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    val intent = Intent(context, HomeActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                })
            .setCancelable(false)
            .create().show()
    }

    /**
     * The JSON of a reply body. An error status comes with no body; it and a body that is not JSON
     * show the internal error through showCommonAlertDialog and give null.
     */
    fun readReply(context: Context, body: ResponseBody?): JSONObject? =
        try {
            JSONObject(body?.string() ?: "")
        } catch (e: JSONException) {
            showCommonAlertDialog(context, context.getString(R.string.INTERNAL_ERROR), "Ok")
            null
        }

    /**
     * Same non-cancelable dialog, but the button only dismisses it and the user stays on the
     * current screen.
     */
    fun showCommonAlertDialogNoIntent( context: Context,
        message: String,
        positiveButton:String
    ) {
        AlertDialog.Builder(context)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(positiveButton,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()

                })
            .setCancelable(false)
            .create().show()
    }

}
