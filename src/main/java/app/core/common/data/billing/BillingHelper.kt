/*
 * Wraps a Play Billing client for the one in-app product and turns its callbacks into
 * BillingListener calls. startConnection() must come first, since only a good setup runs the
 * product and purchase queries, and launchPurchase() needs the SkuDetails that onProductsLoaded
 * hands over. Purchase results come back through onPurchasesUpdated, which acknowledges new
 * purchases before it reports success.
 */
package app.core.common.data.billing

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * The remove-ads purchase through Google Play Billing. After a good setup it loads the product
 * and the purchases already made; purchase updates report success or an error to the listener.
 */
class BillingHelper(private val activity: Activity, private val listener: BillingListener) :
    PurchasesUpdatedListener {

    /**
     * Sent to the listener by name, as the strings SETUP and PURCHASEUPDATE.
     */
    enum class BillingErrorType { SETUP, PURCHASEUPDATE }

    interface BillingListener {
        fun onPurchaseError(errorType: String, code: Int?, message: String)
        fun onPurchaseSuccess()
        fun onPurchasesFound(list: List<Purchase>?)
        fun onProductsLoaded(products: List<SkuDetails>)
    }

    /**
     * The helper is its own purchases listener, so every purchase flow's result comes back to
     * onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    loadProducts()
                    loadPurchases()
                } else {
                    error(BillingErrorType.SETUP, result)
                }
            }

            override fun onBillingServiceDisconnected() {
                // A disconnect is reported as SETUP with a null code and this fixed message.
                listener.onPurchaseError(BillingErrorType.SETUP.toString(), null, "Billing service disconnected")
            }
        })
    }

    /**
     * skuDetails should come from onProductsLoaded; the outcome arrives later in
     * onPurchasesUpdated, not from this call.
     */
    fun launchPurchase(skuDetails: SkuDetails) {
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        billingClient.launchBillingFlow(activity, params)
    }

    fun endConnection() {
        billingClient.endConnection()
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        val bought = purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        // A non-OK code counts as an error, and so does an OK result with nothing in the PURCHASED
        // state. A user cancel and a purchase that is only pending both reach onPurchaseError with
        // type PURCHASEUPDATE.
        if (result.responseCode != BillingClient.BillingResponseCode.OK || bought.isNullOrEmpty()) {
            error(BillingErrorType.PURCHASEUPDATE, result)
            return
        }
        // Only purchases not yet acknowledged are acknowledged, and the acknowledgement's own
        // result is not passed on.
        for (purchase in bought.filter { !it.isAcknowledged }) {
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) {}
        }
        // Called once, however many purchases were bought.
        listener.onPurchaseSuccess()
    }

    private fun loadProducts() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(REMOVE_ADS_SKU))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        // A failed query calls nothing on the listener; a null list from an OK query becomes an
        // empty one.
        billingClient.querySkuDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                activity.runOnUiThread { listener.onProductsLoaded(details.orEmpty()) }
            }
        }
    }

    private fun loadPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                activity.runOnUiThread { listener.onPurchasesFound(purchases) }
            }
        }
    }

    private fun error(type: BillingErrorType, result: BillingResult) {
        listener.onPurchaseError(type.toString(), result.responseCode, result.debugMessage)
    }

    companion object {
        const val REMOVE_ADS_SKU = "remove_ads"
    }
}
