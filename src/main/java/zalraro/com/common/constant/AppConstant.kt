/*
 * Key strings for the preference store, used with SharedPrefStorage, plus the saved-status folder
 * name that StatusRepository reads.
 */
package zalraro.com.common.constant

object AppConstant {
    const val wpNotificationClose = "wpNotificationClose"
    const val thisAppNotificationStatus = "thisAppNotificationStatus"
    const val appLanguage = "appLanguage"

    /**
     * Folder under the external storage root that holds the saved statuses.
     */
    const val savedStatusFolder = "SavedStatuses"
}
