/*
 * Shows the price of one premium product and lets the user buy it or restore an earlier purchase.
 * In onCreate a BillingHelper is built with the inner listener and connected, and the helper
 * reports back through that listener. Products loaded fill the price label and skuDetails, which
 * the buy button needs. Purchases found set isAlreadyPurchased, which the restore button reads. A
 * successful purchase or restore marks the view model as purchased and closes the screen, and
 * onDestroy ends the billing connection.
 */
package equalizer.volumebooster.bassbooster.ui.purchase

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.core.common.data.billing.BillingHelper
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import equalizer.volumebooster.bassbooster.R
import equalizer.volumebooster.bassbooster.viewmodel.EqualizerViewModel
import kotlinx.android.synthetic.main.activity_purchase.*

/**
 * This activity is used to buy premium features.
 */
class PurchaseActivity : AppCompatActivity() {

    // Null until onCreate builds it; onDestroy uses a safe call, so it is skipped if onCreate
    // never got this far.
    private var purchaseHelper: BillingHelper? = null
    // Stays null until onProductsLoaded gets a non-empty list, and until then the buy button only
    // shows the billing error toast.
    private var skuDetails: SkuDetails? = null
    private lateinit var equalizerViewModel: EqualizerViewModel
    private val purchaseHelperListener = PurchaseHelperListener()
    // Only onPurchasesFound sets this and nothing resets it to false, so one purchased item keeps
    // restore working for the life of the activity.
    private var isAlreadyPurchased: Boolean = false

    /**
     * This inner class implements BillingHelper.BillingListener to receive
     * the responses of BillingHelper.
     */
    private inner class PurchaseHelperListener : BillingHelper.BillingListener {

        /**
         * SETUP and PURCHASEUPDATE errors show the same toast, and any other error type shows
         * nothing.
         */
        override fun onPurchaseError(errorType: String, integer: Int?, message: String) {
            if (errorType == BillingHelper.BillingErrorType.SETUP.toString()) {
                Toast.makeText(this@PurchaseActivity, getString(R.string.billing_error), Toast.LENGTH_LONG).show()
            } else if (errorType == BillingHelper.BillingErrorType.PURCHASEUPDATE.toString()) {
                Toast.makeText(this@PurchaseActivity, getString(R.string.billing_error), Toast.LENGTH_LONG).show()
            }
        }

        override fun onPurchaseSuccess() {
            equalizerViewModel.setIsPurchased(true)
            Toast.makeText(this@PurchaseActivity, getString(R.string.purchased_message), Toast.LENGTH_LONG).show()
            onBackPressed()
        }

        /**
         * A null list leaves the flag unchanged, and one PURCHASED item is enough: for the states
         * [PENDING, PURCHASED] the flag becomes true, while a list of only PENDING items leaves it
         * false.
         */
        override fun onPurchasesFound(list: List<Purchase>?) {
            list?.let {
                for (item in it) {
                    if (item.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        isAlreadyPurchased = true
                    }
                    "satın alınan ürünlerin sayısı : " + it.size
                }
            }
        }

        /**
         * Only the first product is used; an empty list leaves both the price text and skuDetails
         * unchanged.
         */
        override fun onProductsLoaded(products: List<SkuDetails>) {
            if (products.isNotEmpty()) {
                tvPrice.text = products[0].price.toString()
                skuDetails = products[0]
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        // The listener is created when the field is initialised, so it is ready before
        // startConnection runs.
        purchaseHelper = BillingHelper(this, purchaseHelperListener).apply { startConnection() }
        equalizerViewModel = ViewModelProvider(this).get(EqualizerViewModel::class.java)

        buttonClick()
    }


    private fun buttonClick() {

        imgPreviousPageButton.setOnClickListener {
            onBackPressed()
        }

        btnBuy.setOnClickListener {
            if (skuDetails == null) {
                Toast.makeText(this@PurchaseActivity, getString(R.string.billing_error), Toast.LENGTH_LONG).show()
            } else {
                skuDetails?.let { details ->
                    purchaseHelper!!.launchPurchase(details)
                }
            }
        }

        // This depends on onPurchasesFound having run first; if it has not, the user sees the
        // restore_purchase message even when a purchase exists.
        tvRestorePurchase.setOnClickListener {
            if (isAlreadyPurchased) {
                Toast.makeText(this@PurchaseActivity, getString(R.string.restorePurchaseSuccess), Toast.LENGTH_LONG).show()
                equalizerViewModel.setIsPurchased(true)
                onBackPressed()
            } else {
                Toast.makeText(this@PurchaseActivity, getString(R.string.restore_purchase), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        purchaseHelper?.endConnection()
    }
}
