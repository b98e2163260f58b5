/*
 * Shows the locally saved statuses in a list that is reloaded each time the fragment resumes, once
 * write access to external storage is granted; below Android M the list loads without asking.
 * onViewCreated creates the repository and an adapter bound to statusList. listUpdate fills a
 * private buffer on a background thread and copies it into statusList on the main thread,
 * switching to the empty message when nothing was found. The permission result either starts a
 * load or records the refusal, so later resumes stop asking.
 */
package zalraro.com.ui.fragment

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import zalraro.com.R
import zalraro.com.common.util.WrapContentLinearLayoutManager
import zalraro.com.data.model.ModelStatus
import zalraro.com.data.repository.StatusRepository
import zalraro.com.presentation.BaseFragment
import zalraro.com.ui.adapter.AdapterStatus

class SavedStatusFragment: BaseFragment(){

    private val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100
    private var permissionDenied = false

    private lateinit var repoStatus: StatusRepository
    /**
     * The adapter holds this same list, so it must be changed in place and never reassigned, or
     * the adapter would stop seeing updates.
     */
    private var statusList: MutableList<ModelStatus> = ArrayList()
    lateinit var adapter: AdapterStatus

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        repoStatus = StatusRepository()
        adapter = AdapterStatus(activity!!, statusList)
        view.findViewById<RecyclerView>(R.id.rc_status).layoutManager = WrapContentLinearLayoutManager(activity!!)
        view.findViewById<RecyclerView>(R.id.rc_status).adapter = adapter
        view.findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            activity!!.finish()
        }
    }
    /**
     * Runs onpre and onpost on the main thread and doBack on a worker thread, in that order, so
     * only doBack may do slow work.
     */
    class doAsync(val onpre : () -> Unit,
                  val doBack : () -> Unit,
                  val  onpost : () -> Unit) : AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {
            onpre()
            super.onPreExecute()
        }
        override fun doInBackground(vararg params: Void?): Void? {
            doBack()
            return null
        }

        override fun onPostExecute(result: Void?) {
            onpost()
            super.onPostExecute(result)
        }

    }

    // Loads the locally saved statuses in the background and refreshes the list
    private fun listUpdate() {
        // Each call gets its own buffer, so the worker thread never touches statusList, which the
        // adapter reads on the main thread.
        val tempList = ArrayList<ModelStatus>()

        doAsync(onpre = {
            tempList.clear()
        }, doBack = {
            if (this::repoStatus.isInitialized) {
                // If onViewCreated has not run yet, the buffer stays empty and the empty message
                // is shown.
                tempList.addAll(repoStatus.localSavedStatusList)
            }
        }, onpost = {
            try {
                // The list is replaced only here, so overlapping loads don't show a status twice.
                statusList.clear()
                // For example, zero saved statuses show the empty message and hide the list, while
                // three statuses show the list with three rows.
                if (tempList.size == 0)
                    emptyLayout(true)
                else {
                    emptyLayout(false)
                    statusList.addAll(tempList)
                }
                // The whole contents were replaced, so the adapter is told to redraw every row.
                adapter.notifyDataSetChanged()


            }catch (ex: Exception){

            }
        }).execute()
    }
    override fun onResume() {
        super.onResume()

        // Before Android M this permission is granted at install time, so the list loads without a
        // runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listUpdate()
        } else {
            if (checkPermission()) {

                listUpdate()

            } else if (!permissionDenied) {
                // Asks only while no refusal has been recorded, so a declined prompt is not shown
                // again on every later resume.
                requestPermission()
            }
        }

    }

    /**
     * Passing true shows the empty message and hides the list, and false does the reverse. Nothing
     * changes if either view is missing from the layout.
     */
    private fun emptyLayout(status:Boolean){
        if (view!!.findViewById<LinearLayout>(R.id.linear_empty_message) != null &&
            view!!.findViewById<RecyclerView>(R.id.rc_status) != null) {
            if (status) {
                view!!.findViewById<LinearLayout>(R.id.linear_empty_message).visibility = View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.rc_status).visibility = View.GONE
            } else {
                view!!.findViewById<LinearLayout>(R.id.linear_empty_message).visibility = View.GONE
                view!!.findViewById<RecyclerView>(R.id.rc_status).visibility = View.VISIBLE
            }
        }
    }

    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(activity!!,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE -> {

                // An empty result means the request was cancelled, and then nothing happens.
                if (grantResults.size > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        listUpdate()
                    } else {
                        permissionDenied = true
                        // No rationale after a refusal means the user chose not to be asked again,
                        // so both the list and the empty message are hidden.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            permissioIsDenidedUIShow()
                        }
                    }
                }
            }
        }
    }
    private fun permissioIsDenidedUIShow(){
        view!!.findViewById<RecyclerView>(R.id.rc_status).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.linear_empty_message).visibility = View.GONE
    }

    /**
     * Builds a dialog with only a positive button, labelled with R.string.tamam, that calls
     * okListener.
     */
    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(activity!!)
            .setMessage(message)
            .setPositiveButton(activity!!.resources.getText(R.string.tamam), okListener)
            .create()
            .show()
    }

    override fun getLayoutId() = R.layout.fragment_saved_status
}
