package com.telderel.speedtest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until done() holds, for at most 2 minutes (reverse lookups may wait on DNS). */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 120_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue(done())
}

fun setWifiConnected(connected: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
        .setConnectionStatus(if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED)
}

/** Starts MainActivity, opens the tab and clicks the row; gives the intent that the row started. */
fun openFromTab(tab: Int, row: Int): Intent {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.findViewById<View>(tab).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    main.findViewById<View>(row).performClick()
    return shadowOf(main).nextStartedActivity
}

fun clickToolbarBack(activity: Activity) {
    val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
    (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
}
