// Stand-in for the result of the discontinued Account Kit phone sign-in (no registry serves it):
// only the members the app reads. The stand-in never fails and never hands out an access token.
package com.facebook.accountkit

import android.os.Parcel
import android.os.Parcelable

class AccountKitLoginResult(val authorizationCode: String?, private val cancelled: Boolean) : Parcelable {

    val accessToken: AccessToken? get() = null

    val error: AccountKitError? get() = null

    fun wasCancelled(): Boolean = cancelled

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(authorizationCode)
        dest.writeInt(if (cancelled) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val RESULT_KEY = "account_kit_log_in_result"

        @JvmField
        val CREATOR = object : Parcelable.Creator<AccountKitLoginResult> {
            override fun createFromParcel(source: Parcel) = AccountKitLoginResult(source.readString(), source.readInt() == 1)
            override fun newArray(size: Int) = arrayOfNulls<AccountKitLoginResult>(size)
        }
    }
}

/** Stand-in for Account Kit's sign-in error; the stand-in service makes none. */
class AccountKitError(val errorType: Type) {
    class Type(val message: String)
}
