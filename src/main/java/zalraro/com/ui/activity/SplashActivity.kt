/*
 * Acts as the launcher: it applies the stored language, then lets four buttons switch one screen
 * between a RecyclerView and fragments. The message and media parts each get a fresh layout
 * manager and adapter on every tap and remove any fragment. The saved-status and settings parts
 * hide the list and host their fragment instead.
 */
package zalraro.com.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import zalraro.com.R
import zalraro.com.common.constant.AppConstant
import zalraro.com.data.database.DbHelper
import zalraro.com.data.local.SharedPrefStorage
import zalraro.com.data.model.MediaModel
import zalraro.com.data.repository.StatusRepository
import zalraro.com.ui.adapter.MediaAdapter
import zalraro.com.ui.adapter.MessageDetailAdapter
import zalraro.com.ui.fragment.SavedStatusFragment
import zalraro.com.ui.fragment.SettingFragment

/**
 * The launcher: applies the stored language, then shows the four parts of the app over one content area.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The language is applied before the layout is inflated, as SettingFragment.setLocale does.
        SharedPrefStorage(this).getString(AppConstant.appLanguage)?.let { lang ->
            val conf = resources.configuration
            // The stored value is used directly as the locale's language code, for example "tr".
            conf.locale = Locale(lang)
            resources.updateConfiguration(conf, resources.displayMetrics)
        }
        setContentView(R.layout.activity_splash)

        val dbHelper = DbHelper(this)
        findViewById<Button>(R.id.btn_messages).setOnClickListener {
            // Messages are read again on every tap, so returning to this part shows rows deleted
            // meanwhile, such as after the settings part empties the table.
            showList(LinearLayoutManager(this), MessageDetailAdapter(this, dbHelper.getAllMessages(), dbHelper))
        }
        findViewById<Button>(R.id.btn_media).setOnClickListener {
            // Each saved status becomes a media tile: statusType "video" maps to type "Video", and
            // anything else maps to "Photo".
            val mediaList = StatusRepository().localSavedStatusList.map {
                MediaModel(if (it.statusType == "video") "Video" else "Photo", it.path)
            }
            // The media tiles are laid out three per row.
            showList(GridLayoutManager(this, 3), MediaAdapter(this, mediaList))
        }
        findViewById<Button>(R.id.btn_saved_status).setOnClickListener { showFragment(SavedStatusFragment()) }
        findViewById<Button>(R.id.btn_settings).setOnClickListener { showFragment(SettingFragment.newInstance()) }
        // The simulated click makes the app open on the message list.
        findViewById<Button>(R.id.btn_messages).performClick()
    }

    private fun showList(layoutManager: RecyclerView.LayoutManager, adapter: RecyclerView.Adapter<*>) {
        // Uses commitNow so that the fragment is gone before the list appears, and
        // findFragmentById returns null straight after.
        supportFragmentManager.findFragmentById(R.id.content)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
        val rcMain = findViewById<RecyclerView>(R.id.rc_main)
        rcMain.layoutManager = layoutManager
        rcMain.adapter = adapter
        rcMain.visibility = View.VISIBLE
    }

    private fun showFragment(fragment: Fragment) {
        // replace drops whichever fragment held the content area. commitNow attaches the new
        // fragment before the click handler returns.
        findViewById<RecyclerView>(R.id.rc_main).visibility = View.GONE
        supportFragmentManager.beginTransaction().replace(R.id.content, fragment).commitNow()
    }
}
