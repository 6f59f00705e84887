/*
 * Reads the product ID from purchase JSON; unparsable input gives an empty ID instead of throwing.
 */
package app.billing.purchase

import org.json.JSONObject

data class PurchaseData(private val jsonData: String) {
    private val json = runCatching { JSONObject(jsonData) }.getOrElse { JSONObject() }
    fun getProductId(): String = json.optString("productId")
    override fun toString() = "Purchase. Json: $jsonData"
}
