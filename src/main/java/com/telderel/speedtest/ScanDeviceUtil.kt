package com.telderel.speedtest

import android.content.Context
import android.net.wifi.WifiManager
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Probes every address 1–254 of the phone's own /24 on the Wi-Fi, as WifiManager reports it, and
 * reports each one that answers. Callbacks come from worker threads, one at a time, so a caller may
 * count in onFound without a lock of its own.
 */
class ScanDeviceUtil(private val context: Context, private val callback: ScanCallback) {

    interface ScanCallback {
        fun onFound(ip: String, name: String?)
        fun onFinish()
    }

    fun scan() {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The address comes as an int with the first byte lowest.
        val ip = wifi.connectionInfo.ipAddress
        val prefix = "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}."
        val pool = Executors.newFixedThreadPool(16)
        for (i in 1..254) {
            pool.execute {
                try {
                    val address = InetAddress.getByName(prefix + i)
                    if (address.isReachable(500)) {
                        val name = address.hostName
                        synchronized(callback) {
                            callback.onFound(address.hostAddress, if (name == address.hostAddress) null else name)
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        pool.shutdown()
        Thread {
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS)
            callback.onFinish()
        }.start()
    }
}
