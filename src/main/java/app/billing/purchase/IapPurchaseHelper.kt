/*
 * Builds an InAppPurchase record from a purchase's JSON, given directly or read from an Intent
 * extra, and passes it to a callback. Both public entry points wrap the string in PurchaseData and
 * go through queryPurchase, which takes the product ID, asks the client from
 * BillingClientHelper.with for in-app SKU details, and then tries subscription details. A matched
 * SkuDetails becomes a one-item purchase priced from micros. The callback runs at most once, and
 * not at all when the ID is empty, a billing type is unsupported or no details match.
 */
package app.billing.purchase

import app.report.log.Logger
import android.content.Context
import android.content.Intent
import app.report.core.MobileReport
import com.kakao.ad.common.json.InAppPurchase
import com.kakao.ad.common.json.Product
import java.util.Currency

object IapPurchaseHelper {

    /**
     * Returns null for a code that Currency rejects, logging and reporting the failure instead of
     * throwing, so a bad code only leaves the currency unset.
     */
    private fun toCurrency(isoCode: String): Currency? {
        return try {
            Currency.getInstance(isoCode)
        } catch (e: Exception) {
            val message = "Failed to convert to the \"Currency\""
            Logger.error(message, e)
            MobileReport.getInstance().reportException(RuntimeException(message, e))
            null
        }
    }

    private fun SkuDetails.toInAppPurchase(): InAppPurchase {
        return InAppPurchase().apply {
            total_quantity = 1
            // Micros are millionths of the unit, so 1990000 micros gives 1.99; a missing field
            // reads as 0.
            total_price = getPriceAmountMicros().toDouble() / 1000000
            // An empty code, which optString also gives for a missing field, skips the lookup and
            // leaves the currency null.
            currency = if (getPriceCurrencyCode().isNotEmpty()) {
                toCurrency(isoCode = getPriceCurrencyCode())
            } else {
                null
            }
            products = arrayListOf(Product().apply {
                name = getTitle()
                quantity = 1
                price = total_price!!
            })
        }
    }

    private fun queryPurchase(
        context: Context,
        purchaseData: PurchaseData,
        onCreated: (inAppPurchase: InAppPurchase) -> Unit
    ) {

        val productId = purchaseData.getProductId()
        if (productId.isEmpty()) {
            Logger.error("Sku ID is empty :: $purchaseData")
            return
        }

        BillingClientHelper.with(context = context) { client ->
            val inAppSupported = client.isSupported("inapp")
            // When the in-app type is unsupported, the lookup ends here without querying
            // subscriptions.
            if (inAppSupported) {
                val skuDetails = client.querySkuDetails("inapp", productId)
                if (skuDetails != null) {
                    val iap = skuDetails.toInAppPurchase()
                    onCreated.invoke(iap)
                    return@with
                }
            } else {
                Logger.warn("In-app billing is not supported")
                return@with
            }
            // No in-app product matched, so look among the subscriptions
            val subsSupported = client.isSupported("subs")
            if (subsSupported) {
                val skuDetails = client.querySkuDetails("subs", productId)
                if (skuDetails != null) {
                    val iap = skuDetails.toInAppPurchase()
                    onCreated.invoke(iap)
                }
            } else {
                Logger.warn("Subscription is not supported")
                return@with
            }
        }
    }

    fun queryPurchaseFromIntent(
        context: Context,
        resultData: Intent,
        callback: (inAppPurchase: InAppPurchase) -> Unit
    ) {
        val purchase = resultData.getStringExtra("INAPP_PURCHASE_DATA")
        // A missing or empty extra stops here, and the callback is not called.
        if (purchase.isNullOrEmpty()) {
            Logger.error("Purchase data is empty")
            return
        }
        queryPurchase(context = context, purchaseData = PurchaseData(purchase), callback)
    }

    fun queryPurchaseFromData(
        context: Context,
        purchaseData: String,
        callback: (inAppPurchase: InAppPurchase) -> Unit
    ) {
        queryPurchase(context = context, purchaseData = PurchaseData(purchaseData), callback)
    }
}
