/*
 * Robolectric tests of browsing and buying. They cover HomeActivity's brand, category, device and
 * colour pickers; ProductList and its search; ProductDetailsActivity's images, pincode check and
 * interest; and BuyNowActivity with AddAddressActivity. Screens are launched with the string
 * extras the app passes between them. Results are checked against the stub server's stock, orders
 * and interests. details(product) relies on the unfiltered list showing product n at position n -
 * 1.
 */
package com.tellezo.ebazaar

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.tellezo.ebazaar.Activity.AddAddressActivity
import com.tellezo.ebazaar.Activity.HomeActivity
import com.tellezo.ebazaar.Activity.ProductDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.Device

@RunWith(RobolectricTestRunner::class)
class ShopTest {

    private fun home(): HomeActivity {
        val home = Device.launch(HomeActivity::class.java)
        assertTrue(Device.waitFor { home.findViewById<View>(R.id.layout_master).isShown })
        return home
    }

    /** Home with Samsung picked, once its categories and devices have loaded. */
    private fun samsungHome(): HomeActivity {
        val home = home()
        home.pick(R.id.brand_spinner, "Samsung")
        // The category picker becomes enabled only once Samsung's categories have loaded, so later
        // picks find their items.
        Device.waitFor { home.findViewById<View>(R.id.categories_spinner).isEnabled }
        return home
    }

    private fun HomeActivity.submit(category: String, device: String) {
        pick(R.id.categories_spinner, category)
        pick(R.id.devices_spinner, device)
        click(R.id.button_submit)
    }

    /**
     * These are the four filter values ProductList received, in the order they are sent.
     */
    private fun filters(list: ProductList) = listOf(list.brand, list.category, list.device, list.color)

    private fun productList(brand: String, category: String = "0", device: String = "0", color: String = "0"): ProductList {
        // Filters left out default to "0". Brand "0" with the others at "0" lists all seven
        // products, which details relies on.
        val intent = Intent().putExtra("brand", brand).putExtra("category", category).putExtra("device", device).putExtra("color", color)
        val list = Device.launch(ProductList::class.java, intent)
        Device.waitFor { !list.findViewById<View>(R.id.progress).isShown }
        return list
    }

    @Test
    fun browseByBrandCategoryDeviceAndColour() {
        signIn()
        samsungHome().click(R.id.button_submit)
        // Submitting straight after the brand sends Samsung as brand "1" and leaves the other
        // three filters empty.
        assertEquals(listOf("1", "", "", ""), filters(Device.next() as ProductList))

        val home = samsungHome()
        home.submit("Back Cover", "Galaxy S10")
        // This category and device pair has colours, so a second submit button appears for the
        // colour step.
        assertTrue(Device.waitFor { home.findViewById<View>(R.id.button_submittwo).isShown })
        home.pick(R.id.color_spinner, "Blue")
        home.click(R.id.button_submittwo)
        val list = Device.next() as ProductList
        // Blue is sent as colour "2". The single match is product 2, and its row shows that
        // product's current stock.
        assertEquals(listOf("1", "1", "1", "2"), filters(list))
        Device.waitFor { list.rows(R.id.recycler_product_list).isNotEmpty() }
        assertEquals(listOf("Galaxy S10 Leather Cover | Rs : 450 | Available Qty: ${server.stockOf(2)}"), list.rows(R.id.recycler_product_list))
    }

    @Test
    fun pairWithoutColoursOpensTheListAtOnce() {
        signIn()
        samsungHome().submit("Screen Guard", "Galaxy S10")
        // Without colours, the first submit opens the list at once with the colour left empty.
        assertEquals(listOf("1", "2", "1", ""), filters(Device.next() as ProductList))
    }

    @Test
    fun homeShowsAnErrorDialogWhenTheServerFails() {
        signIn()
        val home = home()
        server.stop()
        try {
            // Picking a brand requests data, so a stopped server shows NETWORK_ERROR and a 500
            // shows INTERNAL_ERROR.
            home.pick(R.id.brand_spinner, "Samsung")
            assertEquals(home.getString(R.string.NETWORK_ERROR), dialog().message)
        } finally {
            server.start()
        }
        dialog().press()
        serverAnswers(500) {
            home.pick(R.id.brand_spinner, "Samsung")
            assertEquals(home.getString(R.string.INTERNAL_ERROR), dialog().message)
        }
    }

    @Test
    fun homeResetAndBack() {
        signIn()
        val home = home()
        home.pick(R.id.brand_spinner, "Apple")
        // Reset finishes this home screen and opens a fresh one, with the brand picker enabled and
        // back at "Select Brand".
        shadowOf(home).clickMenuItem(R.id.action_reset)
        assertTrue(home.isFinishing)
        val fresh = Device.next() as HomeActivity
        assertTrue(fresh.findViewById<View>(R.id.brand_spinner).isEnabled)
        assertEquals("Select Brand", fresh.text(R.id.brand_spinner))

        // Back on home asks for confirmation, and pressing the positive button finishes the
        // screen.
        fresh.onBackPressed()
        val exit = dialog()
        assertEquals("Are you sure to exit from App ?", exit.message)
        exit.press()
        assertTrue(fresh.isFinishing)
    }

    @Test
    fun productListSearchAndDetails() {
        val list = productList("1")
        // Brand 1 has five products; the A50 bumper case shows "Out Of Stock" instead of a
        // quantity.
        Device.waitFor { list.rows(R.id.recycler_product_list).size == 5 }
        val rows = list.rows(R.id.recycler_product_list)
        assertEquals(5, rows.size)
        assertTrue(rows.contains("Galaxy A50 Bumper Case | Rs : 299 | Out Of Stock"))

        val search = list.views<SearchView>().single()
        // Search ignores case: "LEATHER" and "leather" both leave only the leather cover, and an
        // unmatched query shows the no-data text.
        search.setQuery("LEATHER", false)
        Device.waitFor { list.rows(R.id.recycler_product_list).size == 1 }
        assertTrue(list.rows(R.id.recycler_product_list).single().startsWith("Galaxy S10 Leather Cover"))
        search.setQuery("no such thing", false)
        assertTrue(Device.waitFor { list.findViewById<View>(R.id.txt_nodata).isShown })

        search.setQuery("leather", false)
        Device.waitFor { list.rows(R.id.recycler_product_list).size == 1 }
        list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_product_list).getChildAt(0).performClick()
        val details = Device.next() as ProductDetailsActivity
        assertEquals("Galaxy S10 Leather Cover", details.text(R.id.txt_detail_name))
        // The details screen holds the id of the product that was clicked, product 2.
        assertEquals("2", details.id)

        list.onBackPressed()
        assertTrue(Device.next() is HomeActivity)
    }

    @Test
    fun searchWhileTheListFailedToLoad() {
        serverAnswers(500) {
            // The list is launched while every request fails. Once the error dialog shows, the
            // search must still accept and keep a query.
            val list = Device.launch(ProductList::class.java, Intent().putExtra("brand", "1").putExtra("category", "0").putExtra("device", "0").putExtra("color", "0"))
            assertEquals(list.getString(R.string.INTERNAL_ERROR), dialog().message)
            val search = list.views<SearchView>().single()
            search.setQuery("galaxy", false)
            assertEquals("galaxy", search.query.toString())
        }
    }

    @Test
    fun filterWithoutProductsShowsNoData() {
        val list = productList("3")
        // Brand 3 has no products, so the no-data text shows instead of rows.
        assertTrue(list.findViewById<View>(R.id.txt_nodata).isShown)
    }

    private fun details(product: Int): ProductDetailsActivity {
        val list = productList("0")
        // Waiting on rows also lays out the recycler, so the view holder at product - 1 exists
        // when it is clicked.
        Device.waitFor { list.rows(R.id.recycler_product_list).size == 7 }
        val recycler = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_product_list)
        recycler.findViewHolderForAdapterPosition(product - 1)!!.itemView.performClick()
        return Device.next() as ProductDetailsActivity
    }

    @Test
    fun detailsImagesPincodeAndBuy() {
        val phone = signIn()
        val details = details(1)
        // Product 1 has two images, one dot each. Tapping a page opens the full photo, and closing
        // it brings back the normal layout.
        assertEquals(2, details.findViewById<TabLayout>(R.id.tabDots).tabCount)
        details.findViewById<ViewPager>(R.id.pager).getChildAt(0).performClick()
        assertTrue(details.findViewById<View>(R.id.photo_view).isShown)
        details.click(R.id.img_close)
        assertTrue(details.findViewById<View>(R.id.total_layout).isShown)

        details.click(R.id.btn_call)
        assertEquals("Please Enter Pincode and Check COD Availability", dialog().message)
        dialog().press()
        // A four-digit pincode is refused on the spot with a toast. 999999 passes to the check and
        // is refused in a dialog that clears the field.
        details.type(R.id.edit_pincode, "5600")
        details.click(R.id.btn_check)
        assertEquals("Please Enter Valid Pincode", ShadowToast.getTextOfLatestToast())
        details.type(R.id.edit_pincode, "999999")
        details.click(R.id.btn_check)
        assertEquals("Sorry, cash on delivery is not available for 999999", dialog().message)
        dialog().press()
        assertEquals("", details.text(R.id.edit_pincode))

        details.type(R.id.edit_pincode, "560001")
        details.click(R.id.btn_check)
        // A pincode with cash on delivery turns the check button into "Change" and allows buying.
        // Buying then passes the pincode and product id on to BuyNowActivity.
        assertTrue(Device.waitFor { details.text(R.id.btn_check) == "Change" })
        assertEquals("Cash on delivery is available for 560001", details.text(R.id.txt_pincode))
        details.click(R.id.btn_call)
        val buy = shadowOf(details).nextStartedActivity
        assertEquals(BuyNowActivity::class.java.name, buy.component!!.className)
        assertEquals("560001" to "1", buy.getStringExtra("pincode") to buy.getStringExtra("id"))

        details.click(R.id.btn_interested)
        dialog().press()
        assertTrue(Device.waitFor { dialog().message.startsWith("Thank you for your interest") })
        // The server records the interest as the pair of the user's phone and product 1.
        assertTrue(server.interests.contains(phone to 1))
        dialog().press()
        serverAnswers(500) {
            details.click(R.id.btn_interested)
            dialog().press()
            assertTrue(Device.waitFor { dialog().message == details.getString(R.string.INTERNAL_ERROR) })
        }
    }

    @Test
    fun outOfStockHidesPincodeAndBuy() {
        val details = details(4)
        // Product 4 is out of stock, so neither the pincode check nor the buy button shows.
        assertFalse(details.findViewById<View>(R.id.pincode_layout).isShown)
        assertFalse(details.findViewById<View>(R.id.btn_call).isShown)
    }

    private fun buyNow(product: String): BuyNowActivity =
        Device.launch(BuyNowActivity::class.java, Intent().putExtra("pincode", "560001").putExtra("id", product))

    private fun addAddress(address: AddAddressActivity, line: String, phone: String, pincode: String = "560001") {
        address.type(R.id.edittext_address, line)
        address.type(R.id.edittext_area, "Indiranagar")
        address.type(R.id.edittext_city, "Bengaluru")
        address.type(R.id.edittext_phone, phone)
        address.type(R.id.edittext_pincode, pincode)
        address.click(R.id.button_address)
    }

    @Test
    fun addAddressThenBuyNowPlacesTheOrder() {
        val phone = signIn()
        buyNow("1")
        // Up on the screen the buy screen opened leads back to a BuyNowActivity that still holds
        // the pincode. That in turn opens an AddAddressActivity with the pincode already filled
        // in.
        shadowOf(Device.next()).clickMenuItem(android.R.id.home)
        assertEquals("560001", (Device.next() as BuyNowActivity).intent.getStringExtra("pincode"))
        val address = Device.next() as AddAddressActivity
        assertEquals("560001", address.text(R.id.edittext_pincode))
        addAddress(address, "Main Road", phone)
        // Each refusal comes from one field: a line without a door number, a five-digit phone, an
        // empty line, and then a pincode outside the delivery area.
        assertEquals("Please Enter Full Address Including Door or Flat Number", address.text(R.id.txt_error))
        addAddress(address, "12 Main Road", "12345")
        assertEquals("Please Enter Valid Mobile Number", address.text(R.id.txt_error))
        addAddress(address, "", phone)
        assertEquals("All Fields are Mandatory", address.text(R.id.txt_error))
        addAddress(address, "12 Main Road", phone, "999999")
        assertEquals("Sorry, we do not deliver to 999999 yet", dialog().message)
        dialog().press()
        addAddress(address, "12 Main Road", phone)

        val buy = Device.next() as BuyNowActivity
        assertTrue(Device.waitFor { buy.findViewById<View>(R.id.master_layout).isShown })
        assertEquals("Galaxy S10 Silicone Cover", buy.text(R.id.txt_name))
        // The address shows its line, area, city and pincode, one per line.
        assertEquals("12 Main Road\nIndiranagar\nBengaluru\n560001", buy.text(R.id.text_address))
        val stock = server.stockOf(1)
        buy.click(R.id.btn_plus)
        // One press of plus makes quantity 2; at product 1's unit price of 250 that is ₹500.
        assertEquals("Total Amount : ₹500", buy.text(R.id.text_total_amount))
        serverAnswers(500) {
            buy.click(R.id.btn_place_order)
            dialog().press()
            assertTrue(Device.waitFor { dialog().message == buy.getString(R.string.INTERNAL_ERROR) })
        }
        // A failed order leaves the place-order button enabled so it can be pressed again.
        assertTrue(buy.findViewById<View>(R.id.btn_place_order).isEnabled)
        dialog().press()
        buy.click(R.id.btn_place_order)
        dialog().press()
        assertEquals("Your order has been placed successfully", dialog().message)
        // A placed order takes its quantity, 2 here, out of the server's stock.
        assertEquals(stock - 2, server.stockOf(1))
        assertEquals(2, server.orders.last().quantity)
        dialog().press()
        assertTrue(Device.next() is HomeActivity)
    }

    @Test
    fun quantityStaysWithinStockAndLimit() {
        val phone = signIn()
        buyNow("1")
        addAddress(Device.next() as AddAddressActivity, "7 Lake View", phone)
        val buy = Device.next() as BuyNowActivity
        Device.waitFor { buy.findViewById<View>(R.id.master_layout).isShown }
        // Minus at quantity 1 stays at 1. Four presses of plus stop at 3, the per-order limit,
        // giving a total of 3 × 250 = 750.
        buy.click(R.id.btn_minus)
        assertEquals("1", buy.text(R.id.txt_stock))
        repeat(4) { buy.click(R.id.btn_plus) }
        assertEquals("3", buy.text(R.id.txt_stock))
        assertEquals("You exceeds the max quantity", ShadowToast.getTextOfLatestToast())
        assertEquals("Total Amount : ₹750", buy.text(R.id.text_total_amount))

        val scarce = buyNow("2")
        Device.waitFor { scarce.findViewById<View>(R.id.master_layout).isShown }
        repeat(3) { scarce.click(R.id.btn_plus) }
        // Product 2 has less stock than the 4 that three presses would reach, so the cap is its
        // stock and the toast names the available quantity.
        assertEquals(server.stockOf(2).toString(), scarce.text(R.id.txt_stock))
        assertEquals("You exceeds the Available quantity", ShadowToast.getTextOfLatestToast())
    }
}
