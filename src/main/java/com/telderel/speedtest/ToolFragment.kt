/*
 * Menu fragment whose three LinearLayout rows each open a tool activity: PingActivity,
 * WifiRssiActivity and CwjcActivity. The layout is inflated in onCreateView, and the click
 * listeners are attached in onViewCreated.
 */
package com.telderel.speedtest

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

class ToolFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_tool, container, false)
        return root
    }

    /**
     * Wired here rather than in onCreateView because requireView() only returns the view once
     * onCreateView has handed it back.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.ping_test).setOnClickListener {
            startActivity(Intent(requireActivity(), PingActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.wifi_rssi).setOnClickListener {
            startActivity(Intent(requireActivity(), WifiRssiActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.cwjc).setOnClickListener {
            startActivity(Intent(requireActivity(), CwjcActivity::class.java))
        }
    }
}
