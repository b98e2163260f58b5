/*
 * Lists chat messages in one layout, each with its text and an HH:mm time, and opens a dialog on
 * long press to copy, share or delete that message. The adapter mutates the caller's MutableList
 * in place: addItem appends, addList replaces the contents, and delete removes an entry after
 * DbHelper drops it from storage. Each change is followed by notifyDataSetChanged, which rebinds
 * every row.
 */
package zalraro.com.ui.adapter

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import zalraro.com.R
import zalraro.com.data.database.DbHelper
import zalraro.com.data.model.ModelChatMessage
import java.util.Date

class MessageDetailAdapter(val context: Context, var items: MutableList<ModelChatMessage>, var dbHelper: DbHelper
) : RecyclerView.Adapter<MessageDetailAdapter.MessageDetailTextViewholder>(){

    /**
     * The new message goes to the end of the list, and every row is then rebound.
     */
    fun addItem(item: ModelChatMessage){
        items.add(item)
        notifyDataSetChanged()
    }

    /**
     * Clears and refills the same list instance instead of replacing it, so any other reference to
     * this list sees the new contents too.
     */
    fun addList(it: List<ModelChatMessage>){
        items.clear()
        items.addAll(it)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageDetailTextViewholder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_user_item, parent, false)
        return MessageDetailTextViewholder(view)
    }

    override fun onBindViewHolder(holder: MessageDetailTextViewholder, position: Int) {
        holder.tv_message_text.setText(items.get(position).message)


        try {
            // time is read as milliseconds since the epoch and shown in 24-hour local time, so a
            // message sent at 2:05 pm shows 14:05. If formatting throws, the trace is printed and
            // the time view keeps its previous text.
            val dateSimpleFormat = DateFormat.format("HH:mm", Date(items.get(position).time))

            val strDate = dateSimpleFormat.toString()
            holder.timeTV.setText(strDate)
        }catch (e: Exception){
            e.printStackTrace()
        }

        // Returning true consumes the long press, so no ordinary click follows. The message, id
        // and position passed on are the ones from this bind.
        holder.rootView.setOnLongClickListener{
            dialogLongClik(items.get(position).message, items.get(position).id, position)
            true
        }
    }

    /**
     * Uzun tıklandığında açılacak dialog
     */
    private fun dialogLongClik(message: String, messageId: Int, position: Int) {
        // A new dialog is built on every long press and can be cancelled with back. Its window is
        // made transparent so only the layout's own background shows.
        val dialog = Dialog(context, R.style.AppCompatAlertDialogStyle)
        dialog.setContentView(R.layout.dialog_share_and_copy)
        dialog.setCancelable(true)

        val window: Window = dialog.window!!
        window.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )

        val linearCopy: LinearLayout
        val linearShare: LinearLayout
        val linearDelete: LinearLayout
        linearCopy = dialog.findViewById(R.id.linearCopy)
        linearShare = dialog.findViewById(R.id.linearShare)
        linearDelete = dialog.findViewById(R.id.linearDelete)

        linearCopy.setOnClickListener(View.OnClickListener {
            context.copyToClipboard(message)
            dialog.dismiss()
            Toast.makeText(
                context,
                context.getResources().getText(R.string.dialog_detail_kopyala_basarili),
                Toast.LENGTH_LONG
            ).show()
        })

        linearShare.setOnClickListener(View.OnClickListener {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/*"
            sharingIntent.putExtra(Intent.EXTRA_TEXT, message)
            context.startActivity(
                Intent.createChooser(
                    sharingIntent,
                    context.getResources().getString(R.string.paylas)
                )
            )
            dialog.dismiss()
        })

        // Deletes from the database by message id first, then removes the row at the position
        // captured when the item was bound.
        linearDelete.setOnClickListener(View.OnClickListener {
            dbHelper.deleteMessage(messageId)
            dialog.dismiss()
            items.removeAt(position)
            notifyDataSetChanged()
        })

        // The layout params are set before show, so the dialog appears centred and only as large
        // as its content.
        val wlp: WindowManager.LayoutParams = window.attributes
        wlp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = wlp

        dialog.show()
    }

    /**
     * This extension is declared inside the adapter, so only the adapter's own code can call it.
     * Setting the primary clip replaces whatever was on the clipboard with a plain-text clip.
     */
    fun Context.copyToClipboard(text: CharSequence) {
        val clipboard =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("label", text)
        clipboard.setPrimaryClip(clip)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Holds the message and time views plus the root view that receives long presses, all found
     * once per holder.
     */
    class MessageDetailTextViewholder(view: View) : RecyclerView.ViewHolder(view){
        var tv_message_text: TextView
        var timeTV: TextView
        var rootView: ConstraintLayout

        init {
            tv_message_text = view.findViewById(R.id.textview_message)
            timeTV = view.findViewById(R.id.textview_time)
            rootView = view.findViewById(R.id.rootView)
        }
    }
}
