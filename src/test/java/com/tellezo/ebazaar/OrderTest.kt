/*
 * Robolectric tests of the order screens: the home badge, the order list, order details and
 * cancelling. customerWithOrders creates a user's orders through the same API the app calls, so
 * the app and the tests share one server state. The screens are then launched and read through the
 * shared helpers. server.orders and server.stockOf let a test check what a cancel did on the
 * server side, and serverAnswers or stopping the server cover the failure dialogs.
 */
package com.tellezo.ebazaar

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellezo.ebazaar.Activity.HomeActivity
import com.tellezo.ebazaar.Activity.ViewOrderDetailsActivity
import com.tellezo.schoolproject.network.APIClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shopserver.Device

@RunWith(RobolectricTestRunner::class)
class OrderTest {
    /**
     * This is a getter, so each use builds a new service from whatever APIClient.getClient()
     * returns at that moment.
     */
    private val api get() = APIClient.getClient().create(APIInterface::class.java)

    /** Signs in a new user who has ordered products 3 and then 7, through the server's routes. */
    private fun customerWithOrders(): String {
        val phone = signIn()
        api.addAddress("4 Hill Street", "Adyar", "Chennai", "600001", phone, phone).execute()
        // The buyNow answer lists the user's addresses. The new user has only the one just added,
        // and its id is where both orders are delivered.
        val addressId = api.buyNow(phone, "3").execute().body()!!.address!!.first()!!.id.toString()
        api.placeOrder(phone, "3", "1", addressId).execute()
        // Product 7 with quantity 2 is placed last, so it becomes server.orders.last() and the
        // newest row in the list.
        api.placeOrder(phone, "7", "2", addressId).execute()
        return phone
    }

    private fun ordersScreen(): ViewOrderActivity {
        val orders = Device.launch(ViewOrderActivity::class.java)
        // The list counts as loaded once the progress bar hides, whether rows, the no-data text or
        // an error came back.
        Device.waitFor { !orders.findViewById<View>(R.id.progress).isShown }
        return orders
    }

    @Test
    fun homeBadgeCountsOpenOrdersAndOpensThem() {
        customerWithOrders()
        val home = Device.launch(HomeActivity::class.java)
        // The badge is searched for again on every call, since it may not exist yet when the
        // screen opens.
        val badge = { home.views<TextView>().firstOrNull { it.id == R.id.cart_badge } }
        assertTrue(Device.waitFor { badge()?.isShown == true })
        // Two open orders give a badge of "2". Its parent view is the part that takes the click.
        assertEquals("2", badge()!!.text.toString())
        (badge()!!.parent as View).performClick()
        assertTrue(Device.next() is ViewOrderActivity)

        signIn()
        val other = Device.launch(HomeActivity::class.java)
        Device.waitFor { other.findViewById<View>(R.id.layout_master).isShown }
        // A new user without orders must show no badge, yet the menu still opens the order list.
        assertFalse(other.views<TextView>().any { it.id == R.id.cart_badge && it.isShown })
        shadowOf(other).clickMenuItem(R.id.action_vieworders)
        assertTrue(Device.next() is ViewOrderActivity)
    }

    @Test
    fun ordersListNewestFirstAndOpensDetails() {
        customerWithOrders()
        val orders = ordersScreen()
        val rows = orders.rows(R.id.recycler_vieworder)
        assertEquals(2, rows.size)
        // The list is newest first: the product 7 order comes before the product 3 order.
        assertTrue(rows[0].startsWith("iPhone X Privacy Glass | Ordered | Ordered Time :"))
        assertTrue(rows[1].startsWith("Galaxy S10 Tempered Glass | Ordered"))

        // Child 1 is the older order, product 3 with quantity 1, so its price and value are both
        // 199.
        orders.findViewById<RecyclerView>(R.id.recycler_vieworder).getChildAt(1).performClick()
        val details = Device.next() as ViewOrderDetailsActivity
        Device.waitFor { details.findViewById<View>(R.id.master_layout).isShown }
        assertEquals(listOf("Galaxy S10 Tempered Glass", "199", "1", "199", "Ordered"),
            listOf(R.id.txt_name, R.id.txt_price, R.id.txt_qty, R.id.txt_value, R.id.txt_status).map { details.text(it) })
        assertTrue(details.text(R.id.txt_note).contains("4 Hill Street"))

        orders.onBackPressed()
        assertTrue(Device.next() is HomeActivity)
    }

    @Test
    fun noOrdersShowsNoData() {
        signIn()
        assertTrue(ordersScreen().findViewById<View>(R.id.txt_nodata).isShown)
    }

    @Test
    fun ordersScreensShowServerErrors() {
        signIn()
        server.stop()
        try {
            val orders = ordersScreen()
            // A stopped server gives NETWORK_ERROR. An order id the server does not know, "999",
            // gives INTERNAL_ERROR.
            assertEquals(orders.getString(R.string.NETWORK_ERROR), dialog().message)
            assertFalse(orders.findViewById<View>(R.id.progress).isShown)
        } finally {
            server.start()
        }
        dialog().press()
        val unknown = details("999")
        assertTrue(Device.waitFor { dialog().message == unknown.getString(R.string.INTERNAL_ERROR) })
    }

    private fun details(orderId: String): ViewOrderDetailsActivity {
        // The order id goes in the "id" extra, the same key ViewOrderAdapter uses.
        val details = Device.launch(ViewOrderDetailsActivity::class.java, android.content.Intent().putExtra("id", orderId))
        Device.waitFor { details.findViewById<View>(R.id.master_layout).isShown }
        return details
    }

    @Test
    fun cancelAnOpenOrder() {
        customerWithOrders()
        val order = server.orders.last()
        // This is product 7's stock before the 2-unit order is cancelled; afterwards it must be
        // exactly 2 higher.
        val stock = server.stockOf(7)
        val details = details(order.id.toString())
        assertEquals(order.id.toString(), details.text(R.id.txt_id))
        details.click(R.id.btn_cancel)
        // Declining the confirmation must not bring up the cancel progress bar.
        dialog().press(android.app.AlertDialog.BUTTON_NEGATIVE)
        assertFalse(details.findViewById<View>(R.id.progress_vieworder).isShown)
        details.click(R.id.btn_cancel)
        dialog().press()
        // Confirming returns to the order list, where the cancelled order is still first, now with
        // status Cancelled.
        val orders = Device.next() as ViewOrderActivity
        assertEquals("Cancelled", order.status)
        assertEquals(stock + 2, server.stockOf(7))
        Device.waitFor { orders.rows(R.id.recycler_vieworder).size == 2 }
        assertTrue(orders.rows(R.id.recycler_vieworder)[0].contains("| Cancelled |"))

        // Reopening a cancelled order no longer offers the cancel button.
        assertFalse(details(order.id.toString()).findViewById<View>(R.id.btn_cancel).isShown)
    }

    @Test
    fun refusedCancelShowsTheServersMessage() {
        customerWithOrders()
        val order = server.orders.last()
        val details = details(order.id.toString())
        // Cancelling through the API first makes the screen's own cancel a refused one. The dialog
        // then shows the server's own message and the screen stays open.
        api.cancelOrder(order.id.toString()).execute()
        details.click(R.id.btn_cancel)
        dialog().press()
        assertEquals("This order can no longer be cancelled", dialog().message)
        assertFalse(details.isFinishing)
        dialog().press()
        serverAnswers(500) {
            details.click(R.id.btn_cancel)
            dialog().press()
            assertTrue(Device.waitFor { dialog().message == details.getString(R.string.INTERNAL_ERROR) })
        }
    }
}
