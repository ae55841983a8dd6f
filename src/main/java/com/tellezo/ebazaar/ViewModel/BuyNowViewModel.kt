/*
 * Sends a buy-now request for a product and a user phone and reports the parsed reply through
 * LiveData. getBuyNowResponse records the inputs and the handler, then createBuyNowCall issues the
 * request. A status-200 reply is posted, while network failures and other status codes call the
 * handler.
 */
package com.tellezo.ebazaar.ViewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellezo.ebazaar.APIInterface
import com.tellezo.ebazaar.Model.BuyNowResponse
import com.tellezo.ebazaar.ResponseHandler
import com.tellezo.schoolproject.network.APIClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyNowViewModel : ViewModel() {

    private var responseBuyNowData: MutableLiveData<BuyNowResponse?>? = null
    private var TAG = javaClass.simpleName
    private var user_phone: String = ""
    private var product_id: String = ""
    var callBack: ResponseHandler? = null
    fun getBuyNowResponse(
        responseHandler: ResponseHandler,
        user_phone: String,
        product_id: String
    ): MutableLiveData<BuyNowResponse> {
        this.user_phone = user_phone
        this.product_id = product_id
        this.callBack = responseHandler
        // Replaced on every call; each request's reply goes to the LiveData made for it.
        responseBuyNowData = MutableLiveData()
        createBuyNowCall()
        return responseBuyNowData as MutableLiveData<BuyNowResponse>
    }

    fun createBuyNowCall() {
        val myAPI = APIClient.client.create(APIInterface::class.java)
        // This is captured at send time, so the reply lands in this request's own LiveData even if
        // getBuyNowResponse runs again and replaces the field before the reply arrives.
        val liveData = responseBuyNowData
        val buyNowCall = myAPI.buyNow(
            user_phone,
            product_id
        )

        buyNowCall.enqueue(object : Callback<BuyNowResponse?> {
            override fun onFailure(call: Call<BuyNowResponse?>, t: Throwable) {
                callBack!!.onError(t.message)
            }

            override fun onResponse(
                call: Call<BuyNowResponse?>,
                response: Response<BuyNowResponse?>
            ) {
                if (response.code() == 200) {
                    // The body is posted as it is, so a 200 reply whose body is null reaches
                    // observers as null.
                    liveData?.value = response.body()
                } else {
                    callBack!!.onInternalError()
                }

            }
        })
    }
}
