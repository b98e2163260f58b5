/*
 * Drives the purchase screen against TestStore, whose prices, paid product ids and past purchases
 * each test fills as it needs. Premium status is read back from the boolean preference the screen
 * is expected to set, and the store dialogs are identified by their titles.
 */
package zalraro.com

import android.content.DialogInterface
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient.TestStore
import com.android.billingclient.api.Purchase
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import zalraro.com.data.local.SharedPrefStorage
import zalraro.com.ui.activity.PurchaseActivity
import zalraro.com.ui.activity.SplashActivity

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {

    /**
     * TestStore is reached through static members, so its collections are emptied after every test
     * and no test sees another's store state.
     */
    @After
    fun emptyStore() {
        TestStore.prices.clear()
        TestStore.paidSkus.clear()
        TestStore.purchases.clear()
    }

    private fun open(): PurchaseActivity {
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        // Advances the paused main looper by 250 ms, so that posted work due within that time runs
        // before any checks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        return activity
    }

    private fun isPremium(activity: PurchaseActivity) =
        SharedPrefStorage(activity).getBoolean("SHARED_IS_PREMIUM_USER", false)

    private fun latestAlertTitle(): String? {
        // Returns null when no dialog has been shown yet; otherwise the title is read from the
        // appcompat alert title view.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog? ?: return null
        return dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    }

    @Test
    fun openingLogsTheEventAndShowsTheStorePriceWhenOffered() {
        val noProduct = open()
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("CLICK_PREMIUM_PAGE") })
        // With no price in the store, the price label shows the no-price string.
        assertEquals(noProduct.getString(R.string.satin_alma_fiyat_yok), noProduct.findViewById<TextView>(R.id.tv_price).text.toString())

        // Setting a price for this product id is enough for the label to show the store's text
        // unchanged.
        TestStore.prices["reklamsizkullan"] = "9,99 TL"
        assertEquals("9,99 TL", open().findViewById<TextView>(R.id.tv_price).text.toString())
    }

    @Test
    fun unpaidBuyShowsTheErrorAndAPaidOneStoresPremiumAndRestarts() {
        val activity = open()
        // A buy attempt before the product is paid ends in the error dialog and leaves premium
        // off.
        activity.findViewById<Button>(R.id.btn_satin_al).performClick()
        assertEquals(activity.getString(R.string.satin_alma_hata), latestAlertTitle())
        assertFalse(isPremium(activity))

        // The second attempt has both a price and a paid entry, and it ends in the success dialog
        // with premium stored.
        TestStore.prices["reklamsizkullan"] = "9,99 TL"
        TestStore.paidSkus.add("reklamsizkullan")
        activity.findViewById<Button>(R.id.btn_satin_al).performClick()
        assertEquals(activity.getString(R.string.satin_alma_basarili__title), latestAlertTitle())
        assertTrue(isPremium(activity))

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper after the positive button of the success dialog, before checking
        // that the launcher was started and this screen is finishing.
        ShadowLooper.idleMainLooper()
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun restoreStoresPremiumOnlyWithAPastPurchase() {
        val activity = open()
        activity.findViewById<TextView>(R.id.btn_geri_yukle).performClick()
        // A restore with no past purchase shows no dialog and stores nothing.
        assertNull(latestAlertTitle())
        assertFalse(isPremium(activity))

        // A single past purchase is enough for the restore to succeed and store premium.
        TestStore.purchases.add(Purchase("past-token"))
        activity.findViewById<TextView>(R.id.btn_geri_yukle).performClick()
        assertEquals(activity.getString(R.string.satin_alma_geri_yukle_basarili_title), latestAlertTitle())
        assertTrue(isPremium(activity))
    }

    @Test
    fun closeFinishesTheScreen() {
        val activity = open()
        activity.findViewById<ImageButton>(R.id.btn_close).performClick()
        assertTrue(activity.isFinishing)
    }
}
