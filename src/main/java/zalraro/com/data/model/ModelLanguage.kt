/*
 * A language choice: a display name, an image resource id and a language code.
 */
package zalraro.com.data.model

data class ModelLanguage(val name: String, val image: Int, val langeage: String)
