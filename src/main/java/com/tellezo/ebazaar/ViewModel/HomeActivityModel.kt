/*
 * Runs two independent filter lookups, one by brand and one by device and category, and each
 * publishes its parsed reply through its own LiveData. Each getter stores its inputs and the
 * handler, makes a fresh LiveData and starts the matching create call, which reads the stored
 * fields. Both requests share one callBack field, so errors from either one go to whichever
 * handler was passed most recently.
 */
package com.tellezo.ebazaar.ViewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellezo.ebazaar.APIInterface
import com.tellezo.ebazaar.Model.ColorResponse
import com.tellezo.ebazaar.Model.FilterResponse
import com.tellezo.ebazaar.ResponseHandler
import com.tellezo.schoolproject.network.APIClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeActivityModel : ViewModel() {

    private var responseFilterData: MutableLiveData<FilterResponse?>? = null
    private var responseFilterColorData: MutableLiveData<ColorResponse?>? =
        null
    private var TAG = javaClass.simpleName
    private var devicesItem: String = ""
    private var brandItem: String = ""
    private var categoriesItem: String = ""
    /**
     * Failures use !! but non-200 replies use ?., so a failure with no handler set throws, while a
     * bad status with no handler is dropped.
     */
    var callBack: ResponseHandler? = null
    fun getFilterResponse(
        responseHandler: ResponseHandler,
        brandItem: String
    ): MutableLiveData<FilterResponse> {
        this.callBack = responseHandler
        this.brandItem = brandItem
        responseFilterData = MutableLiveData()
        createFilterCall()
        return responseFilterData as MutableLiveData<FilterResponse>
    }

    fun getFilterColorResponse(
        devicesItem: String,
        categoriesItem: String,
        responseHandler: ResponseHandler
    ): MutableLiveData<ColorResponse> {
        this.callBack = responseHandler
        responseFilterColorData = MutableLiveData()
        this.devicesItem = devicesItem
        this.categoriesItem = categoriesItem
        createFilterColorCall()
        return responseFilterColorData as MutableLiveData<ColorResponse>
    }

    fun createFilterColorCall() {
        val myAPI = APIClient.client.create(APIInterface::class.java)
        // The category goes first and the device second, the reverse of the getter's parameter
        // order.
        val filterCall = myAPI.getFilterColor(categoriesItem, devicesItem)

        filterCall.enqueue(object : Callback<ColorResponse?> {
            override fun onFailure(call: Call<ColorResponse?>, t: Throwable) {
                callBack!!.onError(t.message)
            }

            override fun onResponse(
                call: Call<ColorResponse?>,
                response: Response<ColorResponse?>
            ) {
                if (response.code() == 200) {
                    // This posts only on exactly 200, and the body may be null and is posted as it
                    // is.
                    responseFilterColorData?.value = response.body()
                } else {
                    callBack?.onInternalError()
                }
            }
        })
    }

    fun createFilterCall() {
        val myAPI = APIClient.client.create(APIInterface::class.java)
        // This sends the brand value recorded by the latest getFilterResponse call.
        val filterCall = myAPI.getFilter(brandItem)

        filterCall.enqueue(object : Callback<FilterResponse?> {
            override fun onFailure(call: Call<FilterResponse?>, t: Throwable) {
                callBack!!.onError(t.message)
            }

            override fun onResponse(
                call: Call<FilterResponse?>,
                response: Response<FilterResponse?>
            ) {
                if (response.code() == 200) {
                    responseFilterData?.value = response.body()
                } else {
                    // The LiveData returned by getFilterResponse stays unset in this case.
                    callBack?.onInternalError()
                }
            }
        })
    }
}
