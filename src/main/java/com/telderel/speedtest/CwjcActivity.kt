/*
 * Scans the connected Wi-Fi network for devices and lists each device it finds as a row under the
 * network's name. A tap on the start button clears old rows, resets the count and hands this
 * activity to ScanDeviceUtil as its callback. onFound then adds one row per device, and onFinish
 * writes the total and re-enables the button. The count field is shared by the two callbacks and
 * is reset only by start.
 */
package com.telderel.speedtest

import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class CwjcActivity : AppCompatActivity(), ScanDeviceUtil.ScanCallback {
    /**
     * Number of devices reported by the current scan; onFinish reads it for the summary text.
     */
    private var count = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cwjc)
        findViewById<TextView>(R.id.toolbar_title).text = "蹭网检测"
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btn_start).setOnClickListener { start() }

        // Without Wi-Fi only a toast is shown here; a scan starts only when the button is pressed.
        if (!isWifiConnect) Toast.makeText(this, "请连接wifi后开启测试", Toast.LENGTH_SHORT).show() else {
            findViewById<TextView>(R.id.wifi_name).text = getWifiName()
        }
    }

    fun start() {
        findViewById<LinearLayout>(R.id.item_ayout).removeAllViews()
        // Each scan counts its devices from zero
        count = 0
        if (!isWifiConnect) Toast.makeText(this, "请连接wifi后开启测试", Toast.LENGTH_SHORT).show() else {
            findViewById<Button>(R.id.btn_start).text = "检测中"
            // Stays disabled until onFinish, so the button can't start a second scan while one
            // runs.
            findViewById<Button>(R.id.btn_start).isEnabled = false
            findViewById<TextView>(R.id.wifi_name).text = getWifiName()
            ScanDeviceUtil(this, this).scan()
        }

    }


    fun getWifiName(): String {
        val wifi = application.getSystemService(WIFI_SERVICE) as WifiManager
        wifi.wifiState
        val info = wifi.connectionInfo
        // A null connection info gives an empty name. The SSID comes wrapped in double quotes,
        // which are stripped, so "Home" is shown as Home.
        var wifiId = if (info != null) info.ssid else ""
        wifiId = wifiId.replace("\"", "")
        return wifiId
    }

    val isWifiConnect: Boolean
        get() {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            return networkInfo!!.isConnected
        }

    override fun onFound(ip: String, name: String?) {
        // Counted on the calling thread before the row is posted to the UI thread.
        count++
        runOnUiThread {
            val layout = LayoutInflater.from(this).inflate(R.layout.layout_item, null) as LinearLayout
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this, 60f)
            )
            // A top margin of 10 raw pixels separates rows; only the 60 height is converted
            // through DensityUtil.
            lp.setMargins(0, 10, 0, 0)
            layout.layoutParams = lp
            // A null name falls back to a placeholder label.
            layout.findViewById<TextView>(R.id.item_name).text = name ?: "未知设备"
            layout.findViewById<TextView>(R.id.item_ip).text = ip
            findViewById<LinearLayout>(R.id.item_ayout).addView(layout)
        }
    }

    override fun onFinish() {
        runOnUiThread {
            findViewById<TextView>(R.id.wifi_count).text = "共有" + count + "台设备连接此Wi-Fi"
            findViewById<Button>(R.id.btn_start).text = "再次检测"
            findViewById<Button>(R.id.btn_start).isEnabled = true
        }
    }
}
