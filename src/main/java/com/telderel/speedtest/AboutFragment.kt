/*
 * Shows a static about screen with two text views that each open a different activity when tapped.
 * The layout is inflated in onCreateView, and the listeners are attached afterwards in
 * onViewCreated, once requireView can return that layout.
 */
package com.telderel.speedtest

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

class AboutFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each tap starts a new instance of the target activity over this fragment's host, with no
        // extras in the intent.
        requireView().findViewById<TextView>(R.id.fwxy).setOnClickListener {
            startActivity(Intent(requireActivity(),YhxyActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.yssm).setOnClickListener {
            startActivity(Intent(requireActivity(),YszcActivity::class.java))
        }
    }

}
