/*
 * Checks the message list and the language adapter. Messages are inserted straight into the table,
 * then shown oldest first with their time labels. Each row is copied, shared and deleted through
 * its long-press dialog, and the deletion is confirmed in both the view and the table. Picking a
 * language must store its code and restart the launcher in that language.
 */
package zalraro.com

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import zalraro.com.common.constant.AppConstant
import zalraro.com.data.database.DbHelper
import zalraro.com.data.local.SharedPrefStorage
import zalraro.com.data.model.ModelLanguage
import zalraro.com.ui.activity.SplashActivity
import zalraro.com.ui.adapter.AdapterLanguage

@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    /**
     * Gives today's date at the given hour and minute. Seconds and milliseconds stay those of now,
     * which the shown time labels do not include.
     */
    private fun at(hour: Int, minute: Int) = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
    }.timeInMillis

    /**
     * A long press opens the row's options dialog; the latest dialog is the one that press just
     * showed.
     */
    private fun longPress(row: View): Dialog {
        row.performLongClick()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun messagesShowTheirTimeAndCanBeCopiedSharedAndDeleted() {
        val db = DbHelper(RuntimeEnvironment.getApplication())
        // Rows are inserted out of time order, so the oldest-first order on screen comes from
        // DbHelper's time ordering and not from insertion order.
        for ((text, time) in listOf("later" to at(14, 5), "earlier" to at(9, 30))) {
            db.writableDatabase.execSQL("INSERT INTO message (message, time) VALUES (?, ?)", arrayOf(text, time))
        }
        val activity = startApp()
        val list = activity.findViewById<RecyclerView>(R.id.rc_main)
        var shown = rows(list)
        assertEquals(listOf("earlier", "later"), shown.map { it.findViewById<TextView>(R.id.textview_message).text.toString() })
        // 9:30 sorts before 14:05 even though "later" was inserted first.
        assertEquals(listOf("09:30", "14:05"), shown.map { it.findViewById<TextView>(R.id.textview_time).text.toString() })

        // The second row is "later". Copying puts its text on the clipboard and shows the success
        // toast.
        longPress(shown[1]).findViewById<View>(R.id.linearCopy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("later", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(activity.getString(R.string.dialog_detail_kopyala_basarili), ShadowToast.getTextOfLatestToast())

        // Share starts a chooser whose wrapped intent carries the message text.
        longPress(shown[1]).findViewById<View>(R.id.linearShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals("later", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        // Deleting "earlier" updates the shown rows at once. Reloading the list and counting the
        // table then show that the row is gone from the database as well.
        longPress(shown[0]).findViewById<View>(R.id.linearDelete).performClick()
        shown = rows(list)
        assertEquals(listOf("later"), shown.map { it.findViewById<TextView>(R.id.textview_message).text.toString() })
        activity.findViewById<Button>(R.id.btn_messages).performClick()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(1, DatabaseUtils.queryNumEntries(db.readableDatabase, "message"))
    }

    @Test
    fun languageRowStoresItsCodeAndRestartsInThatLanguage() {
        val activity = startApp()
        val prefs = SharedPrefStorage(activity)
        val adapter = AdapterLanguage(prefs, activity, listOf(
            ModelLanguage(activity.getString(R.string.language_turkish), R.drawable.ic_turkey, "tr"),
            ModelLanguage(activity.getString(R.string.language_english), R.drawable.ic_united_kingdom, "en")))
        // The view holder is built on a bare FrameLayout parent with view type 0 and bound to the
        // Turkish entry.
        val row = adapter.createViewHolder(FrameLayout(activity), 0)
        adapter.bindViewHolder(row, 0)
        // Tests run in the default English locale, so the Turkish name resource reads "Turkish".
        assertEquals("Turkish", row.tv_name.text.toString())
        // Tapping the row must store its code and start the launcher with the new-task flag.
        row.rootView.performClick()

        assertEquals("tr", prefs.getString(AppConstant.appLanguage))
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // A freshly started launcher applies the stored code before inflating, so the messages
        // button reads its Turkish label.
        assertEquals("Mesajlar", startApp().findViewById<Button>(R.id.btn_messages).text.toString())
    }
}
