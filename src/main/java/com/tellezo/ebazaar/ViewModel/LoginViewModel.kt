/*
 * Logs a user in with a phone, password and token and hands back the raw reply text through
 * LiveData. getLoginResponse stores the inputs and a new LiveData, then createLoginCall sends
 * them. There is no error handler here, so every outcome arrives on the LiveData.
 */
package com.tellezo.ebazaar.ViewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellezo.ebazaar.APIInterface
import com.tellezo.schoolproject.network.APIClient

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginViewModel : ViewModel() {

    private var responseLoginData: MutableLiveData<String?>? = null
    private var TAG = javaClass.simpleName
    private var phone: String = ""
    private var password: String = ""
    private var token: String = ""
    fun getLoginResponse(
        phone: String,
        password: String,
        token: String
    ): MutableLiveData<String> {
        responseLoginData = MutableLiveData()
        this.phone = phone
        this.password = password
        this.token = token
        createLoginCall()
        return responseLoginData as MutableLiveData<String>
    }

    fun createLoginCall() {
        val myAPI = APIClient.client.create(APIInterface::class.java)
        val loginCall = myAPI.userLogin(phone, password, token)

        loginCall.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                // A failure posts null, as a non-2xx status does, so observers can tell it from a
                // reply.
                responseLoginData?.setValue(null)
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Any status reaches this branch. For non-2xx replies Retrofit leaves body() null,
                // so null is posted, and a success body is read as text once.
                responseLoginData?.setValue(response.body()?.string())
            }
        })
    }
}
