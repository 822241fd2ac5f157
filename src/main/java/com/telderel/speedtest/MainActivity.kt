/*
 * Hosts the four tab screens. onCreate adds all four fragments in a single transaction, hides
 * every one except current, and wires each tab to showTab. showTab hides the old fragment, shows
 * the new one and moves the selected state between the tabs. fragments and tabs share one order,
 * so a single index picks both the fragment and its tab.
 */
package com.telderel.speedtest

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Launcher: adds the four tab fragments once and switches them with hide/show, so each keeps its
 * view (HistoryFragment re-reads its list in onHiddenChanged).
 */
class MainActivity : AppCompatActivity() {
    private val fragments = listOf(TestFragment(), HistoryFragment(), ToolFragment(), AboutFragment())
    private val tabs = listOf(R.id.tab_test, R.id.tab_history, R.id.tab_tool, R.id.tab_about)
    /**
     * An index into fragments and tabs together. It stays 0 until a tab is clicked.
     */
    private var current = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { index, fragment ->
            transaction.add(R.id.container, fragment)
            // Each fragment is added, but only the current one stays visible. The others keep
            // their views while they are hidden.
            if (index != current) transaction.hide(fragment)
        }
        transaction.commit()
        tabs.forEachIndexed { index, id ->
            findViewById<TextView>(id).setOnClickListener { showTab(index) }
        }
        findViewById<TextView>(tabs[current]).isSelected = true
    }

    private fun showTab(index: Int) {
        // Clicking the tab already shown changes nothing, so no empty transaction is committed.
        if (index == current) return
        supportFragmentManager.beginTransaction().hide(fragments[current]).show(fragments[index]).commit()
        findViewById<TextView>(tabs[current]).isSelected = false
        findViewById<TextView>(tabs[index]).isSelected = true
        current = index
    }
}
