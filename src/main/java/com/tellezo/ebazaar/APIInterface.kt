/*
 * Declares a Retrofit service for a shop backend: signup, login and OTP, brands and filters,
 * products, addresses, orders, tickets and app version. Each method only builds a Call, and the
 * caller must execute or enqueue it. Methods marked FormUrlEncoded POST their arguments as form
 * fields, while GET methods send them as query parameters. Many replies come back as raw
 * ResponseBody for the caller to parse, and the rest map to model classes such as BrandResponse or
 * ViewOrderResponse.
 */
package com.tellezo.ebazaar

import com.tellezo.ebazaar.Model.BrandResponse
import com.tellezo.ebazaar.Model.BuyNowResponse
import com.tellezo.ebazaar.Model.ColorResponse
import com.tellezo.ebazaar.Model.FilterResponse
import com.tellezo.ebazaar.Model.VersionResponse
import com.tellezo.ebazaar.Model.ViewOrderResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface APIInterface {

    /*A new User is registered */
    @FormUrlEncoded
    @POST("signup")
    fun userRegister(@Field("name") name: String?, @Field("email") email: String?, @Field("phone") phone: String?, @Field("password") password: String?, @Field("fcmToken") token: String?): Call<ResponseBody>

    /**
     * Login sends the fcmToken along with phone and password, as signup does.
     */
    @FormUrlEncoded
    @POST("login")
    fun userLogin(@Field("phone") phone: String?, @Field("password") password: String?, @Field("fcmToken") token: String?): Call<ResponseBody?> /*User Login with phone and password*/

    @FormUrlEncoded
    @POST("brand")
    fun getBrands(@Field("phone") phone: String, @Field("fcmToken") fcm: String): Call<BrandResponse?> /*Get Brands data*/

    @FormUrlEncoded
    @POST("filter")
    fun getFilter(@Field("brandId") brandID: String?): Call<FilterResponse?> /*Get Filters*/
    /*Get Filters*/
    @GET("hasColor")
    fun getFilterColor(
        @Query("category") category: String?,
        @Query("device") device: String?
    ): Call<ColorResponse?>

    /**
     * Each query name carries a bracketed filter key. Retrofit leaves a null query argument out of
     * the URL, so any filter passed as null is simply not applied.
     */
    @GET("products")
    fun getProduct(@Query("filter[Device.Brand.id]") brandID: String?,
                   @Query("filter[category_id]") category: String?,
                   @Query("filter[device_id]") device: String?,
                   @Query("filter[color_id]") color: String?): Call<ProductListResponse>

    @FormUrlEncoded
    @POST("order")
    fun placeOrder(@Field("user_phone") phone: String?, @Field("product_id") productId: String?, @Field("quantity") qty: String?,
                   @Field("address_id") addressId: String?): Call<ResponseBody>

    /**
     * Sends the address as six form fields. placeOrder then refers to a saved address only through
     * address_id.
     */
    @FormUrlEncoded
    @POST("address")
    fun addAddress(@Field("address_line") address_line: String?, @Field("area") area: String?, @Field("city") city: String?, @Field("pincode") pincode: String?, @Field("address_phone") address_phone: String?, @Field("user_phone") user_phone: String?): Call<ResponseBody?>

    /**
     * Reads from the address path using the user's phone and a product id, and parses the reply as
     * BuyNowResponse.
     */
    @GET("address")
    fun buyNow(@Query("user_phone") phone: String?, @Query("product_id") productId: String?): Call<BuyNowResponse?>

    @GET("order")
    fun viewOrder(@Query("user_phone") phone: String?): Call<ViewOrderResponse>

    @FormUrlEncoded
    @POST("orderCancel")
    fun cancelOrder(@Field("order_id") id: String?): Call<ResponseBody?>

    @GET("orderDetail")
    fun viewOrderDetail(@Query("order_id") orderId: String?): Call<ResponseBody?>

    @FormUrlEncoded
    @POST("ticket")
    fun updateInterest(@Field("phone") phone: String?, @Field("productId") productId: String?): Call<ResponseBody>

    /**
     * Posts phone and otp to verify_otp, whereas sendForgotPassword posts only the phone to
     * send_otp.
     */
    @FormUrlEncoded
    @POST("verify_otp")
    fun sendOTP(@Field("phone") phone: String?, @Field("otp") otp: String?): Call<ResponseBody>

    /**
     * Takes no arguments, and the reply maps to VersionResponse.
     */
    @GET("version")
    fun getVersion(): Call<VersionResponse>

    @GET("pincode")
    fun getAvailability(@Query("pincode") pincode: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("verify")
    fun userVerify(@Field("phone") phone: String?, @Field("status") status: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("send_otp")
    fun sendForgotPassword(@Field("phone") phone: String?): Call<ResponseBody>

    @FormUrlEncoded
    @POST("ch_pass")
    fun sendPassword(@Field("phone") phone: String?, @Field("password") password: String?): Call<ResponseBody>

}
