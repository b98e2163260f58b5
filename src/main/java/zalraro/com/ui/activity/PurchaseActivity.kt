/*
 * Shows a purchase screen for one in-app product, logs each user action to Firebase Analytics, and
 * drives Google Play Billing. onCreate wires three buttons, builds the client in setupBilling, and
 * then calls startConnection. querySkuDetails runs only after setup reports OK, and it fills in
 * the price. Purchase results arrive in the listener set in setupBilling, which consumes each
 * purchase and then sets the premium flag in SharedPrefStorage. The restore button sets the same
 * flag from purchase history, and dialogSuccess restarts the app at SplashActivity.
 */
package zalraro.com.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.analytics.FirebaseAnalytics
import zalraro.com.R
import zalraro.com.data.local.SharedPrefStorage
import java.util.Locale

class PurchaseActivity : AppCompatActivity() {

    /**
     * Assigned only in setupBilling. Reading it earlier throws
     * UninitializedPropertyAccessException, and this includes onDestroy and the restore click.
     */
    private lateinit var mBillingClient: BillingClient
    /**
     * Holds the "SHARED_IS_PREMIUM_USER" flag, which purchase, restore and the success dialog all
     * write.
     */
    lateinit var pref : SharedPrefStorage
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Sets no colour. On API 23 and above it assigns the light-status-bar flag, so status icons
     * draw dark. The assignment replaces any other visibility flags, and older versions are left
     * unchanged.
     */
    private fun setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setStatusBarColor()
        setContentView(R.layout.activity_purchase)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Every analytics event carries the device language code, for example "tr" or "en", under
        // "localLang".
        val params = Bundle()
        params.putString("localLang", Locale.getDefault().language)
        mFirebaseAnalytics.logEvent("CLICK_PREMIUM_PAGE", params)


        this.pref = SharedPrefStorage(this)


        findViewById<ImageButton>(R.id.btn_close).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                val params = Bundle()
                params.putString("localLang", Locale.getDefault().language)
                mFirebaseAnalytics.logEvent("CLICK_PREMIUM_CLOSE", params)
                finish()
            }

        })

        findViewById<Button>(R.id.btn_satin_al).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                val params = Bundle()
                params.putString("localLang", Locale.getDefault().language)
                mFirebaseAnalytics.logEvent("CLICK_PREMIUM_BTN_PURCHASE", params)

                launchBuy() }

        })

        findViewById<TextView>(R.id.btn_geri_yukle).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                val params = Bundle()
                params.putString("localLang", Locale.getDefault().language)
                mFirebaseAnalytics.logEvent("CLICK_RESTORE_PREMIUM", params)

                // Any OK response with a non-empty history counts as premium, whichever in-app
                // product it lists.
                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, object : PurchaseHistoryResponseListener{
                    override fun onPurchaseHistoryResponse(p0: Int, p1: MutableList<Purchase>?) {
                        // The && short-circuits, so p1 is only read when the code is OK. Any other
                        // code, or an empty list, shows nothing.
                        if (BillingClient.BillingResponse.OK == p0 && p1!!.size > 0){
                            //Yüklendi
                            pref.storeBoolean("SHARED_IS_PREMIUM_USER", true)
                            dialogSuccess(resources.getString(R.string.satin_alma_geri_yukle_basarili_title))
                        }
                    }

                })
            }

        })
        //Bayi Bağlantısı Aç
        setupBilling(this)
        // Başlat
        startConnection { querySkuDetails() }
    }

    // Premium Ürün Fiyatını Çekmek için SkuList
    private fun querySkuDetails() {
        // Only one product id is requested, so at most one SkuDetails is returned.
        val skuList = ArrayList<String>()
        skuList.add("reklamsizkullan")

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        // If the code is not OK or the list is null, tv_price keeps its layout text.
        mBillingClient.querySkuDetailsAsync(params.build()) { responseCode, skuDetailsList ->
            if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                // TextView'a Fiyat Bilgisi Ekle
                Handler().postDelayed({
                                          // The size check keeps get(0) from throwing when Play
                                          // returns no details for the id.
                                          if (skuDetailsList.size != 0){
                                              findViewById<TextView>(R.id.tv_price).text = skuDetailsList.get(0).price.toString()
                                          }
                }, 200)
            }
        }
    }

    // Callback Listener Set up
    private fun setupBilling(ctx: Context) {
        // Receives every purchase-flow result, including user cancels. The status is logged as the
        // response code's string, for example "0" for OK.
        mBillingClient = BillingClient.newBuilder(ctx).setListener { responseCode, purchases ->
            val params = Bundle()
            params.putString("localLang", Locale.getDefault().language)
            params.putString("status", responseCode.toString())
            mFirebaseAnalytics.logEvent("CLICK_PREMIUM_ACTION_RESPONSE", params)

            // Any non-OK code, including a cancel, goes to the else branch and shows the error
            // dialog. A null list with OK does the same.
            if (BillingClient.BillingResponse.OK == responseCode && purchases != null) {
                // The flag is set only after consumeAsync reports OK. Each consumed purchase opens
                // its own success dialog.
                for (purchase in purchases) {
                    //Reklam Görünmemesi için kayıt yap
                    mBillingClient.consumeAsync(purchase.purchaseToken) { consumeResponseCode, s ->
                        if (BillingClient.BillingResponse.OK == consumeResponseCode) {
                            pref.storeBoolean("SHARED_IS_PREMIUM_USER", true)
                            dialogSuccess(resources.getString(R.string.satin_alma_basarili__title))
                        }
                    }
                }
            }else {
                //Hata Responsu
                Log.d("DURUM", "ERROR")
                // This dialog only dismisses, so the user stays here and can press the purchase
                // button again.
                dialogError(resources.getString(R.string.satin_alma_hata), resources.getString(R.string.satin_alma_hata_desc))
            }
        }.build()
    }

    // Biller Bağlantısı oluştur
    private fun startConnection(run: () -> Unit) {
        // Takes the work to run once billing is ready. onCreate passes querySkuDetails.
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                // If setup returns a non-OK code, run is skipped and no price is loaded.
                if (billingResponseCode === BillingClient.BillingResponse.OK) {
                    run()
                }
            }

            // Disconnection is only logged. There is no reconnect, so later launchBuy or restore
            // calls go to the disconnected client.
            override fun onBillingServiceDisconnected() {
                // Hata Olduğu zaman buraya düşüyor
                Log.d("DURUM", "HATA OLUŞTU")
            }
        })
    }

    // Purchase Başlat (Satın alma sayfasına gönder)
    private fun launchBuy() {
        // Uses the same product id as querySkuDetails. The outcome arrives in the setupBilling
        // listener, not here.
        val flowParams = BillingFlowParams.newBuilder()
                .setSku("reklamsizkullan")
                .setType(BillingClient.SkuType.INAPP)
                .build()
        mBillingClient.launchBillingFlow(this, flowParams)
    }

    /**
     * Not cancelable, so the dialog only closes through its button. Pressing it stores the flag
     * again and restarts at SplashActivity.
     */
    fun dialogSuccess(title: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setCancelable(false)
        builder.setPositiveButton(this.resources.getText(R.string.tamam),
                DialogInterface.OnClickListener { dialog, which ->
                    pref.storeBoolean("SHARED_IS_PREMIUM_USER", true)
                    dialog.dismiss()
                    val intent = Intent(this, SplashActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK removes every existing activity in the
                    // task. SplashActivity then starts with no earlier screens below it.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    this.startActivity(intent)
                    this.finish()
                })
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Releases the billing connection opened in onCreate. Because the client is lateinit,
     * setupBilling must already have run.
     */
    override fun onDestroy() {
        super.onDestroy()
        //Bağlantı Bitir
        mBillingClient.endConnection()
    }

    /**
     * Shows a title and a message with a single dismiss button. It writes no state, so a failed
     * purchase leaves the premium flag unchanged.
     */
    fun dialogError(title: String, desc: String){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setCancelable(false)
        builder.setMessage(desc)
        builder.setPositiveButton(this.resources.getText(R.string.tamam),
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })
        val dialog = builder.create()
        dialog.show()
    }
}
