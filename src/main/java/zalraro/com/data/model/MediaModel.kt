package zalraro.com.data.model

import java.io.Serializable

/**
 * A media tile: type "Photo" or "Video" with its path, or an ad tile with the refere fields.
 */
data class MediaModel(
    val type: String,
    val path: String? = null,
    val refereAppLogo: String? = null,
    val refereAppPackage: String = ""
) : Serializable
