/*
 * Fetches the brand list for a phone and token and publishes it through LiveData. getBrandResponse
 * stores the arguments and the handler, creates a new LiveData, then runs createBrandCall, which
 * sends the stored values. Observers only see replies that carry a brand list, and every other
 * outcome goes to the handler.
 */
package com.tellezo.ebazaar.ViewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellezo.ebazaar.APIInterface
import com.tellezo.ebazaar.Model.BrandResponse
import com.tellezo.ebazaar.ResponseHandler
import com.tellezo.schoolproject.network.APIClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BrandViewModel : ViewModel() {

    private var responseBrandData: MutableLiveData<BrandResponse?>? = null
    private var TAG = javaClass.simpleName
    private var token: String = ""
    private var phone: String = ""
    var callBack: ResponseHandler? = null
    fun getBrandResponse(
        responseHandler: ResponseHandler,
        phone: String,
        token: String
    ): MutableLiveData<BrandResponse> {
        this.token = token
        this.phone = phone
        this.callBack = responseHandler
        responseBrandData = MutableLiveData()
        createBrandCall()
        // This is returned before the request finishes. Its value is set later in the callback, or
        // never if an error path runs.
        return responseBrandData as MutableLiveData<BrandResponse>
    }

    fun createBrandCall() {
        val myAPI = APIClient.client.create(APIInterface::class.java)
        val brandCall = myAPI.getBrands(phone, token)

        brandCall.enqueue(object : Callback<BrandResponse?> {
            override fun onFailure(call: Call<BrandResponse?>, t: Throwable) {
                callBack!!.onError(t.message)
            }

            override fun onResponse(
                call: Call<BrandResponse?>,
                response: Response<BrandResponse?>
            ) {
                if (response.code() == 200) {
                    val brandResponse = response.body()
                    // A 200 reply with no body or a null brands field is treated like a server
                    // error, so observers never receive a response without a list.
                    if (brandResponse?.brands != null) {
                        responseBrandData?.value = brandResponse
                    } else {
                        callBack!!.onInternalError()
                    }

                } else {
                    callBack!!.onInternalError()
                }

            }
        })
    }
}
