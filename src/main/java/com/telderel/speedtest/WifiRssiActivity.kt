/*
 * Reads the connected Wi-Fi's SSID and RSSI once in onCreate and shows them under a toolbar whose
 * back arrow closes the screen. Without a Wi-Fi connection it shows only a toast and leaves the
 * fields as they are.
 */
package com.telderel.speedtest

import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/** Shows the connected Wi-Fi's name and its signal strength in dBm. */
class WifiRssiActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_rssi)
        findViewById<TextView>(R.id.toolbar_title).text = "信号强度"
        // The caption is shown in toolbar_title, so the toolbar's own title is blanked to keep it
        // from appearing twice.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // Checks the Wi-Fi network's state only. Any other connection still counts as not
        // connected here.
        if (!connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!.isConnected) {
            Toast.makeText(this, "请连接wifi后开启测试", Toast.LENGTH_SHORT).show()
        } else {
            val info = (application.getSystemService(WIFI_SERVICE) as WifiManager).connectionInfo
            // Android reports the SSID in quotes. Stripping them turns "HomeNet" (quotes included)
            // into HomeNet.
            findViewById<TextView>(R.id.wifi_name).text = info.ssid.replace("\"", "")
            // The RSSI is negative, and values nearer 0 mean a stronger signal, e.g. -58 dBm.
            findViewById<TextView>(R.id.wifi_rssi).text = "${info.rssi} dBm"
        }
    }
}
