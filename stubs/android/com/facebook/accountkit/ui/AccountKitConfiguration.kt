// Stand-in for Account Kit's sign-in configuration (the discontinued service no registry serves).
package com.facebook.accountkit.ui

import java.io.Serializable

class AccountKitConfiguration(val loginType: LoginType, val responseType: AccountKitActivity.ResponseType) : Serializable {

    class AccountKitConfigurationBuilder(private val loginType: LoginType, private val responseType: AccountKitActivity.ResponseType) {
        fun build() = AccountKitConfiguration(loginType, responseType)
    }
}

enum class LoginType { PHONE }
