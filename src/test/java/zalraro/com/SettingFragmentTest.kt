/*
 * Exercises every settings row through an activity opened on the settings part. The rows are the
 * language pick and restart, the purchase screen, deleting all messages, rating, more apps, the
 * contact mail, share, the version label and the two checkboxes kept in preferences. Every tap and
 * dialog button press is followed by idleMain before the checks.
 */
package zalraro.com

import android.app.Dialog
import android.content.Intent
import android.database.DatabaseUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import zalraro.com.common.constant.AppConstant
import zalraro.com.data.database.DbHelper
import zalraro.com.data.local.SharedPrefStorage
import zalraro.com.ui.activity.PurchaseActivity
import zalraro.com.ui.activity.SplashActivity

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {

    /**
     * JUnit creates a new instance for each test, so every test starts with its own activity.
     */
    private val activity = startApp(R.id.btn_settings)

    private fun tap(row: Int) {
        activity.findViewById<View>(row).performClick()
        idleMain()
    }

    /**
     * Returns null when nothing has been started since the last call; each call consumes one
     * recorded intent.
     */
    private fun nextStarted(): Intent? = shadowOf(activity).nextStartedActivity

    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        idleMain()
    }

    @Test
    fun languagePickStoresItAndRestartsInThatLanguage() {
        // Pressing OK with no choice, and then cancelling, must store no language and restart
        // nothing.
        tap(R.id.relative_dil_sec)
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE)
        tap(R.id.relative_dil_sec)
        press(latestAlert(), AlertDialog.BUTTON_NEGATIVE)
        assertNull(SharedPrefStorage(activity).getString(AppConstant.appLanguage))
        assertNull(nextStarted())

        tap(R.id.relative_dil_sec)
        val dialog = latestAlert()
        // Picking list item 1 and pressing OK stores "tr" and restarts the launcher with its task
        // cleared.
        dialog.listView.performItemClick(null, 1, 1)
        press(dialog, AlertDialog.BUTTON_POSITIVE)
        assertEquals("tr", SharedPrefStorage(activity).getString(AppConstant.appLanguage))
        val restart = nextStarted()!!
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        val restarted = startApp(R.id.btn_settings)
        // The next start applies the stored code, so both the settings button and the language row
        // read in Turkish.
        assertEquals("Ayarlar", restarted.findViewById<Button>(R.id.btn_settings).text.toString())
        assertEquals("Dil", (restarted.findViewById<android.view.ViewGroup>(R.id.relative_dil_sec).getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun removeAdsOpensThePurchaseScreen() {
        tap(R.id.relative_satin_al)
        assertEquals(PurchaseActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun deleteAllConversationsEmptiesTheTableOnlyOnYes() {
        // Two rows are inserted directly, so the effect of the delete shows in the table count.
        val db = DbHelper(activity)
        for (text in listOf("one", "two")) {
            db.writableDatabase.execSQL("INSERT INTO message (message, time) VALUES (?, ?)", arrayOf(text, 1000L))
        }
        // "No" keeps both rows, while "yes" empties the table. Because the message list is
        // reloaded on each tap, reopening it then shows no rows.
        tap(R.id.relative_tum_konusmalari_sil)
        press(latestAlert(), AlertDialog.BUTTON_NEGATIVE)
        assertEquals(2, DatabaseUtils.queryNumEntries(db.readableDatabase, "message"))

        tap(R.id.relative_tum_konusmalari_sil)
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE)
        assertEquals(0, DatabaseUtils.queryNumEntries(db.readableDatabase, "message"))
        activity.findViewById<Button>(R.id.btn_messages).performClick()
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.rc_main).adapter!!.itemCount)
    }

    @Test
    fun rateOpensTheStoreForFourOrFiveStarsElseTheFeedbackMail() {
        // Setting the rating alone, with no button press, must close the dialog. Four or five
        // stars open the app's market page and three stars open a mailto intent.
        for ((stars, scheme) in listOf(5f to "market", 4f to "market", 3f to "mailto")) {
            tap(R.id.relative_google_oyla)
            val dialog = ShadowDialog.getLatestDialog() as Dialog
            dialog.findViewById<RatingBar>(R.id.ratingBar).rating = stars
            val intent = nextStarted()!!
            assertEquals(scheme, intent.data!!.scheme)
            if (scheme == "market") assertEquals("market://details?id=zalraro.com", intent.dataString)
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun moreAppsFallsBackToTheWebPageWhenNoStoreApp() {
        tap(R.id.relative_daha_fazla)
        // By default the market link is the one started.
        assertEquals("market", nextStarted()!!.data!!.scheme)

        // With activity checking on, an intent that nothing resolves cannot start. Only the web
        // URL is registered, so the market link fails and the https page is started instead.
        shadowOf(activity.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, android.content.pm.ResolveInfo())
        tap(R.id.relative_daha_fazla)
        assertEquals("https", nextStarted()!!.data!!.scheme)
    }

    @Test
    fun contactUsSendsTheFeedbackMailWithTheDeviceLine() {
        tap(R.id.relative_bize_yaz)
        val mail = nextStarted()!!
        // Contact goes out as a SENDTO mail with a subject, and the body ends with the API-level
        // marker.
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@mail.example", mail.dataString)
        assertTrue(mail.hasExtra(Intent.EXTRA_SUBJECT))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("API-35"))
    }

    @Test
    @Config(qualifiers = "hi")
    fun contactUsIsHiddenInHindi() {
        assertEquals(View.GONE, activity.findViewById<View>(R.id.relative_bize_yaz).visibility)
    }

    @Test
    fun shareOffersTheAppNameAndItsStoreLink() {
        tap(R.id.relative_paylas)
        val chooser = nextStarted()!!
        // Share uses a chooser that wraps a text intent: the app name, a colon separator and the
        // store link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.app_name) + " :  https://play.google.com/store/apps/details?id=zalraro.com",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun versionLabelShowsTheManifestVersion() {
        // The label is "version : " followed by the manifest version name.
        assertEquals("version : 1.0", activity.findViewById<TextView>(R.id.tv_version_name).text.toString())
    }

    @Test
    fun checkBoxesStoreTheirStateAndShowItAgain() {
        // One click checks the box and stores true under its key; the other box's key is still
        // unset and reads false.
        activity.findViewById<CheckBox>(R.id.checkboxWhatsappNotificationRemove).performClick()
        val prefs = SharedPrefStorage(activity)
        assertTrue(prefs.getBoolean(AppConstant.wpNotificationClose, false))
        assertFalse(prefs.getBoolean(AppConstant.thisAppNotificationStatus, false))

        // A new activity shows the stored state, and clicking both boxes flips each stored value.
        val again = startApp(R.id.btn_settings)
        assertTrue(again.findViewById<CheckBox>(R.id.checkboxWhatsappNotificationRemove).isChecked)
        again.findViewById<CheckBox>(R.id.checkboxThisAppNotification).performClick()
        again.findViewById<CheckBox>(R.id.checkboxWhatsappNotificationRemove).performClick()
        assertTrue(prefs.getBoolean(AppConstant.thisAppNotificationStatus, false))
        assertFalse(prefs.getBoolean(AppConstant.wpNotificationClose, false))
    }
}
