/*
 * Builds the settings screen. onViewCreated wires each row to an action: language choice, the
 * purchase screen, deleting all stored conversations through DbHelper, a rating dialog, store
 * links, a feedback email and a share chooser. It also shows the installed version name. pref,
 * dbHelper and mFirebaseAnalytics are created in onViewCreated before any listener can run, and
 * most handlers log an analytics event tagged with the device's default language before acting.
 * Two checkboxes mirror boolean flags kept in SharedPrefStorage. Picking a language stores it,
 * updates the resources' locale and restarts the app from SplashActivity in a cleared task.
 */
package zalraro.com.ui.fragment

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.ArrayList
import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlin.properties.Delegates

import zalraro.com.R
import zalraro.com.common.constant.AppConstant
import zalraro.com.data.database.DbHelper
import zalraro.com.data.local.SharedPrefStorage
import zalraro.com.data.model.ModelLanguage
import zalraro.com.presentation.BaseFragment
import zalraro.com.ui.activity.PurchaseActivity
import zalraro.com.ui.activity.SplashActivity
import zalraro.com.ui.adapter.AdapterLanguage

class SettingFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var pref: SharedPrefStorage
    /**
     * Delegates.notNull throws IllegalStateException if read before onViewCreated assigns it; only
     * dialogDelete uses it.
     */
    var dbHelper : DbHelper by Delegates.notNull()
    lateinit var mFirebaseAnalytics: FirebaseAnalytics

    companion object{
        @JvmStatic
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // activity!! throws if the fragment is detached, but during onViewCreated it is attached.
        dbHelper = DbHelper(activity!!)
        pref = SharedPrefStorage(activity!!)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
        // Must run after pref is assigned, since checkBoxControl reads both flags from it.
        checkBoxControl()


        // Captured once when the view is created and reused as the "localLang" analytics parameter
        // by the click handlers below.
        val localLang = Locale.getDefault().language

        /*  Dil Seçimi */
        requireView().findViewById<RelativeLayout>(R.id.relative_dil_sec).setOnClickListener { view ->

            val bundle = Bundle();
            bundle.putString("localLang", localLang)
            mFirebaseAnalytics.logEvent("CLICK_SETTING_LANGUAGE", bundle)

                dialog_language_choice()
        }

        /* reklamsız */
        requireView().findViewById<RelativeLayout>(R.id.relative_satin_al).setOnClickListener { view -> startActivity(Intent(activity!!,PurchaseActivity::class.java))}

        /*  Tüm Konuşmaları Sil */
        requireView().findViewById<RelativeLayout>(R.id.relative_tum_konusmalari_sil).setOnClickListener {view ->

            val bundle = Bundle();
            bundle.putString("localLang", localLang)
            mFirebaseAnalytics.logEvent("CLICK_SETTING_ALL_MESSAGE_DELETE", bundle)

            dialogDelete()
        }

        /*  Google Store Değerlen */
        requireView().findViewById<RelativeLayout>(R.id.relative_google_oyla).setOnClickListener { view ->
            val dialog_rating = Dialog(activity!!, R.style.AppCompatAlertDialogStyle)
            dialogRateBarShow(dialog_rating)
        }

        /*  Daha Fazla Uygulama */
        requireView().findViewById<RelativeLayout>(R.id.relative_daha_fazla).setOnClickListener { view ->
            try {
                // The market scheme opens the store app; if no activity handles it,
                // ActivityNotFoundException triggers the web URL instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=YOUR_DEVELOPER_ID")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")))
            }

        }


        /*  Bize Yazın */
        requireView().findViewById<RelativeLayout>(R.id.relative_bize_yaz).setOnClickListener { view ->
            sendEmail()
        }

        /*  Paylaş */
        requireView().findViewById<RelativeLayout>(R.id.relative_paylas).setOnClickListener { view ->

            val bundle = Bundle();
            bundle.putString("localLang", localLang)
            mFirebaseAnalytics.logEvent("CLICK_SETTING_SHARE", bundle)

            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            val link = "https://play.google.com/store/apps/details?id=" + activity!!.packageName
            val shareBody = resources.getString(R.string.app_name)
            share.putExtra(Intent.EXTRA_SUBJECT, " ")
            share.putExtra(Intent.EXTRA_TEXT, shareBody + " :  " + link)
            startActivity(Intent.createChooser(share, resources.getString(R.string.paylas)))
        }

        /* version Name */
        try {
            // Flag 0 requests no extra package details; a NameNotFoundException is only printed,
            // leaving the version TextView with its layout text.
            val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            val version_name = pInfo.versionName

            val tv_version_name = requireView().findViewById<TextView>(R.id.tv_version_name)
            tv_version_name.text = "version : $version_name"

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // For a Hindi default locale the feedback row is hidden; its listener stays attached but
        // cannot be tapped.
        if (localLang == "hi") {
            val relative_bize_yaz = requireView().findViewById<RelativeLayout>(R.id.relative_bize_yaz)
            relative_bize_yaz.visibility = View.GONE
        }

    }

    fun dialog_language_choice() {
        // -1 means no item is preselected, so pressing OK without choosing matches neither branch
        // and changes nothing.
        var select = -1
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(activity!!.getString(R.string.ayarlar_dil_seciniz))
        val items = arrayOf<CharSequence>("English", "Türkçe")
        // Tapping an item only records its index; the dialog stays open until OK or cancel. Any
        // index other than 0 or 1 returns early and keeps the previous value.
        builder.setSingleChoiceItems(items, select) {
                dialog, item ->
            // Respond to item chosen
                select = when(item){
                    0 -> 0
                    1 -> 1
                    else ->{
                       return@setSingleChoiceItems
                    }
                }
        }
        // Index 0 maps to "en" and index 1 to "tr", matching the order of items above.
        builder.setPositiveButton(android.R.string.ok) { dialog, which ->

                if (( select == 0)) {
                    setLocale("en")
                } else if ((select == 1)) {
                    setLocale("tr")
                }

        }
        // A null listener lets the button just dismiss the dialog.
        builder.setNegativeButton(android.R.string.cancel, null)
        val dialog = builder.create()
        dialog.show()
    }



    private fun dialogRateBarShow(dialog: Dialog?) {
        // A null dialog or one already on screen is left untouched.
        if (dialog != null && !dialog.isShowing) {
            dialog.setContentView(R.layout.dialog_rating_bar)
            dialog.setCancelable(true)
            // A transparent window background lets the rating layout's own shape show through.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // The attributes are edited on this object and then written back at the end, which is
            // what makes the window apply them.
            val lWindowParams = dialog.window!!.attributes

            // Compares the rating's string form: exactly 5.0 or 4.0 opens the store page, and
            // anything else, e.g. 4.5 or 1.0, opens the feedback email. The dialog closes after
            // either action.
            dialog.findViewById<RatingBar>(R.id.ratingBar).onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, fl, b ->
                if (fl.toString() == "5.0") {
                    rateGooglePlay()
                } else {
                    if (fl.toString() == "4.0") {
                        rateGooglePlay()
                    } else {
                        sendEmail()
                    }
                }
                dialog.dismiss()
            }
            lWindowParams.gravity = Gravity.CENTER
            lWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window!!.attributes = lWindowParams

            dialog.show()
        }
    }

    private fun rateGooglePlay() {
        val appPackageName = activity!!.packageName
        try {
            // Same fallback as the developer link: the store app first, then the web page if no
            // app handles the market URI.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }

    }


    private fun sendEmail() {

        // Read fresh here because this method is also reached from the rating dialog, outside
        // onViewCreated's scope.
        val localLang = Locale.getDefault().language

        val bundle = Bundle();
        bundle.putString("localLang", localLang)
        mFirebaseAnalytics.logEvent("CLICK_SETTING_EMAIL", bundle)

        var body = ""

        try {
            // Six line separators leave blank space at the top of the body for the user's message,
            // with device details below. Any exception leaves the body empty.
            body = (System.getProperty("line.separator") + System.getProperty("line.separator")
                    + System.getProperty("line.separator") + System.getProperty("line.separator")
                    + System.getProperty("line.separator") + System.getProperty("line.separator")
                    + getDeviceInfo())
        } catch (ex: Exception) {
        }

        // ACTION_SENDTO with a mailto URI limits the chooser to email handlers. Setting data after
        // type clears the type, so matching relies on the URI.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "WhatseenApp")
        emailIntent.putExtra(Intent.EXTRA_TEXT, body)
        emailIntent.data = Uri.parse("mailto:feedback@mail.example")
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // Any failure, such as no email app being installed, is only printed and the screen
            // stays as it was.
            startActivity(emailIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    private fun checkBoxControl() {
        // Both flags default to false when they have never been stored.
        val checkBoxCl = pref.getBoolean(AppConstant.wpNotificationClose, false)
        val checkBoxThisApp = pref.getBoolean(AppConstant.thisAppNotificationStatus, false)

        /* WP bildirimleri temizle  */
        requireView().findViewById<CheckBox>(R.id.checkboxWhatsappNotificationRemove).isChecked = checkBoxCl
        requireView().findViewById<CheckBox>(R.id.checkboxWhatsappNotificationRemove).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // A click toggles the box before onClick runs, so isChecked already holds the new
                // state, which is stored as is.
                val checkbox = requireView().findViewById<CheckBox>(R.id.checkboxWhatsappNotificationRemove)
                if (checkbox.isChecked) {
                    pref.storeBoolean(AppConstant.wpNotificationClose, true)
                } else {
                    pref.storeBoolean(AppConstant.wpNotificationClose, false)
                }
            }
        })


        /* Bu uygulama bildirim  */
        requireView().findViewById<CheckBox>(R.id.checkboxThisAppNotification).isChecked = checkBoxThisApp
        requireView().findViewById<CheckBox>(R.id.checkboxThisAppNotification).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Same pattern as above: the toggled state is written straight to
                // thisAppNotificationStatus.
                val checkbox = requireView().findViewById<CheckBox>(R.id.checkboxThisAppNotification)
                if (checkbox.isChecked) {
                    pref.storeBoolean(AppConstant.thisAppNotificationStatus, true)
                } else {
                    pref.storeBoolean(AppConstant.thisAppNotificationStatus, false)
                }
            }
        })
    }


    /**
     * Example: manufacturer "acme", MODEL "X1", BRAND "acme", release 13, API 33. The model string
     * "X1 acme (13) API-33" does not start with "acme", so the result is "Acme X1 acme (13)
     * API-33".
     */
    private fun getDeviceInfo(): String {
        val manufacturer = android.os.Build.MANUFACTURER
        val model = Build.MODEL + " " + Build.BRAND + " (" + Build.VERSION.RELEASE + ") API-" + Build.VERSION.SDK_INT
        // startsWith is case-sensitive, so a manufacturer differing only in case from the model
        // prefix is still prepended.
        if (model.startsWith(manufacturer)) {
            return capitalize(model)
        } else {
            return capitalize(manufacturer) + " " + model
        }
    }


    /**
     * Null or empty input gives "". Otherwise only the first character is uppercased, e.g. "acme"
     * becomes "Acme", and "Acme" is returned unchanged.
     */
    private fun capitalize(s: String?): String {
        if (s == null || s.length == 0) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first) + s.substring(1)
        }
    }

    private fun dialogDelete() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(activity!!.resources.getString(R.string.ayarlar_mesaj_sil_dialog_title))
        builder.setMessage(activity!!.resources.getString(R.string.ayarlar_mesaj_sil_dialog_desc))
        // Confirming dismisses the dialog and then wipes all data through DbHelper, with no undo
        // step.
        builder.setPositiveButton(activity!!.resources.getString(R.string.evet)) {
            dialog, which ->
            dialog.dismiss()
            dbHelper.deleteAllData()
        }

        builder.setNegativeButton(activity!!.resources.getString(R.string.iptal)) { dialog, which -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Alternative language picker that shows a RecyclerView of two ModelLanguage entries (label,
     * flag drawable, code) through AdapterLanguage. Here Turkish is listed first, while
     * dialog_language_choice lists English first.
     */
    private fun dialog_language_choice1() {
        val dialog = Dialog(activity!!, R.style.AppCompatAlertDialogStyle)
        dialog.setContentView(R.layout.dialog_language_choice)
        dialog.setCancelable(true)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val rcView = dialog.findViewById<RecyclerView>(R.id.rc_view_language)


        /*  Dil Listesini oluşturduk */
        val languageList = ArrayList<ModelLanguage>()
        languageList.add(ModelLanguage(resources.getString(R.string.language_turkish), R.drawable.ic_turkey, "tr"))
        languageList.add(ModelLanguage(resources.getString(R.string.language_english), R.drawable.ic_united_kingdom, "en"))
        /*  Dil listesinin seçenekleri listelendi */

        val langAdapter = AdapterLanguage(pref, activity!!, languageList)
        rcView.layoutManager = LinearLayoutManager(activity!!)
        rcView.adapter = langAdapter

        val lWindowParams = dialog.window!!.attributes
        lWindowParams.gravity = Gravity.CENTER
        lWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.attributes = lWindowParams

        dialog.show()
    }

    /*  Dile Göre Ekranın diline çevrildi */
    private fun setLocale(lang: String) {
        // The chosen code is persisted under appLanguage before the configuration is changed.
        pref.storeString(AppConstant.appLanguage, lang)

        val locale = Locale(lang)
        val conf: Configuration
        val dm: DisplayMetrics
        dm = activity!!.resources.displayMetrics
        conf = activity!!.resources.configuration
        // conf is the resources' current Configuration object; it is changed in place and then
        // pushed back with updateConfiguration.
        conf.locale = locale
        activity!!.resources.updateConfiguration(conf, dm)

        val intent = Intent(context, SplashActivity::class.java)
        // CLEAR_TASK together with NEW_TASK finishes the existing activities, so every screen is
        // rebuilt from SplashActivity under the new locale.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity!!.startActivity(intent)
    }

}
