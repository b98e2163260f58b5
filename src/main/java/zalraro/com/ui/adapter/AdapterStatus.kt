/*
 * Feeds a RecyclerView with a mixed list of status entries and referral-ad entries.
 * getItemViewType turns each item's statusType into a code from 0 to 3, and onCreateViewHolder
 * uses that code to choose between the ad row layout and the status row layout. onBindViewHolder
 * reads the same code back from the holder. For status rows it fills in the thumbnail, the
 * relative age from getDiffBetweenDates and the download mark, and a click opens
 * MediaDetailActivity with the item. For ad rows it shows the app name and logo, and a click opens
 * the store page through openGooglePlay.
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date
import zalraro.com.R
import zalraro.com.data.model.ModelStatus
import zalraro.com.ui.activity.MediaDetailActivity

class AdapterStatus(
  private var context: Context,
  private var items: List<ModelStatus>
) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {


  private val typePhoto = "photo"
  private val typeVideo = "video"
  private val typeRefere = "TYPE_REFERE_ADS"

  /**
   * For example, "video" maps to 1, and any string not listed here, including null, maps to 3.
   */
  override fun getItemViewType(position: Int): Int {
    return when (items[position].statusType) {
      typePhoto -> 0
      typeVideo -> 1
      typeRefere -> 2
      else -> 3
    }
  }


  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val itemView: View
    // Only code 2 gets the ad layout, so codes 0, 1 and 3 all share item_status and
    // StatusViewHolder.
    return if (viewType == 2) {
      itemView =
        LayoutInflater.from(parent.context).inflate(R.layout.item_refere_ads, parent, false)
      RefereAdsViewHolder(itemView)
    } else {
      itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_status, parent, false)
      StatusViewHolder(itemView)
    }
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
    val item = items[position]
    // The holder's itemViewType is the code that onCreateViewHolder received, so each cast below
    // matches the holder class created for that code. Code 3 has no branch and is not bound.
    when (holder1.itemViewType) {
      0, 1 -> {
        val holder = holder1 as StatusViewHolder

        Glide.with(context).load(item.path).into(holder.itemStatusImage)
        holder.itemStatusDate.text = getDiffBetweenDates(context, item.date)

        // Comparing with true treats a null isDownload as not downloaded. Both branches set the
        // visibility, so a recycled row never keeps the mark of its previous item.
        if (item.isDownload == true) {
          holder.itemStatusImgStatus.setImageDrawable(
            ContextCompat.getDrawable(
              context,
              R.drawable.ic_success
            )
          )
          holder.itemStatusImgStatus.visibility = View.VISIBLE
        } else {
          holder.itemStatusImgStatus.visibility = View.GONE
        }
        holder.rootView.setOnClickListener() {

          // Any status that is not "video" is sent as "photo", and the whole item travels in the
          // "data" extra.
          if (item.statusType == "video") {
            val intent = Intent(context, MediaDetailActivity::class.java)
            intent.putExtra("modelType", "video")
            intent.putExtra("data", item)
            context.startActivity(intent)


          } else {

            val intent = Intent(context, MediaDetailActivity::class.java)
            intent.putExtra("modelType", "photo")
            intent.putExtra("data", item)
            context.startActivity(intent)


          }
        }
      }
      2 -> {
        val holder = holder1 as RefereAdsViewHolder
        holder.appAdsDesc.text = item.refereAppName
        Glide.with(context).load(item.refereAppLogo).into(holder.imgAppLogo)
        holder.rootView.setOnClickListener() {

          openGooglePlay(context, item.refereAppPackage)
        }
      }
    }
  }

  // Opens the app's Play Store page, falling back to the web page when no store app is installed.
  private fun openGooglePlay(
    context: Context?,
    appPackageName: String?
  ) {
    // The adapter's context must be an Activity, or the cast throws ClassCastException before
    // either Intent is sent.
    try {
      (context as Activity).startActivity(
        Intent(
          Intent.ACTION_VIEW,
          Uri.parse("market://details?id=$appPackageName")
        )
      )
    } catch (anfe: ActivityNotFoundException) {

      (context as Activity).startActivity(
        Intent(
          Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
        )
      )
    }
  }

  class StatusViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var itemStatusImage: CircleImageView = view.findViewById(R.id.item_status_image)
    var itemStatusImgType: ImageView = view.findViewById(R.id.item_status_img_type)
    var itemStatusDate: TextView = view.findViewById(R.id.item_status_tv_date)
    var itemStatusImgStatus: ImageView = view.findViewById(R.id.item_status_img_status)
    var rootView: ConstraintLayout = view.findViewById(R.id.root_view)
  }

  /**
   * Returns only the largest nonzero unit of the time elapsed since statusDate. For a difference
   * of 90,061,000 ms (1 day, 1 h, 1 min, 1 s) the result is "1 " plus the days_ago string. A
   * difference under one second returns an empty string. A future statusDate makes every unit zero
   * or negative, so a negative count such as "-2" is shown.
   */
  private fun getDiffBetweenDates(
    context: Context,
    statusDate: Long
  ): String {
    val diffInMs: Long = Date().time - statusDate

    // This value is an Int, but multiplying it by 60L makes every larger unit a Long.
    val longSecondInMillisecond = 1000
    val longMinuteInMillisecond: Long = longSecondInMillisecond * 60L
    val longHourInMillisecond: Long = longMinuteInMillisecond * 60L
    val longDayInMillisecond: Long = longHourInMillisecond * 24L

    val diffInDays = diffInMs / longDayInMillisecond
    // Each smaller unit is taken from the remainder left after the larger units, so the four
    // values together add back up to the whole difference.
    val diffInHours = diffInMs % longDayInMillisecond / longHourInMillisecond
    val diffInMinutes = diffInMs % longDayInMillisecond % longHourInMillisecond / longMinuteInMillisecond
    val diffInSeconds = (diffInMs % longDayInMillisecond % longHourInMillisecond %longMinuteInMillisecond) / longSecondInMillisecond

    val days = diffInDays.toString()
    val hours = diffInHours.toString()
    val minutes = diffInMinutes.toString()
    val seconds = diffInSeconds.toString()

    // Comparing the string forms with "0" is the same as testing each count for zero, and the
    // first nonzero count in day, hour, minute, second order wins.
    return when {
      !days.equals("0", ignoreCase = true) -> days + " " + context.resources.getString(
          R.string.days_ago
      )
      !hours.equals("0", ignoreCase = true) -> hours + " " + context.resources.getString(
          R.string.hour_ago
      )
      !minutes.equals("0", ignoreCase = true) -> minutes + " " + context.resources.getString(
          R.string.minute_ago
      )
      !seconds.equals("0", ignoreCase = true) -> seconds + " " + context.resources.getString(
          R.string.second_ago
      )
      else -> ""
    }
  }

  class RefereAdsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var imgAppLogo: ImageView = itemView.findViewById(R.id.img_app_logoasd)
    var appAdsDesc: TextView = itemView.findViewById(R.id.app_ads_desc)
    var rootView: LinearLayout = itemView.findViewById(R.id.rootView)
  }

}
