/*
 * Runs the speed test against a local stub server reached as an HTTP proxy. The test checks the
 * button states, the rates shown, the saved record and the jump to ResultActivity. It then covers
 * the restart result off Wi-Fi, a run whose ping fails, and a run whose server disappears after
 * the ping. A second test destroys the screen in the middle of a run and expects no RxJava errors.
 */
package com.telderel.speedtest

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.telderel.speedtest.dao.Dao
import com.telderel.speedtest.stubs.SpeedTestServer
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class TestFragmentTest {
    /**
     * Each test instance gets its own server on a free port, serving at 40 Mbit/s.
     */
    private val server = SpeedTestServer.start(0, 40.0)

    /**
     * Clears the proxy settings and the Rx error handler, so later tests in the same JVM neither
     * connect to a stopped server nor collect errors.
     */
    @After
    fun stopServer() {
        server.stop(0)
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        RxJavaPlugins.reset()
    }

    @Test
    fun runsPingDownloadUploadSavesAndOpensResultThenAsksOnMobile() {
        // The stub answers the speed-test paths through this proxy setting.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        // On Wi-Fi, the run starts without asking.
        setWifiConnected(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = activity.findViewById<Button>(R.id.btn_start)
        fun shown(id: Int) = activity.findViewById<TextView>(id).text.toString()

        button.performClick()
        assertEquals("测试中", button.text)
        idleUntil { button.isEnabled }
        assertEquals("开始", button.text)
        // toLong throws unless the ping shows a whole number.
        shown(R.id.ping_time).toLong()
        // The app counts 2^20 bit as one Mbit: 40 * 10^6 bit/s shows as 38.1.
        val rate = 40e6 / 1024 / 1024
        // The download must fall within 0.7–1.1 × 38.15, about 26.7 to 42.0.
        assertTrue(shown(R.id.tv_xzsl), shown(R.id.tv_xzsl).toDouble() in rate * 0.7..rate * 1.1)
        // Upload gets a wider range, up to 2.5 × 38.15 ≈ 95.4.
        assertTrue(shown(R.id.tv_upload), shown(R.id.tv_upload).toDouble() in rate * 0.7..rate * 2.5)
        val saved = Dao.getInstance(activity).queryData()
        assertEquals(1, saved.size)
        // The saved row must match the strings on screen exactly.
        assertEquals(listOf(shown(R.id.ping_time), shown(R.id.tv_xzsl), shown(R.id.tv_upload)),
            listOf("ping", "download", "upload").map { saved[0][it] })
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ResultActivity::class.java.name, started.intent.component!!.className)

        // ResultActivity's 重新测试 answers 99, which starts a new run; off Wi-Fi it asks first.
        setWifiConnected(false)
        // Result 99 from ResultActivity asks for a new run, and because Wi-Fi is now off, the
        // dialog appears first.
        shadowOf(activity).receiveResult(started.intent, 99, null)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Declining leaves the button enabled and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(button.isEnabled)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // 确定 runs without asking again; with nothing listening the ping fails and the run ends.
        System.setProperty("http.proxyPort", "1")
        button.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("测试中", button.text)
        idleUntil { button.isEnabled }
        assertEquals("开始", button.text)
        // A failed ping shows "--", and the count still being 1 shows nothing was saved.
        assertEquals("--", shown(R.id.ping_time))
        assertEquals(1, Dao.getInstance(activity).queryData().size)

        // The ping answers, then the server is gone: download and upload show 0.00, not the last run's rate.
        server.createContext("/speedtest/latency.txt") {
            System.setProperty("http.proxyPort", "1")
            it.sendResponseHeaders(200, -1)
            it.close()
        }
        System.setProperty("http.proxyPort", server.address.port.toString())
        setWifiConnected(true)
        button.performClick()
        idleUntil { button.isEnabled }
        // Both rates read 0.00 rather than the 38-ish values left from the first run.
        assertEquals(listOf("0.00", "0.00"), listOf(shown(R.id.tv_xzsl), shown(R.id.tv_upload)))
    }

    @Test
    fun leavingTheScreenMidRunDoesNotCrash() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        setWifiConnected(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<Button>(R.id.btn_start).performClick()
        controller.pause().stop().destroy()
        val errors = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { errors += it }
        // The pause gives the background work time to reach its callbacks before the looper runs
        // them.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Throwable>(), errors)
    }
}
