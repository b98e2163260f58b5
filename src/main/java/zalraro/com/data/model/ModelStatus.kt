package zalraro.com.data.model

import java.io.Serializable

/**
 * A saved status ("photo" or "video"), or a referral row ("TYPE_REFERE_ADS") with the refere fields.
 */
data class ModelStatus(
    val path: String? = null,
    val statusType: String? = null,
    val date: Long = 0,
    val isDownload: Boolean? = null,
    val refereAppName: String? = null,
    val refereAppLogo: String? = null,
    val refereAppPackage: String? = null
) : Serializable
