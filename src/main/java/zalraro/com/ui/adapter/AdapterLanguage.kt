/*
 * Shows the available languages as rows with a flag image and a name, and applies the tapped one
 * app-wide. Tapping a row first stores its language code under AppConstant.appLanguage in
 * SharedPrefStorage. It then calls setLocale, which swaps the locale in the context's resources
 * and relaunches SplashActivity in a fresh task so the screens are rebuilt under the new language.
 */
package zalraro.com.ui.adapter

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.Locale
import zalraro.com.R
import zalraro.com.common.constant.AppConstant
import zalraro.com.data.local.SharedPrefStorage
import zalraro.com.data.model.ModelLanguage
import zalraro.com.ui.activity.SplashActivity

class AdapterLanguage(var prefs: SharedPrefStorage,var context: Context, var items : List<ModelLanguage>) :RecyclerView.Adapter<AdapterLanguage.ViewHodler>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHodler {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        return ViewHodler(itemView)
    }

    override fun onBindViewHolder(holder: ViewHodler, position: Int) {
        val item = items[position]


        Glide.with(context).load(item.image).into(holder.img_flag)
        holder.tv_name.text = item.name
        holder.rootView.setOnClickListener(View.OnClickListener {
            // The choice is stored before the locale is changed and the task is cleared, so it is
            // already saved when SplashActivity starts.
            prefs.storeString(AppConstant.appLanguage, items[position].langeage)
            setLocale(items[position].langeage)
        })
    }


    override fun getItemCount(): Int {
        return items.size
    }


    // Applies the chosen language and restarts the app from the splash screen.
    private fun setLocale(lang: String?) {

        val myLocale = Locale(lang)
        val res: Resources = context.resources
        val dm: DisplayMetrics = res.getDisplayMetrics()
        val conf: Configuration = res.getConfiguration()
        conf.locale = myLocale
        // This changes only the resources of the adapter's context, which is why the restart below
        // is needed for the other screens to pick up the language.
        res.updateConfiguration(conf, dm)
        val refresh = Intent(context, SplashActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the activities already in the task, so
        // SplashActivity becomes the only screen and Back cannot return to a screen drawn in the
        // old language.
        refresh.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(refresh)
    }
    /**
     * Looks up the three row views once per inflated row, so binding does not repeat findViewById.
     */
    class ViewHodler(view: View) : RecyclerView.ViewHolder(view) {
        var tv_name = view.findViewById<TextView>(R.id.tv_name)
        var img_flag = view.findViewById<ImageView>(R.id.img_flag)
        var rootView = view.findViewById<RelativeLayout>(R.id.rootView)

    }

}
