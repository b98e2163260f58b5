/*
 * Covers the saved-status folder from the repository upward. It checks listing order and types,
 * the saved-status screen's permission flow, age labels and taps into MediaDetailActivity, and the
 * empty and denied states. It also covers the referral row, the media grid and the detail screen.
 * Files are written into the real folder with backdated modification times, so each test sets its
 * own order and ages.
 */
package zalraro.com

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import zalraro.com.common.constant.AppConstant
import zalraro.com.data.model.MediaModel
import zalraro.com.data.model.ModelStatus
import zalraro.com.data.repository.StatusRepository
import zalraro.com.ui.activity.MediaDetailActivity
import zalraro.com.ui.adapter.AdapterStatus
import zalraro.com.ui.adapter.MediaAdapter

@RunWith(RobolectricTestRunner::class)
class SavedStatusTest {

    /**
     * This is the same folder StatusRepository reads, so files saved here are exactly what the
     * screens list.
     */
    private val folder = File(Environment.getExternalStorageDirectory(), AppConstant.savedStatusFolder)
    /**
     * One minute in milliseconds. Ages are built from it; for example, 5 * 60 * minute is five
     * hours.
     */
    private val minute = 60_000L

    /** A one-pixel PNG, so that Glide has a real image to decode. */
    private val png = android.util.Base64.decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0)

    /**
     * Creates the folder if needed, writes the image bytes and backdates the file. An age of 3 *
     * minute sets lastModified three minutes before now. The file is returned so callers can read
     * its path.
     */
    private fun save(name: String, age: Long): File {
        folder.mkdirs()
        val file = File(folder, name)
        file.writeBytes(png)
        file.setLastModified(System.currentTimeMillis() - age)
        return file
    }

    /**
     * Grants storage write permission to the test application.
     */
    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun repositoryListsTheFolderNewestFirst() {
        // Before any save there are no files, so the list is empty.
        assertEquals(emptyList<ModelStatus>(), StatusRepository().localSavedStatusList)
        // The video is saved first but is older, so it must sort second.
        val video = save("b.mp4", 5 * 60 * minute)
        val photo = save("a.jpg", 3 * minute)
        val list = StatusRepository().localSavedStatusList
        assertEquals(listOf(photo.path, video.path), list.map { it.path })
        // The type follows the extension: a.jpg is a photo and b.mp4 is a video.
        assertEquals(listOf("photo", "video"), list.map { it.statusType })
        assertEquals(photo.lastModified(), list[0].date)
        assertTrue(list.all { it.isDownload == true })
    }

    @Test
    fun savedStatusesShowEachFileWithItsAgeAndOpenIt() {
        save("b.mp4", 5 * 60 * minute)
        save("a.jpg", 3 * minute)
        val screen = startScreen(R.id.btn_saved_status)
        val activity = screen.get()
        // The grant's load and the resume after the system dialog overlap; each file still shows once.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // The grant is replayed through the request code and permissions the screen itself asked
        // for.
        val request = shadowOf(activity).lastRequestedPermission
        grantStorage()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        screen.pause().resume().postResume()
        idleMain()
        val list = activity.findViewById<RecyclerView>(R.id.rc_status)
        // Two saved files must give exactly two rows.
        assertEquals(2, list.adapter!!.itemCount)
        val shown = rows(list)
        // Ages are shown relative to now and newest first: the file 3 minutes old reads "3 minutes
        // ago" and the 5-hour one reads "5 hours ago".
        assertEquals("3 minutes ago", shown[0].findViewById<TextView>(R.id.item_status_tv_date).text.toString())
        assertEquals("5 hours ago", shown[1].findViewById<TextView>(R.id.item_status_tv_date).text.toString())
        assertEquals(View.VISIBLE, shown[0].findViewById<ImageView>(R.id.item_status_img_status).visibility)
        // With rows present, the empty message stays hidden.
        assertEquals(View.GONE, activity.findViewById<LinearLayout>(R.id.linear_empty_message).visibility)

        // Row 0 is the photo and row 1 the video. Each tap opens the detail screen with the row's
        // type as modelType and its ModelStatus as data.
        for ((row, type) in listOf(0 to "photo", 1 to "video")) {
            shown[row].findViewById<View>(R.id.root_view).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(MediaDetailActivity::class.java.name, intent.component!!.className)
            assertEquals(type, intent.getStringExtra("modelType"))
            assertEquals(type, (intent.getSerializableExtra("data") as ModelStatus).statusType)
        }

        // The back button finishes the screen.
        activity.findViewById<ImageButton>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyFolderShowsTheEmptyMessageAndPermanentDenialHidesBoth() {
        grantStorage()
        // With permission granted beforehand and an empty folder, the screen must settle on the
        // empty message with the list hidden.
        val granted = startApp(R.id.btn_saved_status)
        val empty = granted.findViewById<LinearLayout>(R.id.linear_empty_message)
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, granted.findViewById<RecyclerView>(R.id.rc_status).visibility)

        // Permission is denied before the second screen starts, so its request is answered with a
        // refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val deniedScreen = startScreen(R.id.btn_saved_status)
        val denied = deniedScreen.get()
        val request = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        idleMain()
        // A refusal hides both the list and the empty message.
        assertEquals(View.GONE, denied.findViewById<RecyclerView>(R.id.rc_status).visibility)
        assertEquals(View.GONE, denied.findViewById<LinearLayout>(R.id.linear_empty_message).visibility)
        // Closing the system dialog resumes the screen; a denial is not asked again.
        deniedScreen.pause().resume().postResume()
        // assertSame shows that no newer request was recorded after resuming.
        assertSame(request, shadowOf(denied).lastRequestedPermission)
    }

    @Test
    fun referralRowShowsItsAppAndOpensItsStorePage() {
        val activity = startApp()
        // A row with statusType TYPE_REFERE_ADS carries only the referral fields.
        val adapter = AdapterStatus(activity, listOf(ModelStatus(statusType = "TYPE_REFERE_ADS",
            refereAppName = "Another app", refereAppPackage = "com.example.another")))
        // The holder is built with the view type the adapter reports for position 0, so the
        // referral layout is the one that gets bound.
        val holder = adapter.createViewHolder(FrameLayout(activity), adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        assertEquals("Another app", holder.itemView.findViewById<TextView>(R.id.app_ads_desc).text.toString())
        holder.itemView.performClick()
        // Tapping opens the market details link for the row's package.
        assertEquals("market://details?id=com.example.another", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun mediaGridMarksVideosAndOpensEachTile() {
        // Here the video is the older file, so it becomes the second tile.
        save("b.mp4", 2 * minute)
        save("a.jpg", minute)
        val activity = startApp(R.id.btn_media)
        val tiles = rows(activity.findViewById(R.id.rc_main))
        assertEquals(2, tiles.size)
        // The type badge is hidden on the photo tile and shown on the video tile.
        assertEquals(View.GONE, tiles[0].findViewById<ImageView>(R.id.img_type).visibility)
        assertEquals(View.VISIBLE, tiles[1].findViewById<ImageView>(R.id.img_type).visibility)
        // A photo tile opens the detail screen as media_image and a video tile as media_video,
        // each passing its MediaModel as data.
        for ((tile, type) in listOf(0 to "media_image", 1 to "media_video")) {
            tiles[tile].findViewById<ImageView>(R.id.img).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(type, intent.getStringExtra("modelType"))
            assertNotNull(intent.getSerializableExtra("data") as MediaModel)
        }

        // An ad tile shows the ad label, and tapping its image opens the market details link for
        // its package.
        val ads = MediaAdapter(activity, listOf(MediaModel("TYPE_REFERE_ADS", refereAppPackage = "com.example.ads")))
        val ad = ads.createViewHolder(FrameLayout(activity), 0)
        ads.bindViewHolder(ad, 0)
        assertEquals(View.VISIBLE, ad.tv_ad.visibility)
        ad.img.performClick()
        assertEquals("market://details?id=com.example.ads", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun mediaDetailShowsThePhotoOrPlaysTheVideo() {
        val path = save("a.jpg", minute).path
        // Pairs all four modelType values with the matching data class, all pointing at the same
        // image file.
        val cases = listOf(
            "photo" to ModelStatus(path, "photo"), "video" to ModelStatus(path, "video"),
            "media_image" to MediaModel("Photo", path), "media_video" to MediaModel("Video", path))
        for ((type, data) in cases) {
            val intent = Intent(RuntimeEnvironment.getApplication(), MediaDetailActivity::class.java)
                .putExtra("modelType", type).putExtra("data", data)
            val activity = Robolectric.buildActivity(MediaDetailActivity::class.java, intent).setup().get()
            val image = activity.findViewById<ImageView>(R.id.img_detail)
            val video = activity.findViewById<VideoView>(R.id.video_detail)
            // Video types must hide the image and be playing the path. Photo types must hide the
            // video and wait until Glide has set a drawable, since Glide loads asynchronously.
            if (type.endsWith("video")) {
                assertEquals(View.GONE, image.visibility)
                assertEquals(path, shadowOf(video).videoPath)
                assertTrue(video.isPlaying)
            } else {
                assertEquals(View.GONE, video.visibility)
                waitUntil { image.drawable != null }
            }
        }
    }
}
