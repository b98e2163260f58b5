/*
 * Fills a RecyclerView with media items, each drawn as a video, a photo or, for any other type, a
 * referral ad for another app. onBindViewHolder uses the item's type string to pick the image
 * source, scale type and overlay views. The image's click handler sends videos and photos to
 * MediaDetailActivity with a modelType extra, and sends referral ads to the app store through
 * openGooglePlay. The adapter only reads its list.
 */
package zalraro.com.ui.adapter

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import zalraro.com.R
import zalraro.com.data.model.MediaModel
import zalraro.com.ui.activity.MediaDetailActivity

/**
 * The context is used for Glide loads and for starting activities; openGooglePlay casts it to
 * Activity, so it must be one.
 */
class MediaAdapter(private var context: Context,
                   private var items: List<MediaModel>)
    : RecyclerView.Adapter<MediaAdapter.MediaViewholder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewholder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media_, parent, false)
        return MediaViewholder(view)
    }

    override fun onBindViewHolder(holder: MediaViewholder, position: Int) {
        val item = items.get(position)

        // Holders are recycled, so each branch sets the scale type and both overlay visibilities.
        // A branch that skipped one would keep the previous row's setting.
        if(item.type.equals("Video")){
            holder.img.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(context)
                .load(item.path)
                .into(holder.img)
            holder.img_type.visibility = View.VISIBLE
            holder.tv_ad.visibility = View.GONE

        } else if(item.type.equals("Photo")) {
            holder.img.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(context)
                .load(item.path)
                .into(holder.img)
            holder.img_type.visibility = View.GONE
            holder.tv_ad.visibility = View.GONE
        }  else {
            holder.img.scaleType = ImageView.ScaleType.FIT_CENTER
            Glide.with(context)
                .load(item.refereAppLogo)
                .into(holder.img)
            holder.img_type.visibility = View.GONE
            holder.tv_ad.visibility = View.VISIBLE
        }
        // Only Video, Photo and TYPE_REFERE_ADS react to a tap; any other type is still drawn as
        // an ad but does nothing when clicked.
        holder.img.setOnClickListener {

            if(items.get(position).type.equals("Video")){
                val intent = Intent(context, MediaDetailActivity::class.java)
                intent.putExtra("modelType", "media_video")
                intent.putExtra("data", item)
                context.startActivity(intent)
            } else if(items.get(position).type.equals("Photo")){
                val intent = Intent(context, MediaDetailActivity::class.java)
                intent.putExtra("modelType", "media_image")
                intent.putExtra("data", item)
                context.startActivity(intent)
            }
            else if(items.get(position).type.equals("TYPE_REFERE_ADS")){
                openGooglePlay(context, item.refereAppPackage)
            }
        }
    }

    private fun openGooglePlay(context: Context, appPackageName: String) {
        // Tries the store app's market: URI first. If no installed activity handles it, the caught
        // exception switches to the web store page for the same package.
        try {
            (context as Activity).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (e: ActivityNotFoundException) {
            (context as Activity).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Looks up the three views once per holder, so binding does not search the layout each time.
     */
    class MediaViewholder(view: View) : RecyclerView.ViewHolder(view){
        var img_type: ImageView
        var img: ImageView
        var tv_ad: TextView

        init {
            img_type = view.findViewById(R.id.img_type)
            img = view.findViewById(R.id.img)
            tv_ad = view.findViewById(R.id.tv_ad)
        }
    }
}
