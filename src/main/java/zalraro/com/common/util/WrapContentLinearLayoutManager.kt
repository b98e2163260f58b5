/*
 * A LinearLayoutManager subclass that adds no behaviour of its own.
 */
package zalraro.com.common.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context)
