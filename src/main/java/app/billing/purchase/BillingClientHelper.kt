package app.billing.purchase

import android.content.Context
import app.billing.service.BillingServiceStub

/**
 * A client of the store's billing service for one app: whether a product type ("inapp", "subs")
 * can be billed, and a product's details.
 */
class BillingClientHelper private constructor(private val packageName: String) {

    fun isSupported(type: String): Boolean {
        return BillingServiceStub.isBillingSupported(packageName, type)
    }

    /**
     * Null when the service knows no product of that type with that id.
     */
    fun querySkuDetails(type: String, productId: String): SkuDetails? {
        // A null from the service stays null. Any other result is wrapped in a new SkuDetails.
        return BillingServiceStub.getSkuDetails(packageName, type, productId)?.let { SkuDetails(it) }
    }

    companion object {
        /**
         * Hands a client for the context's app to block, on the calling thread.
         */
        fun with(context: Context, block: (client: BillingClientHelper) -> Unit) {
            // The block runs before with returns, and the client is not stored anywhere
            // afterwards.
            block(BillingClientHelper(context.packageName))
        }
    }
}
