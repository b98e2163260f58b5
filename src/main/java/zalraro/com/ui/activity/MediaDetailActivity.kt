/*
 * Reads the path from the data extra, then shows either the video view, which starts playing at
 * once, or the image view loaded through Glide, and hides the other view.
 */
package zalraro.com.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import zalraro.com.R
import zalraro.com.data.model.MediaModel
import zalraro.com.data.model.ModelStatus

/**
 * Shows the photo or plays the video passed under "data": a ModelStatus for the modelType "photo"
 * and "video", a MediaModel for "media_image" and "media_video".
 */
class MediaDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_detail)

        val modelType = intent.getStringExtra("modelType")
        val data = intent.getSerializableExtra("data")
        // Any extra that is not a ModelStatus is cast to MediaModel; both types keep the path in a
        // nullable field.
        val path = if (data is ModelStatus) data.path else (data as MediaModel).path

        val imgDetail = findViewById<ImageView>(R.id.img_detail)
        val videoDetail = findViewById<VideoView>(R.id.video_detail)
        // Only the two video types play. Any other modelType, or none, falls to the image branch,
        // as "photo" and "media_image" do.
        if (modelType == "video" || modelType == "media_video") {
            imgDetail.visibility = View.GONE
            videoDetail.setVideoPath(path)
            videoDetail.start()
        } else {
            videoDetail.visibility = View.GONE
            Glide.with(this).load(path).into(imgDetail)
        }
    }
}
