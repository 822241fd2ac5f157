/*
 * Checks that each row of the About tab starts the right screen, that the screen shows its text
 * and that its close icon finishes it.
 */
package com.telderel.speedtest

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest {
    @Test
    fun eachRowOpensItsTextAndBackCloses() {
        // Each triple gives the row to click, the activity it must start and a phrase that must
        // appear in that activity's text.
        for ((row, screen, words) in listOf(
            Triple(R.id.fwxy, YhxyActivity::class.java, "权利声明"),
            Triple(R.id.yssm, YszcActivity::class.java, "测速结果"))) {
            val intent = openFromTab(R.id.tab_about, row)
            assertEquals(screen.name, intent.component!!.className)
            // The activity is built from the intent the row actually started, so it receives the
            // same extras.
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            val text = activity.findViewById<TextView>(R.id.text).text.toString()
            assertTrue(text, text.contains(words))
            activity.findViewById<View>(R.id.iv_finish_preview).performClick()
            assertTrue(activity.isFinishing)
        }
    }
}
