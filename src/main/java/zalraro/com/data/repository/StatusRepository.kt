/*
 * Lists the plain files of the saved-status folder under external storage as downloaded
 * ModelStatus entries, newest first. The getter runs on every access, so each read sees the folder
 * as it is now.
 */
package zalraro.com.data.repository

import android.os.Environment
import java.io.File
import zalraro.com.common.constant.AppConstant
import zalraro.com.data.model.ModelStatus

class StatusRepository {

    /**
     * The files of the saved-status folder, newest first; empty when the folder is missing.
     */
    val localSavedStatusList: List<ModelStatus>
        get() {
            val folder = File(Environment.getExternalStorageDirectory(), AppConstant.savedStatusFolder)
            // listFiles gives null when the folder is missing or is not a directory, and that case
            // returns an empty list.
            val files = folder.listFiles() ?: return emptyList()
            // Subfolders are skipped. A file 3 minutes old sorts ahead of one 5 hours old, and
            // files with equal times keep their listing order.
            return files.filter { it.isFile }
                .sortedByDescending { it.lastModified() }
                .map {
                    ModelStatus(
                        path = it.path,
                        statusType = if (it.extension.equals("mp4", ignoreCase = true)) "video" else "photo",
                        date = it.lastModified(),
                        isDownload = true
                    )
                }
        }
}
