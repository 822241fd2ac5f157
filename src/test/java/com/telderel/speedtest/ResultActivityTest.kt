/*
 * Checks that ResultActivity shows the newest saved record, that the sentence it picks changes at
 * each download threshold, and what the restart button and the back arrow do.
 */
package com.telderel.speedtest

import android.widget.Button
import android.widget.TextView
import com.telderel.speedtest.dao.Dao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {
    /**
     * Saves a record with ping 20 and upload 8.00 and then opens the screen, so that record is the
     * newest one shown.
     */
    private fun resultFor(download: String): ResultActivity {
        Dao.getInstance(RuntimeEnvironment.getApplication()).insertData("20", download, "8.00")
        return Robolectric.buildActivity(ResultActivity::class.java).setup().get()
    }

    private fun text(activity: ResultActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsNewestRecordAndPicksSentenceAtThresholdEdges() {
        // Download values just on and just past each threshold, each paired with the phrase the
        // sentence must contain. For example, 90 gives 90%, 90.01 gives 95%, 1.01 gives 15%, and 1
        // gives the "below" wording.
        val expected = mapOf(
            "100.04" to "99%", "90" to "90%", "90.01" to "95%", "45.5" to "80%",
            "1.01" to "15%", "1" to "低于全国99%")
        for ((download, sentence) in expected) {
            val activity = resultFor(download)
            assertEquals(download, text(activity, R.id.tv_xzsl))
            // tv_ws shows one decimal followed by M: "100.04" shows as "100.0M" and "45.5" as
            // "45.5M".
            assertEquals(String.format("%.1f", download.toDouble()) + "M", text(activity, R.id.tv_ws))
            assertTrue(text(activity, R.id.tv_sm), text(activity, R.id.tv_sm).contains(sentence))
        }
        val activity = resultFor("12.345")
        // 12.345 is rounded to 12.3M in tv_ws, while ping and upload appear just as they were
        // stored.
        assertEquals(listOf("20", "12.3M", "8.00"), listOf(R.id.ping_time, R.id.tv_ws, R.id.tv_upload).map { text(activity, it) })
    }

    @Test
    fun restartAnswers99AndToolbarArrowCloses() {
        val again = resultFor("30.00")
        again.findViewById<Button>(R.id.btn_start).performClick()
        // The restart button ends the screen with result code 99.
        assertEquals(99, shadowOf(again).resultCode)
        assertTrue(again.isFinishing)

        val back = resultFor("30.00")
        clickToolbarBack(back)
        assertTrue(back.isFinishing)
    }
}
