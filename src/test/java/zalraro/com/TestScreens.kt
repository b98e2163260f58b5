/*
 * Drives the app under Robolectric: SplashActivity runs its whole lifecycle, a start button is
 * clicked and the main looper is drained. rows forces a layout so that a list has children, and
 * waitUntil alternates sleeping and idling until a condition holds.
 */
package zalraro.com

import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import zalraro.com.ui.activity.SplashActivity

/** Starts the app as Android does and taps one of the start's four buttons. */
fun startApp(button: Int = R.id.btn_messages): SplashActivity = startScreen(button).get()

/** The same start, kept as its controller so that a test can pause and resume the screen. */
fun startScreen(button: Int): ActivityController<SplashActivity> {
    val screen = Robolectric.buildActivity(SplashActivity::class.java).setup()
    screen.get().findViewById<Button>(button).performClick()
    // Runs what the click posted to the main looper before the caller inspects the screen.
    idleMain()
    return screen
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Lays a list out on a phone-sized screen and returns its rows. */
fun rows(list: RecyclerView): List<View> {
    // A RecyclerView creates no child views until it is measured and laid out.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Runs the main looper until background work (AsyncTask, Glide) has delivered its result. */
fun waitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Sleeping lets background threads finish, and idleMain then runs the results they posted.
        Thread.sleep(20)
        idleMain()
    }
}
