/*
 * Measures round-trip latency for nineteen pings, some to the same host, and writes each result
 * into its own TextView. Each ping runs on a short-lived background thread, which posts a Message:
 * what identifies the row and arg1 carries whole milliseconds. The handler runs on the main
 * thread, fills the matching view, then starts the next ping, so results arrive as a chain rather
 * than all at once. After what=2 the chain splits in two, so from then on two pings can be in
 * flight. onWindowFocusChanged starts the chain once, after the layout is on screen.
 */
package com.telderel.speedtest

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.telderel.speedtest.ping.PingNet

class PingActivity : AppCompatActivity() {
    /**
     * Set on the first focus gain and never cleared, so regaining focus later does not start a
     * second chain.
     */
    private var pingStarted = false

    /**
     * A Handler built with no Looper binds to the thread that creates the activity, the main
     * thread, so handleMessage may touch views. Each what value picks the view to fill and the
     * next host to ping.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Once the screen is closed, results are dropped and the chain stops.
            if (isDestroyed) return
            val what = msg.what
            val ms = msg.arg1
            // A result of 0 (empty ping output) or below shows the timeout label. For example,
            // arg1=37 shows "37".
            val ms_str = if (ms > 0) ms.toString() else "超时"
            when (what) {
                0 -> {
                    val gameSt: TextView = findViewById(R.id.EpicGames_ping)
                    gameSt.text = ms_str
                    xcping(1, "www.playstation.com")
                }

                1 -> {
                    val gameSt: TextView = findViewById(R.id.PlayStation_ping)
                    gameSt.text = ms_str
                    xcping(2, "store.steampowered.com")
                }

                2 -> {
                    val gameSt: TextView = findViewById(R.id.Steam_ping)
                    gameSt.text = ms_str
                    // The chain forks here: what=3 ends on its own, while what=4 carries on
                    // through 5 up to 18.
                    xcping(3, "mc.163.com")
                    xcping(4, "www.douyin.com")
                }

                // Leaf of the fork: no follow-up ping is started.
                3 -> {
                    val mc163: TextView = findViewById(R.id.mc163_ping)
                    mc163.text = ms_str
                }

                4 -> {
                    val douyin: TextView = findViewById(R.id.douyin_ping)
                    douyin.text = ms_str
                    xcping(5, "www.youku.com")
                }

                5 -> {
                    val youku: TextView = findViewById(R.id.youku_ping)
                    youku.text = ms_str
                    xcping(6, "www.iqiyi.com")
                }

                6 -> {
                    val iqiyi: TextView = findViewById(R.id.aiqiyi_ping)
                    iqiyi.text = ms_str
                    xcping(7, "weixin.qq.com")
                }

                7 -> {
                    val weixin: TextView = findViewById(R.id.sj_wx_ping)
                    weixin.text = ms_str
                    xcping(8, "im.qq.com")
                }

                8 -> {
                    val qq: TextView = findViewById(R.id.sj_qq_ping)
                    qq.text = ms_str
                    xcping(9, "weibo.com")
                }

                9 -> {
                    val wb: TextView = findViewById(R.id.sj_xlwb_ping)
                    wb.text = ms_str
                    xcping(10, "weixin.qq.com")
                }

                10 -> {
                    val wx: TextView = findViewById(R.id.qhb_wx_ping)
                    wx.text = ms_str
                    xcping(11, "www.alipay.com")
                }

                11 -> {
                    val zfb: TextView = findViewById(R.id.qhb_zfb_ping)
                    zfb.text = ms_str
                    xcping(12, "im.qq.com")
                }

                12 -> {
                    val qq: TextView = findViewById(R.id.qhb_qq_ping)
                    qq.text = ms_str
                    xcping(13, "www.toutiao.com")
                }

                13 -> {
                    val jrtt: TextView = findViewById(R.id.qhb_jrtt_ping)
                    jrtt.text = ms_str
                    xcping(14, "www.12306.cn")
                }

                14 -> {
                    val qc12306: TextView = findViewById(R.id.qcp_12306_ping)
                    qc12306.text = ms_str
                    xcping(15, "www.qunar.com")
                }

                15 -> {
                    val qne: TextView = findViewById(R.id.qcp_qne_ping)
                    qne.text = ms_str
                    xcping(16, "www.ctrip.com")
                }

                16 -> {
                    val xiecheng: TextView = findViewById(R.id.qcp_xiecheng_ping)
                    xiecheng.text = ms_str
                    xcping(17, "www.suanya.cn")
                }

                17 -> {
                    val zhixing: TextView = findViewById(R.id.qcp_zhixing_ping)
                    zhixing.text = ms_str
                    xcping(18, "www.fliggy.com")
                }

                // Last link of the longer branch, so nothing more is started.
                18 -> {
                    val feizhu: TextView = findViewById(R.id.qcp_feizhu_ping)
                    feizhu.text = ms_str
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ping)
        val title =  findViewById<TextView>(R.id.toolbar_title)
        title.text = "Ping测试"
        //设置自定义的Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // An empty title keeps the toolbar from drawing its own text alongside the custom
        // toolbar_title view.
        toolbar.setTitle("")
        //显示返回箭头
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar: ActionBar? = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // The up arrow just finishes this activity instead of navigating to a parent screen.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The chain starts from what=0 on the first focus gain only, so it never runs twice at once.
        if (hasFocus && !pingStarted) {
            pingStarted = true
            xcping(0, "www.epicgames.com")
        }
    }
    /**
     * 创建线程来更新ping结果
     */
    private fun xcping(what: Int, address: String) {
        //创建线程来更新ping结果
        val thread = Thread(object : Runnable {
            // The blocking ping runs off the main thread. Its single report goes back through the
            // handler, tagged with what so the handler knows which row it belongs to.
            override fun run() {
                val ms: Long = pingtest(address)
                val msg = Message()
                msg.what = what
                // arg1 is an Int, so the Long millisecond value is narrowed here.
                msg.arg1 = ms.toInt()
                handler.sendMessage(msg)
            }
        })
        thread.start()
    }
/**
 * ping指定网站，返回整数部分的耗时
 *
 * @param address    ping的地址
 */
private fun pingtest(address: String): Long {
    val timeList = ArrayList<Long>()
    val pingnet = PingNet()
    // PingNet returns the time as text. An empty string is treated as 0 ms below, which the
    // handler then shows as a timeout.
    val pingResult = pingnet.ping(address)


    if (pingResult.length > 0) {
        // Keeps only the integer part: "23.456" splits into ["23","456"], giving 23. Trailing
        // empty pieces are dropped, so "." leaves no parts and falls back to "0".
        val parts = pingResult.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        val string = if (parts.size > 0) parts[0] else "0"
        timeList.add(string.toLong())
    } else {
        timeList.add(0)
    }

    // Both branches add exactly one entry, so the list is never empty and this average equals that
    // single value.
    var sum: Long = 0
    for (i in timeList) {
        sum += i
    }
    return sum / timeList.size
}
}
