/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package zalraro.com.presentation

interface RecyclerviewOnItemClickListener {



}
