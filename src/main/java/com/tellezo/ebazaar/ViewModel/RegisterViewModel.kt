/*
 * Registers a user with the server and hands back the raw reply text as LiveData. getResponse
 * stores the five inputs in lateinit fields and makes a fresh LiveData, then createRegisterCall
 * builds the request from those fields and enqueues it. Every outcome is posted to that LiveData,
 * and there is no separate error listener.
 */
package com.tellezo.ebazaar.ViewModel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellezo.ebazaar.APIInterface
import com.tellezo.schoolproject.network.APIClient

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterViewModel: ViewModel() {
    private val TAG = javaClass.simpleName
    private var responseData: MutableLiveData<String>? =null
    lateinit var userName : String
    lateinit var email : String
    lateinit var phone : String
    lateinit var password : String
    lateinit var token : String
    /**
     * All fields must be set before createRegisterCall runs. Reading an unset lateinit property
     * throws.
     */
    fun getResponse(userName: String, email: String, phone: String, password: String,token : String) : MutableLiveData<String> {
        Log.i(TAG, "Get number")
        responseData = MutableLiveData()
        this.userName= userName
        this.email= email
        this.phone= phone
        this.password= password
        this.token = token
        createRegisterCall()
        return responseData as MutableLiveData<String>
    }

    fun createRegisterCall() {

        val api= APIClient.client.create(APIInterface::class.java)

        val call : Call<ResponseBody> = api.userRegister(userName,email,phone,password,token)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // responseData is read when the reply arrives, so if getResponse ran again in the
                // meantime, this reply lands in the newer LiveData. string() reads the whole body
                // into memory at once.
                responseData?.value = response.body()?.string()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // A failure posts null, as a non-2xx status does, so observers can tell it from a
                // reply.
                responseData?.value = null

            }

        })
    }

}
