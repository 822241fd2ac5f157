/*
 * Checks the History tab's list: a header row, then saved results newest first, and a fresh read
 * each time the tab is shown again.
 */
package com.telderel.speedtest

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telderel.speedtest.dao.Dao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {
    @Test
    fun showsHeaderAndSavedResultsNewestFirstAndRereadsWhenShownAgain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dao = Dao.getInstance(activity)
        // The records are saved after MainActivity is set up, so they can only appear if the list
        // reads them when the tab is shown.
        dao.insertData("12", "30.50", "10.25")
        dao.insertData("15", "40.00", "20.00")
        val list = activity.findViewById<RecyclerView>(R.id.listview)
        fun row(position: Int): List<String> {
            val item = list.findViewHolderForAdapterPosition(position)!!.itemView
            return listOf(R.id.date, R.id.ping, R.id.download, R.id.upload)
                .map { item.findViewById<TextView>(it).text.toString() }
        }
        // A click only queues the fragment transaction. Idling the main looper runs it before the
        // test checks anything.
        fun showTab(id: Int) {
            activity.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        showTab(R.id.tab_history)
        // Three items: the header plus the two records.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("时间", "延迟(ms)", "下载(Mbps)", "上传(Mbps)"), row(0))
        assertEquals(listOf("15", "40.00", "20.00"), row(1).drop(1))
        assertEquals(listOf("12", "30.50", "10.25"), row(2).drop(1))
        // In the list, a newline takes the place of the space between the date and the time.
        assertTrue(row(1)[0], row(1)[0].matches(Regex("\\d{4}-\\d{2}-\\d{2}\n\\d{2}:\\d{2}:\\d{2}")))

        showTab(R.id.tab_test)
        // The record is saved while History is hidden. Showing the tab again must make it appear
        // first.
        dao.insertData("9", "55.00", "25.00")
        showTab(R.id.tab_history)
        // Four items: the header plus three records.
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(listOf("9", "55.00", "25.00"), row(1).drop(1))
    }
}
