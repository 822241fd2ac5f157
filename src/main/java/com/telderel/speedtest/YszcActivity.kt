/*
 * Shows the privacy statement as formatted text, with a close icon that finishes the activity.
 */
package com.telderel.speedtest

import android.os.Bundle
import android.text.Html
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * Privacy statement, shown like the user agreement on the activity_yhxy layout.
 */
class YszcActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Borrows activity_yhxy, so this layout must keep the views text and iv_finish_preview.
        setContentView(R.layout.activity_yhxy)

        findViewById<ImageView>(R.id.iv_finish_preview).setOnClickListener {
            finish()
        }

        // Html.fromHtml turns the <p> and <b> tags into paragraphs and bold text.
        findViewById<TextView>(R.id.text).text = Html.fromHtml("<p><b>隐私声明</b></p>" +
                "<p>1、测速结果（时间、延迟、下载和上传速率）只保存在您的手机上，用于历史记录，不会上传。</p>" +
                "<p>2、测速时，本应用与测速服务器之间收发测试数据，以测量延迟和速率；Ping测试向所列网站发送Ping请求。</p>" +
                "<p>3、信号强度和蹭网检测会读取当前Wi-Fi的名称、信号强度和局域网内设备的地址，只在屏幕上显示，不会保存或发送。</p>" +
                "<p>4、除此之外，本应用不收集、不发送任何其他信息。</p>"
        )
    }
}
