package com.tellezo.schoolproject.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class APIClient {
    companion object{
        /**
         * Retrofit rejects a base URL that lacks the trailing "/". The system property
         * ebazaar.baseUrl, where set, points the app at another server (the stub server in stubs/).
         */
        val URL_BASE: String = System.getProperty("ebazaar.baseUrl") ?: "https://app.storefront.example/api/"

        var retrofit: Retrofit? = null

        /** The view models read the client as a property; it is the one getClient() builds. */
        val client: Retrofit
            @JvmName("client") get() = getClient()

        /**
         * Builds once, then reuses retrofit until something sets it back to null.
         */
        fun getClient(): Retrofit {
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(URL_BASE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit!!
        }

    }

}
