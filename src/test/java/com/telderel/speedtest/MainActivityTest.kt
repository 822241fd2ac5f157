/*
 * Checks that MainActivity adds the four fragments in tab order and that each tab click leaves
 * exactly its own fragment visible and its own tab selected.
 */
package com.telderel.speedtest

import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun eachTabShowsItsFragmentAndHidesTheOthers() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager.fragments
        assertEquals(
            listOf(TestFragment::class, HistoryFragment::class, ToolFragment::class, AboutFragment::class),
            fragments.map { it::class })
        // After setup, only the first fragment is visible.
        assertEquals(listOf(false, true, true, true), fragments.map { it.isHidden })
        val tabs = listOf(R.id.tab_test, R.id.tab_history, R.id.tab_tool, R.id.tab_about)
        // Visits every tab once and ends back at the first, so switching from the last tab to the
        // first is covered too.
        for (shown in listOf(1, 2, 3, 0)) {
            activity.findViewById<View>(tabs[shown]).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // For each index, the fragment should be hidden exactly when it is not the one just
            // shown.
            assertEquals(fragments.indices.map { it != shown }, fragments.map { it.isHidden })
            assertEquals(tabs.indices.map { it == shown }, tabs.map { activity.findViewById<View>(it).isSelected })
        }
    }
}
