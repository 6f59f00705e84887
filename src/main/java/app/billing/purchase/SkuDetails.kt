/*
 * Parses SKU details JSON once and exposes title, currency code and price in micros; unparsable
 * text becomes an empty object, so getters return empty strings or 0.
 */
package app.billing.purchase

import org.json.JSONObject

data class SkuDetails(private val jsonData: String) {
    private val json = runCatching { JSONObject(jsonData) }.getOrElse { JSONObject() }
    private val rewardToken: String = json.optString("rewardToken")
    fun getTitle(): String = json.optString("title")
    fun getPriceCurrencyCode(): String = json.optString("price_currency_code")
    fun getPriceAmountMicros() = json.optLong("price_amount_micros")
    override fun toString() = "SkuDetails: $jsonData"
}
