/*
 * Shows the latest stored speed-test record and rates its download speed. onCreate sets up the
 * toolbar and loads the top record from Dao as a map with "ping", "download" and "upload" entries.
 * It puts all three into their views, then parses download as a number to print it with one
 * decimal and choose a percentile message. The restart button finishes with result code 99 for the
 * launching activity.
 */
package com.telderel.speedtest

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.telderel.speedtest.dao.Dao

class ResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        //设置自定义的Toolbar标题
        val title =  findViewById<TextView>(R.id.toolbar_title)
        title.text = "测试结果"
        //设置自定义的Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // An empty title leaves the custom toolbar_title view as the only visible title.
        toolbar.setTitle("")
        //显示返回箭头
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar: androidx.appcompat.app.ActionBar? = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        val dao = Dao.getInstance(this)
        // The map is read by key; a missing "ping" or "upload" entry simply leaves that view's
        // text null.
        val speedInfo = dao.queryTopData()
        val data: String? = speedInfo["download"]
        var pt: TextView = findViewById(R.id.ping_time)
        pt.text = speedInfo["ping"]
        var xzsl: TextView = findViewById(R.id.tv_xzsl)
        xzsl.text = data
        var upload: TextView = findViewById(R.id.tv_upload)
        upload.text = speedInfo["upload"]


        var speed: Double = data!!.toDouble()
        val speed_time: TextView = findViewById(R.id.tv_ws)
        // For example, a download of 47.26 is shown as "47.3M".
        speed_time.text = String.format("%.1f", speed) + "M"
        // Bands are tested top-down with strict >, so a value on a boundary falls into the lower
        // band. Exactly 100 gives the 95% message, 47.26 gives 80%, and anything at or below 1
        // gets the final "below 99%" text.
        if (speed > 100) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国99%的用户"
        } else if (speed > 90) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国95%的用户"
        } else if (speed > 80) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国90%的用户"
        } else if (speed > 50) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国85%的用户"
        } else if (speed > 45) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国80%的用户"
        } else if (speed > 40) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国70%的用户"
        } else if (speed > 35) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国65%的用户"
        } else if (speed > 30) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国60%的用户"
        } else if (speed > 25) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国55%的用户"
        } else if (speed > 20) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国50%的用户"
        } else if (speed > 15) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国45%的用户"
        } else if (speed > 10) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国40%的用户"
        } else if (speed > 5) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国30%的用户"
        } else if (speed > 2) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国20%的用户"
        } else if (speed > 1) {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速超过全国15%的用户"
        } else {
            var sm: TextView = findViewById(R.id.tv_sm)
            sm.text = "您的网速低于全国99%的用户"
        }
        //重新开始
        var btnStart: Button = findViewById(R.id.btn_start)
        btnStart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Code 99 reaches the launching activity. The back arrow finishes without setting
                // a result, so the caller can tell a restart from leaving.
                setResult(99)
                finish()
            }
        })
    }
}
