/*
 * Submits a new delivery address to the server and hands the raw reply text back through LiveData.
 * getAddAddressResponse stores the six fields and the handler, creates a fresh LiveData, then runs
 * createAddAddressCall, which sends those stored fields. A success fills the LiveData; network
 * failures and other statuses go to the handler instead.
 */
package com.tellezo.ebazaar.ViewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellezo.ebazaar.APIInterface
import com.tellezo.ebazaar.ResponseHandler
import com.tellezo.schoolproject.network.APIClient

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddAddressViewModel : ViewModel() {

    private var responseAddressData: MutableLiveData<String?>? = null
    private var TAG = javaClass.simpleName
    private var address: String = ""
    private var area: String = ""
    private var city: String = ""
    private var pincode: String = ""
    private var address_phone: String = ""
    private var user_phone: String = ""
    /**
     * Both error paths dereference this with !!, so calling createAddAddressCall without first
     * calling getAddAddressResponse throws when an error arrives.
     */
    var callBack: ResponseHandler? = null
    fun getAddAddressResponse(
        responseHandler: ResponseHandler,
        address: String,
        area: String,
        city: String,
        pincode: String,
        address_phone: String,
        user_phone: String
    ): MutableLiveData<String> {
        this.address = address
        this.area = area
        this.city = city
        this.pincode = pincode
        this.address_phone = address_phone
        this.user_phone = user_phone
        this.callBack = responseHandler
        responseAddressData = MutableLiveData()
        createAddAddressCall()
        // The cast only changes the declared type, so observers can still receive null if the
        // reply has no body.
        return responseAddressData as MutableLiveData<String>
    }

    fun createAddAddressCall() {
        val myAPI = APIClient.client.create(APIInterface::class.java)
        val addressCall = myAPI.addAddress(
            address,
            area,
            city,
            pincode,
            address_phone,
            user_phone
        )

        addressCall.enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                callBack!!.onError(t.message)
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Only status 200 counts as success. Any other code, including other 2xx codes,
                // goes to onInternalError and leaves the LiveData unset.
                if (response.code() == 200) {
                    responseAddressData?.value = response.body()?.string()
                } else {
                    callBack!!.onInternalError()
                }

            }
        })
    }
}
