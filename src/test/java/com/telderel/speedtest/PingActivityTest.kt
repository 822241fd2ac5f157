/*
 * Checks that the Ping screen fills every site's field once its window gains focus, and that
 * PingNet gives a time for a host that answers and an empty string for one that does not resolve.
 */
package com.telderel.speedtest

import android.widget.TextView
import com.telderel.speedtest.ping.PingNet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PingActivityTest {
    @Test
    fun pingRowRunsTheWholeChainWhenTheWindowGainsFocus() {
        val intent = openFromTab(R.id.tab_tool, R.id.ping_test)
        assertEquals(PingActivity::class.java.name, intent.component!!.className)
        // windowFocusChanged(true) starts the pings, so without it the fields would stay empty.
        val activity = Robolectric.buildActivity(PingActivity::class.java, intent).setup().windowFocusChanged(true).get()
        val values = listOf(
            R.id.EpicGames_ping, R.id.PlayStation_ping, R.id.Steam_ping, R.id.mc163_ping,
            R.id.douyin_ping, R.id.youku_ping, R.id.aiqiyi_ping,
            R.id.sj_wx_ping, R.id.sj_qq_ping, R.id.sj_xlwb_ping,
            R.id.qhb_wx_ping, R.id.qhb_zfb_ping, R.id.qhb_qq_ping, R.id.qhb_jrtt_ping,
            R.id.qcp_12306_ping, R.id.qcp_qne_ping, R.id.qcp_xiecheng_ping, R.id.qcp_zhixing_ping, R.id.qcp_feizhu_ping
        ).map { activity.findViewById<TextView>(it) }
        // Polls for up to two minutes, until every field has some text.
        idleUntil { values.all { it.text.isNotEmpty() } }
        // Each field must hold a whole number of milliseconds or the timeout text.
        values.forEach { assertTrue(it.text.toString(), it.text.matches(Regex("\\d+|超时"))) }
    }

    @Test
    fun pingNetGivesTheTimeOrNothing() {
        // localhost answers, so the result is a number, with or without decimals.
        assertTrue(PingNet().ping("localhost").matches(Regex("\\d+(\\.\\d+)?")))
        // A name under .invalid never resolves, so the result is "".
        assertEquals("", PingNet().ping("no-such-host.invalid"))
    }
}
