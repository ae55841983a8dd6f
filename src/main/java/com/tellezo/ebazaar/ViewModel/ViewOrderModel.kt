/*
 * Fetches the orders for one phone number and exposes them as LiveData. getViewOrder stores the
 * phone and the listener and makes a new LiveData, then createViewOrderCall builds the request
 * from the stored phone and enqueues it. A 200 reply goes into the LiveData, while transport
 * failures and other status codes go to the listener.
 */
package com.tellezo.ebazaar.ViewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellezo.ebazaar.APIInterface
import com.tellezo.ebazaar.Model.ViewOrderResponse
import com.tellezo.ebazaar.ResponseHandler
import com.tellezo.schoolproject.network.APIClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewOrderModel : ViewModel(){
    private val TAG: String = javaClass.simpleName
    var callBack: ResponseHandler? = null
    private var user_phone :String = ""
    private var responseViewOrderData: MutableLiveData<ViewOrderResponse>? =null

    /**
     * Each call creates a new LiveData and replaces the listener; each request's reply goes to the
     * LiveData made for it.
     */
    fun getViewOrder(responseHandler: ResponseHandler, user_phone : String): MutableLiveData<ViewOrderResponse>{

        this.user_phone=user_phone
        callBack= responseHandler
        responseViewOrderData= MutableLiveData<ViewOrderResponse>()
        createViewOrderCall()
        return responseViewOrderData as MutableLiveData<ViewOrderResponse>
    }

    fun createViewOrderCall() {
        val api= APIClient.client.create(APIInterface::class.java)
        // Reading the field once here, before enqueue, ties the reply to this request. Reading it
        // inside onResponse would pick up a LiveData set by a later getViewOrder.
        val liveData = responseViewOrderData

        val viewOrderCall : Call<ViewOrderResponse> = api.viewOrder(user_phone)

        viewOrderCall.enqueue(object : Callback<ViewOrderResponse> {
            override fun onFailure(call: Call<ViewOrderResponse>, t: Throwable) {
                // callBack must be non-null when a failure or a non-200 reply arrives, or the !!
                // throws.
                callBack!!.onError(t.message)
            }

            override fun onResponse(call: Call<ViewOrderResponse>, response: Response<ViewOrderResponse>) {

                if (response.code()==200){
                    liveData?.value= response.body()
                } else{
                    callBack!!.onInternalError()
                }
            }

        })
    }


}
