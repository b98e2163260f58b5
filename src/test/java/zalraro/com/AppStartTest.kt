/*
 * Walks the launcher through its four buttons. The list parts must show the RecyclerView with the
 * matching adapter, and the fragment parts must hide it and host a visible fragment.
 */
package zalraro.com

import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zalraro.com.ui.adapter.MediaAdapter
import zalraro.com.ui.adapter.MessageDetailAdapter
import zalraro.com.ui.fragment.SavedStatusFragment
import zalraro.com.ui.fragment.SettingFragment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsOnMessagesAndSwitchesThroughTheFourParts() {
        val activity = startApp()
        val list = activity.findViewById<RecyclerView>(R.id.rc_main)
        // The message list is already showing before any button is pressed.
        assertTrue(list.adapter is MessageDetailAdapter)

        activity.findViewById<Button>(R.id.btn_media).performClick()
        assertTrue(list.adapter is MediaAdapter)
        assertEquals(View.VISIBLE, list.visibility)

        activity.findViewById<Button>(R.id.btn_saved_status).performClick()
        idleMain()
        assertEquals(View.GONE, list.visibility)
        val saved = activity.supportFragmentManager.findFragmentById(R.id.content)
        // isShown needs the view attached and every ancestor visible, so it proves the fragment is
        // not sitting inside a hidden parent.
        assertTrue(saved is SavedStatusFragment && saved.view!!.isShown)

        activity.findViewById<Button>(R.id.btn_settings).performClick()
        val settings = activity.supportFragmentManager.findFragmentById(R.id.content)
        assertTrue(settings is SettingFragment && settings.view!!.isShown)

        activity.findViewById<Button>(R.id.btn_messages).performClick()
        // Going back to messages must remove the settings fragment, not merely cover it, and must
        // show the list again.
        assertEquals(null, activity.supportFragmentManager.findFragmentById(R.id.content))
        assertTrue(list.adapter is MessageDetailAdapter && list.isShown)
    }
}
