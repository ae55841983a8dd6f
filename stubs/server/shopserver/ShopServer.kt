// Stand-in for the shop's server, which can't be had here: the routes that APIInterface calls,
// working on the catalogue in shop.json; users, addresses, orders, interests, OTPs and push tokens
// live in memory while it runs. Listens on 127.0.0.1 only.
package shopserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class ShopServer(var port: Int = 0, private val dataDir: File = File("stubs/server")) {

    class User(val name: String, val email: String, var password: String, var token: String, var verified: Boolean = false)
    class Address(val id: Int, val userPhone: String, val line: String, val area: String, val city: String, val pincode: String, val phone: String)
    class Order(val id: Int, val userPhone: String, val productId: Int, val quantity: Int, val addressId: Int, val time: String, var status: String = OPEN)

    private val catalogue: JsonObject = JsonParser().parse(File(dataDir, "shop.json").readText()).asJsonObject
    private val products = catalogue.getAsJsonArray("products").map { it.asJsonObject }
    private val stock = products.associate { it["id"].asInt to it["stock"].asString.toInt() }.toMutableMap()
    /** The version answer: forceUpdate and version, as the data file gives them until changed. */
    val version: JsonObject = catalogue.getAsJsonObject("version")
    private val maxQuantity = catalogue["maxQuantity"].asInt
    private val codPincodes = catalogue.getAsJsonArray("codPincodes").map { it.asString }

    val users = ConcurrentHashMap<String, User>()
    /** The last OTP sent to each phone; the server prints it, standing in for the SMS. */
    val otps = ConcurrentHashMap<String, String>()
    private val otpVerified = ConcurrentHashMap.newKeySet<String>()
    private val addresses = mutableListOf<Address>()
    val orders = mutableListOf<Order>()
    val interests = mutableListOf<Pair<String, Int>>()

    private var server: HttpServer? = null
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    /** Starts listening, on the same port and with the same state after a stop. */
    fun start(): ShopServer = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/api/") { exchange -> handle(exchange) }
            createContext("/images/") { exchange ->
                val file = File(File(dataDir, "images"), exchange.requestURI.path.substringAfterLast('/'))
                if (file.isFile) reply(exchange, 200, file.readBytes(), "image/png") else reply(exchange, 404, ByteArray(0), "text/plain")
            }
            start()
        }
        port = server!!.address.port
    }

    fun stop() = server?.stop(0)

    private fun handle(exchange: HttpExchange) {
        val query = parseForm(exchange.requestURI.rawQuery)
        val form = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val host = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
        val route = exchange.requestMethod + " " + exchange.requestURI.path.removePrefix("/api/")
        val body: Any? = synchronized(this) {
            when (route) {
                "POST signup" -> signup(form)
                "POST verify" -> users[form["phone"]]?.let { it.verified = form["status"] == "true"; status(200, "Phone number verified") }
                    ?: status(404, "This phone number is not registered")
                "POST login" -> login(form)
                "POST send_otp" -> sendOtp(form["phone"].orEmpty())
                "POST verify_otp" -> verifyOtp(form["phone"].orEmpty(), form["otp"].orEmpty())
                "POST ch_pass" -> changePassword(form["phone"].orEmpty(), form["password"].orEmpty())
                "GET version" -> version
                "POST brand" -> brands(form)
                "POST filter" -> filter(form["brandId"]?.toIntOrNull())
                "GET hasColor" -> hasColor(query["category"]?.toIntOrNull(), query["device"]?.toIntOrNull())
                "GET products" -> mapOf("products" to findProducts(query).map { productItem(it, host) })
                "GET pincode" -> pincode(query["pincode"].orEmpty())
                "POST ticket" -> ticket(form["phone"].orEmpty(), form["productId"]?.toIntOrNull())
                "GET address" -> buyNow(query["user_phone"].orEmpty(), query["product_id"]?.toIntOrNull(), host)
                "POST address" -> addAddress(form)
                "POST order" -> placeOrder(form)
                "GET order" -> mapOf("orders" to orders.filter { it.userPhone == query["user_phone"] }.sortedByDescending { it.id }.map { orderItem(it, host) })
                "GET orderDetail" -> orders.find { it.id.toString() == query["order_id"] }
                    ?.let { mapOf("orders" to orderItem(it, host) + ("cancellable" to (it.status == OPEN))) }
                "POST orderCancel" -> cancelOrder(form["order_id"])
                else -> null
            }
        }
        if (body == null) reply(exchange, 404, "{}".toByteArray(), JSON)
        else reply(exchange, 200, Gson().toJson(body).toByteArray(), JSON)
    }

    private fun status(status: Int, message: String) = mapOf("status" to status, "message" to message)

    private fun signup(form: Map<String, String>): Any {
        val phone = form["phone"].orEmpty()
        if (phone.isEmpty() || listOf("name", "email", "password").any { form[it].isNullOrEmpty() }) return status(400, "All fields are mandatory")
        if (users.containsKey(phone)) return status(409, "This phone number is already registered")
        users[phone] = User(form.getValue("name"), form.getValue("email"), form.getValue("password"), form["fcmToken"].orEmpty())
        return status(200, "Registered successfully")
    }

    private fun login(form: Map<String, String>): Any {
        val user = users[form["phone"]]
        if (user == null || user.password != form["password"]) return status(401, "Invalid mobile number or password")
        form["fcmToken"]?.takeIf { it.isNotEmpty() }?.let { user.token = it }
        return status(200, "Login successful")
    }

    private fun sendOtp(phone: String): Any {
        if (!users.containsKey(phone)) return status(404, "This phone number is not registered")
        val otp = Random.nextInt(100000, 1000000).toString()
        otps[phone] = otp
        otpVerified.remove(phone)
        println("OTP for $phone: $otp")
        return status(200, "OTP sent to $phone")
    }

    private fun verifyOtp(phone: String, otp: String): Any {
        if (otp.isEmpty() || otps[phone] != otp) return status(400, "Invalid OTP")
        otps.remove(phone)
        otpVerified.add(phone)
        return status(200, "OTP verified")
    }

    private fun changePassword(phone: String, password: String): Any {
        val user = users[phone]
        if (user == null || !otpVerified.remove(phone)) return status(403, "Please verify the OTP first")
        if (password.length < 6) return status(400, "Password should be minimum 6 characters")
        user.password = password
        return status(200, "Password changed")
    }

    private fun brands(form: Map<String, String>): Any {
        val phone = form["phone"].orEmpty()
        form["fcmToken"]?.takeIf { it.isNotEmpty() }?.let { token -> users[phone]?.token = token }
        return mapOf("brands" to catalogue["brands"], "orderCount" to orders.count { it.userPhone == phone && it.status == OPEN })
    }

    private fun devicesOf(brandId: Int?) = catalogue.getAsJsonArray("devices").map { it.asJsonObject }.filter { it["brandId"].asInt == brandId }

    private fun named(list: String, ids: Collection<Int>) = catalogue.getAsJsonArray(list).map { it.asJsonObject }.filter { it["id"].asInt in ids }

    private fun colorOf(product: JsonObject): Int? = product["colorId"]?.takeUnless { it.isJsonNull }?.asInt

    private fun colorIds(products: List<JsonObject>) = products.mapNotNull { colorOf(it) }.toSet()

    private fun filter(brandId: Int?): Any {
        val devices = devicesOf(brandId)
        val deviceIds = devices.map { it["id"].asInt }
        val brandProducts = products.filter { it["deviceId"].asInt in deviceIds }
        return mapOf(
            "devices" to devices.map { mapOf("id" to it["id"], "name" to it["name"]) },
            "categories" to named("categories", brandProducts.map { it["categoryId"].asInt }.toSet()),
            "colors" to named("colors", colorIds(brandProducts))
        )
    }

    private fun hasColor(category: Int?, device: Int?): Any {
        val categoryHasColor = named("categories", listOfNotNull(category)).any { it["hasColor"].asBoolean }
        val matching = products.filter { it["categoryId"].asInt == category && it["deviceId"].asInt == device }
        val colors = if (categoryHasColor) named("colors", colorIds(matching)) else emptyList()
        return mapOf("hasColor" to colors.isNotEmpty(), "category" to category?.toString(), "device" to device?.toString(), "colors" to colors)
    }

    /** Every filter given narrows the list; an empty or missing value is no filter. */
    private fun findProducts(query: Map<String, String>): List<JsonObject> {
        fun wanted(name: String) = query[name]?.takeIf { it.isNotEmpty() }?.toIntOrNull()
        val brand = wanted("filter[Device.Brand.id]")
        val category = wanted("filter[category_id]")
        val device = wanted("filter[device_id]")
        val color = wanted("filter[color_id]")
        val brandDevices = devicesOf(brand).map { it["id"].asInt }
        return products.filter { product ->
            (brand == null || product["deviceId"].asInt in brandDevices) &&
                (category == null || product["categoryId"].asInt == category) &&
                (device == null || product["deviceId"].asInt == device) &&
                (color == null || colorOf(product) == color)
        }
    }

    private fun imageUrls(product: JsonObject, host: String) = product.getAsJsonArray("images").map { "$host/images/${it.asString}" }

    private fun productItem(product: JsonObject, host: String): Map<String, Any?> {
        val id = product["id"].asInt
        val colorId = colorOf(product)
        val images = imageUrls(product, host)
        return mapOf(
            "id" to id, "name" to product["name"].asString, "description" to product["description"].asString,
            "price" to product["price"].asString, "stock" to stock.getValue(id).toString(),
            "image" to images.first(), "productImages" to images,
            "deviceId" to product["deviceId"].asString, "categoryId" to product["categoryId"].asString,
            "colorId" to colorId?.toString(), "colorName" to named("colors", listOfNotNull(colorId)).firstOrNull()?.get("name")?.asString
        )
    }

    private fun pincode(pincode: String): Any =
        if (pincode in codPincodes) mapOf("cod" to true, "message" to "Cash on delivery is available for $pincode")
        else mapOf("cod" to false, "message" to "Sorry, cash on delivery is not available for $pincode")

    private fun ticket(phone: String, productId: Int?): Any {
        val product = products.find { it["id"].asInt == productId }
            ?: return mapOf("success" to false, "message" to "This product is not available")
        interests.add(phone to productId!!)
        return mapOf("success" to true, "message" to "Thank you for your interest in ${product["name"].asString}. We will contact you soon.")
    }

    private fun addressItem(address: Address) = mapOf(
        "id" to address.id, "address_line" to address.line, "area" to address.area, "city" to address.city,
        "pincode" to address.pincode, "addressPhone" to address.phone, "appUserId" to address.userPhone
    )

    private fun buyNow(phone: String, productId: Int?, host: String): Any? {
        val product = products.find { it["id"].asInt == productId } ?: return null
        val saved = addresses.filter { it.userPhone == phone }.sortedByDescending { it.id }
        return mapOf(
            "product" to productItem(product, host), "max_quantity" to minOf(stock.getValue(productId!!), maxQuantity),
            "address" to saved.map { addressItem(it) }, "address_exists" to saved.isNotEmpty()
        )
    }

    private fun addAddress(form: Map<String, String>): Any {
        val fields = listOf("address_line", "area", "city", "pincode", "address_phone", "user_phone")
        if (fields.any { form[it].isNullOrEmpty() } || !users.containsKey(form["user_phone"])) return status(400, "All fields are mandatory")
        if (form["pincode"] !in codPincodes) return status(201, "Sorry, we do not deliver to ${form["pincode"]} yet")
        addresses.add(Address(addresses.size + 1, form.getValue("user_phone"), form.getValue("address_line"), form.getValue("area"),
            form.getValue("city"), form.getValue("pincode"), form.getValue("address_phone")))
        return status(200, "Address saved")
    }

    private fun placeOrder(form: Map<String, String>): Any {
        val phone = form["user_phone"].orEmpty()
        val productId = form["product_id"]?.toIntOrNull()
        val quantity = form["quantity"]?.toIntOrNull() ?: 0
        val available = stock[productId] ?: return status(404, "This product is not available")
        if (quantity < 1 || quantity > maxQuantity || quantity > available) return status(400, "Only ${minOf(available, maxQuantity)} can be ordered")
        if (addresses.none { it.id.toString() == form["address_id"] && it.userPhone == phone }) return status(400, "Please choose a delivery address")
        stock[productId!!] = available - quantity
        orders.add(Order(orders.size + 1, phone, productId, quantity, form.getValue("address_id").toInt(),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())))
        return status(200, "Your order has been placed successfully")
    }

    private fun orderItem(order: Order, host: String): Map<String, Any?> {
        val product = products.first { it["id"].asInt == order.productId }
        val price = product["price"].asInt
        val address = addresses.first { it.id == order.addressId }
        return mapOf(
            "orderId" to order.id.toString(), "productName" to product["name"].asString, "productImage" to imageUrls(product, host).first(),
            "productPrice" to price.toString(), "orderQuantity" to order.quantity.toString(), "orderValue" to (price * order.quantity).toString(),
            "orderStatus" to order.status, "orderTime" to order.time,
            "orderNote" to "Cash on delivery to ${address.line}, ${address.area}, ${address.city} ${address.pincode}"
        )
    }

    private fun cancelOrder(orderId: String?): Any {
        val order = orders.find { it.id.toString() == orderId && it.status == OPEN }
            ?: return mapOf("success" to false, "message" to "This order can no longer be cancelled")
        order.status = CANCELLED
        stock[order.productId] = stock.getValue(order.productId) + order.quantity
        return mapOf("success" to true, "message" to "Your order has been cancelled")
    }

    fun stockOf(productId: Int): Int = synchronized(this) { stock.getValue(productId) }

    private fun parseForm(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun reply(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val OPEN = "Ordered"
        const val CANCELLED = "Cancelled"
        private const val JSON = "application/json; charset=utf-8"

        /** Runs the server on its own: arguments are the port (0: any free one) and the folder of shop.json. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = ShopServer(args.getOrNull(0)?.toInt() ?: 0, File(args.getOrNull(1) ?: "stubs/server")).start()
            println("Shop server listening on ${server.baseUrl}")
        }
    }
}
