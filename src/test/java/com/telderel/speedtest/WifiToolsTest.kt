/*
 * Tests the two Wi-Fi tools against a faked Wi-Fi connection. joinWifi sets a quoted SSID, an RSSI
 * and a loopback address, so the subnet scan probes only 127.0.0.x on this machine. The scan test
 * reads the rows it lists and the count text; the other tests cover the toasts when off Wi-Fi and
 * the signal screen.
 */
package com.telderel.speedtest

import android.content.Context
import android.net.wifi.WifiManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class WifiToolsTest {
    /** Joins a Wi-Fi whose address is on loopback, so the scan touches this machine alone. */
    private fun joinWifi() {
        setWifiConnected(true)
        val info = ShadowWifiInfo.newInstance()
        // The SSID is quoted the way Android reports it, so the screens must strip the quotes.
        shadowOf(info).setSSID("\"HomeNet\"")
        shadowOf(info).setRssi(-58)
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.7"))
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setConnectionInfo(info)
    }

    private fun text(view: TextView) = view.text.toString()

    @Test
    fun cwjcListsEveryAnsweringAddressOfTheSubnet() {
        joinWifi()
        val intent = openFromTab(R.id.tab_tool, R.id.cwjc)
        val activity = Robolectric.buildActivity(CwjcActivity::class.java, intent).setup().get()
        assertEquals("HomeNet", text(activity.findViewById(R.id.wifi_name)))
        val button = activity.findViewById<Button>(R.id.btn_start)
        button.performClick()
        assertEquals("检测中", text(button))
        // The button is disabled while the scan runs and enabled again once it finishes.
        idleUntil { button.isEnabled }
        val list = activity.findViewById<LinearLayout>(R.id.item_ayout)
        // Maps each row's address to its name. If two rows shared an address, one would be lost.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
            .associate { text(it.findViewById(R.id.item_ip)) to text(it.findViewById(R.id.item_name)) }
        assertEquals("localhost", rows["127.0.0.1"])
        // This address answers but has no name of its own, so the row falls back to 未知设备.
        assertEquals("未知设备", rows["127.0.0.200"])
        assertTrue(rows.keys.all { it.startsWith("127.0.0.") })
        // The count text must match the number of rows in the list.
        assertEquals("共有${list.childCount}台设备连接此Wi-Fi", text(activity.findViewById(R.id.wifi_count)))
        assertEquals("再次检测", text(button))
    }

    @Test
    fun cwjcOffWifiToastsAndDoesNotScan() {
        setWifiConnected(false)
        val activity = Robolectric.buildActivity(CwjcActivity::class.java).setup().get()
        assertEquals("请连接wifi后开启测试", ShadowToast.getTextOfLatestToast())
        activity.findViewById<Button>(R.id.btn_start).performClick()
        // One toast comes from onCreate and one from the click, and the button keeps its starting
        // text.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("开始检测", text(activity.findViewById(R.id.btn_start)))
        assertEquals(0, activity.findViewById<LinearLayout>(R.id.item_ayout).childCount)
    }

    @Test
    fun wifiRssiShowsNameAndSignal() {
        joinWifi()
        val intent = openFromTab(R.id.tab_tool, R.id.wifi_rssi)
        val activity = Robolectric.buildActivity(WifiRssiActivity::class.java, intent).setup().get()
        assertEquals("HomeNet", text(activity.findViewById(R.id.wifi_name)))
        // The RSSI set in joinWifi appears with the dBm unit.
        assertEquals("-58 dBm", text(activity.findViewById(R.id.wifi_rssi)))
        // The toolbar's up arrow finishes the screen.
        clickToolbarBack(activity)
        assertTrue(activity.isFinishing)
    }
}
