/*
 * One message row: its table id, its text and its time value.
 */
package zalraro.com.data.model

data class ModelChatMessage(val id: Int, val message: String, val time: Long)
