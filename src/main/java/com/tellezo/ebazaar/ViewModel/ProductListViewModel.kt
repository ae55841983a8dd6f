/*
 * Fetches a product list filtered by brand, category, device and color, and exposes it as
 * LiveData. getProductListResponse stores the filters and the listener in fields and makes a fresh
 * LiveData before createProductListCall reads them to build and enqueue the request, so those
 * fields must be set first. A 200 reply goes into the LiveData, and other outcomes go to the
 * listener.
 */
package com.tellezo.ebazaar.ViewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tellezo.ebazaar.APIInterface
import com.tellezo.ebazaar.ProductListResponse
import com.tellezo.ebazaar.ResponseHandler
import com.tellezo.schoolproject.network.APIClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductListViewModel : ViewModel() {
    private val TAG: String = javaClass.simpleName
    var callBack: ResponseHandler? = null
    private var brandItem : String =""
    private var devicesItem : String=""
    private var colorItem : String=""

    private var categoriesItem : String=""

    private var responseFilterData: MutableLiveData<ProductListResponse>? =null

    fun getProductListResponse(brandItem: String, categoriesItem: String, devicesItem: String, colorItem: String, listener: ResponseHandler): MutableLiveData<ProductListResponse> {
        this.brandItem = brandItem
        this.devicesItem = devicesItem
        this.categoriesItem = categoriesItem
        this.colorItem = colorItem
        // The listener is one shared field that is read when a reply arrives, so errors from an
        // earlier request reach whichever listener the latest call set.
        callBack= listener
        responseFilterData = MutableLiveData()
        createProductListCall()
        return responseFilterData as MutableLiveData<ProductListResponse>
    }


    fun createProductListCall() {

        val api = APIClient.client.create(APIInterface::class.java)
        // The reply goes to the LiveData of the call that sent it, so a late reply to an earlier
        // call cannot overwrite a newer list.
        val liveData = responseFilterData
        val response_product: Call<ProductListResponse> = api.getProduct(brandItem,categoriesItem,devicesItem,colorItem)
        response_product.enqueue(object : Callback<ProductListResponse> {
            override fun onResponse(call: Call<ProductListResponse>, response: Response<ProductListResponse>) {

                // Only a code of exactly 200 publishes the body. Any other code, even another 2xx,
                // calls onInternalError and leaves the LiveData without a value.
                if (response.code() == 200 ) {
                    liveData?.value = response.body()
                } else {
                    callBack?.onInternalError()
                }
            }

            override fun onFailure(call: Call<ProductListResponse>, t: Throwable) {
                callBack!!.onError(t.message)
            }

        })
    }


}
