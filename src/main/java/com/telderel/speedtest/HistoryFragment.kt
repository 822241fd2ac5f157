/*
 * Lists saved test results from Dao as a table, with a fixed header row above one row per record
 * showing date, ping, download and upload. Records are loaded when the view is created and again
 * each time the fragment is shown after being hidden. Each load builds a fresh adapter over that
 * snapshot instead of updating the old one. The adapter maps RecyclerView position 0 to the header
 * layout and shifts every later position down by one to index the list.
 */
package com.telderel.speedtest

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telderel.speedtest.dao.Dao

class HistoryFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each record is a map from column name to text. The list is read once here, so later
        // changes appear only after onHiddenChanged reloads it.
        var list = Dao.getInstance(requireActivity()).queryData()
        requireView().findViewById<RecyclerView>(R.id.listview).layoutManager =
            LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.listview).addItemDecoration(
            DividerItemDecoration(
                requireActivity(),
                DividerItemDecoration.VERTICAL
            )
        )
        val adapter = Adapter(requireActivity(), list)
        requireView().findViewById<RecyclerView>(R.id.listview).adapter = adapter

    }

    /**
     * Called when the host shows or hides this fragment. Only the show case reloads, replacing the
     * layout manager, divider and adapter.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            var list = Dao.getInstance(requireActivity()).queryData()
            requireView().findViewById<RecyclerView>(R.id.listview).layoutManager =
                LinearLayoutManager(requireActivity())
            // Replaces the divider added before, so dividers don't pile up on each show.
            requireView().findViewById<RecyclerView>(R.id.listview).removeItemDecorationAt(0)
            requireView().findViewById<RecyclerView>(R.id.listview).addItemDecoration(
                DividerItemDecoration(
                    requireActivity(),
                    DividerItemDecoration.VERTICAL
                )
            )
            val adapter = Adapter(requireActivity(), list)
            requireView().findViewById<RecyclerView>(R.id.listview).adapter = adapter
        }
    }

    private inner class Adapter(private val ctx: Context, private val list: List<Map<String, String>>) :
        RecyclerView.Adapter<Adapter.ItemViewHolder>() {
        /**
         * View type 0 makes onCreateViewHolder inflate the header layout; 1 selects the record
         * row.
         */
        private var ITEM_TYPE_HEADER = 0
        private val ITEM_TYPE_CONTENT = 1
        // 创建新View，被LayoutManager所调用
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            if (viewType == ITEM_TYPE_HEADER) {
                val view: View =
                    LayoutInflater.from(ctx).inflate(R.layout.xxcx_item_hred, parent, false)
                return ItemViewHolder(view)
            }
            val view: View = LayoutInflater.from(ctx).inflate(R.layout.xxcx_item, parent, false)
            return ItemViewHolder(view)
        }

        // 获取数据的数量
        override fun getItemCount(): Int {
            // One extra slot holds the header, so 3 records give 4 items.
            return list.size + 1
        }

        // 将数据与界面进行绑定的操作
        @SuppressLint("ResourceType")
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {


            // Position 0 is the header, which keeps its own layout text and binds nothing. Record
            // rows read list[position - 1], so position 2 shows the second record.
            if (position != 0) {
                var data = list.get(position - 1)
                // A missing key shows as empty text. Spaces in the date become line breaks, so "A
                // B" displays on two lines.
                holder.date.text =
                    (if (data.get("date") == null) "" else data.get("date").toString()).replace(
                        " ",
                        "\n"
                    )
                holder.ping.text =
                    if (data.get("ping") == null) "" else data.get("ping").toString()
                holder.download.text =
                    if (data.get("download") == null) "" else data.get("download").toString()
                holder.upload.text =
                    if (data.get("upload") == null) "" else data.get("upload").toString()

            }

        }
        override fun getItemViewType(position: Int): Int {
            return if (position == 0) {
                ITEM_TYPE_HEADER
            } else ITEM_TYPE_CONTENT
        }

        // 自定义的ViewHolder，持有每个Item的的所有界面元素
        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var date: TextView
            internal var ping: TextView
            internal var download: TextView
            internal var upload: TextView

            /**
             * Both view types are wrapped in this holder, so the header layout also needs views
             * with these four ids, or the assignments to these non-null fields fail.
             */
            init {
                date = itemView.findViewById(R.id.date)
                ping = itemView.findViewById(R.id.ping)
                download = itemView.findViewById(R.id.download)
                upload = itemView.findViewById(R.id.upload)

            }
        }
    }


}
