/*
 * Runs the library's view helpers under Robolectric and feeds each one simulated input. That input
 * is a recording canvas, dispatched window insets or synthetic motion events. Most tests advance
 * the main looper with shadowOf(...).idle or idleFor before asserting, so layout passes,
 * animations and posted callbacks have run. The image-cache test instead works on files under the
 * application's cache directory. In that test, the order of calls on MediaModel matters.
 */
package com.alletia.sbaseobjects

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.alletia.sbaseobjects.listeners.SwipeGestureListener
import com.alletia.sbaseobjects.listeners.SwipeGestureListener.Direction
import com.alletia.sbaseobjects.objects.FastLayoutManager
import com.alletia.sbaseobjects.objects.NotificationDrawable
import com.alletia.sbaseobjects.objects.SKeyboardActivity
import com.alletia.sbaseobjects.objects.SwipeDetector
import com.alletia.sbaseobjects.tools.pickerImatges.MediaModel
import com.alletia.sbaseobjects.tools.pickerImatges.clearImageToolsCache
import com.alletia.sbaseobjects.tools.pickerImatges.imageToolsCacheFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Records every keyboard callback in arrival order, so a test can check both the generic and the
 * specific callback and their sequence.
 */
class KeyboardActivity : SKeyboardActivity() {
    val calls = mutableListOf<String>()
    override fun onKeyboardChanged(visible: Boolean) { calls += "changed $visible" }
    override fun onKeyboardOpen() { calls += "open" }
    override fun onKeyboardClosed() { calls += "closed" }
}

@RunWith(RobolectricTestRunner::class)
class SBaseObjectsTest {

    /**
     * A getter, so each use reads the application at call time rather than when the test object is
     * built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun notificationDrawableDrawsTheCountInABadge() {
        val badge = NotificationDrawable(app, R.color.color_ko).apply { setBounds(0, 0, 96, 96) }
        // Overrides drawCircle and drawText to record each circle's paint colour and each text
        // string in call order. All other drawing is ignored.
        fun drawn(count: Int) = mutableListOf<Any>().also { calls ->
            badge.setCount(count)
            badge.draw(object : Canvas() {
                override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { calls += paint.color }
                override fun drawText(text: String, x: Float, y: Float, paint: Paint) { calls += text }
            })
        }
        val red = app.getColor(R.color.color_ko)
        // A count of 7 draws two circles in color_ko, then the digit. A count of 120 is shown
        // capped as "99+". A count of 0 draws nothing at all.
        assertEquals(listOf(red, red, "7"), drawn(7))
        assertEquals(listOf(red, red, "99+"), drawn(120))
        assertEquals(emptyList<Any>(), drawn(0))
    }

    @Test
    fun fastLayoutManagerSmoothScrollsToThePosition() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = FastLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 100
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TextView(activity).apply { height = 50 }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        activity.setContentView(list)
        shadowOf(Looper.getMainLooper()).idle()
        // Row 80 is not laid out before the scroll, which shows that the scroll is what brings it
        // in.
        assertNull(list.layoutManager!!.findViewByPosition(80))
        list.smoothScrollToPosition(80)
        // Advancing the clock by two seconds lets the smooth-scroll animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val row = list.layoutManager!!.findViewByPosition(80)!!
        // The row must lie wholly inside the list's visible height.
        assertTrue(row.top >= 0 && row.bottom <= list.height)
    }

    @Test
    fun keyboardActivityHearsTheKeyboardOpenAndClose() {
        val activity = Robolectric.buildActivity(KeyboardActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Drops any callbacks recorded during start-up, so only the two dispatches below count.
        activity.calls.clear()
        val decor = activity.window.decorView
        // A keyboard half the window high reads as open, and a height of 0 reads as closed.
        for (bottom in listOf(decor.height / 2, 0)) {
            ViewCompat.dispatchApplyWindowInsets(decor, WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, bottom)).build())
        }
        // Each change yields the generic callback first, then the specific one.
        assertEquals(listOf("changed true", "open", "changed false", "closed"), activity.calls)
    }

    @Test
    fun swipeDetectorTellsTheFlingDirection() {
        val view = View(app)
        val swipes = mutableListOf<Direction>()
        SwipeDetector(view, object : SwipeGestureListener() {
            override fun onSwipe(direction: Direction) { swipes += direction }
        })
        // Sends down, move, move, up, spaced 10 ms apart, stepping a third of the way each time
        // from (150,150). For example, dx = 300 gives x values of 150, 250, 350 and 450 over 30
        // ms.
        fun fling(dx: Float, dy: Float) {
            val start = SystemClock.uptimeMillis()
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
                .forEachIndexed { i, action ->
                    view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10L, action, 150 + dx * i / 3, 150 + dy * i / 3, 0))
                }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        fling(300f, 0f)
        fling(0f, -300f)
        fling(30f, 0f) // too short to be a swipe
        // A negative dy reads as UP, because screen y grows downward. The 30-pixel fling adds
        // nothing to the list.
        assertEquals(listOf(Direction.RIGHT, Direction.UP), swipes)
    }

    @Test
    fun imageCacheKeepsFilesByUrlMd5() {
        val url = "https://example.org/16.png"
        val file = url.imageToolsCacheFile(app)!!
        // The file sits in an imageTools folder under cacheDir and is named by a hash of the URL.
        assertEquals(File(File(app.cacheDir, "imageTools"), "0289497fe057f47a2e641fda6fab3354"), file)
        // Passing a cache file's absolute path maps back to that same file.
        assertEquals(file, file.absolutePath.imageToolsCacheFile(app))

        val media = MediaModel(url, true)
        assertEquals(url, media.getActualUrl())
        // The hasCache check switches getActualUrl to the cache path, even though no file has been
        // written yet.
        assertFalse(media.hasCache(app))
        assertEquals(file.absolutePath, media.getActualUrl())
        file.writeText("image")
        assertTrue(media.hasCache(app))

        val other = "https://example.org/b.png".imageToolsCacheFile(app)!!.apply { writeText("other") }
        // Files whose paths are in the keep list survive, and every other cached file is deleted.
        clearImageToolsCache(app, listOf(file.absolutePath))
        assertTrue(file.exists())
        assertFalse(other.exists())
        // With no keep list, every cached file is removed.
        clearImageToolsCache(app)
        assertFalse(file.exists())
    }
}
