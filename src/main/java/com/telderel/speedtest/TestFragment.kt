/*
 * Runs a network speed test as three chained phases: a latency request, a timed download and a
 * timed upload against one base URL. Each phase is an Observable that works on a new thread and
 * reports on the main thread, and each phase's onComplete starts the next, so the order ping,
 * download, upload is set by the observers rather than by start. Download and upload share xzsl
 * for the latest rate, which is shown on the ClockView dial and written to that phase's text when
 * it completes. After upload, the three displayed texts are stored through Dao and ResultActivity
 * opens with request code 99; a matching result restarts the test.
 */
package com.telderel.speedtest

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.telderel.speedtest.dao.Dao
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class TestFragment : Fragment() {



    /**
     * Latest rate sample in Mbit/s from whichever phase is running; that phase's onComplete reads
     * it to fill its result text.
     */
    private var xzsl = 0.0

    /** The running phase's subscription; disposed with the view so no result reaches a gone view. */
    private val disposables = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_test, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ClockView>(R.id.clock_view).setCompleteDegree(0.0f)
        requireView().findViewById<Button>(R.id.btn_start).setOnClickListener {
            start(false)
        }

    }

    /**
     * lx true skips the wifi check; the dialog's confirm button passes true, while the start
     * button and the activity result pass false.
     */
    fun start(lx: Boolean) {
        if (!isWifiConnect() && !lx) {
            showDialog()
        } else {
            requireView().findViewById<TextView>(R.id.ping_time).text = "--"
            requireView().findViewById<TextView>(R.id.tv_xzsl).text = "--"
            requireView().findViewById<TextView>(R.id.tv_upload).text = "--"
            // The button stays disabled until upload completes or the ping fails.
            requireView().findViewById<Button>(R.id.btn_start).apply {
                text = "测试中"
                isEnabled = false
            }

            // Base URL only; ping, downLoad and upload each append their own file name to it.
            pingTest("http://speedtest2.sc.chinamobile.com/speedtest/")

        }

    }

    fun showDialog() {

        try {

            // Only the positive button continues, and it calls start(true) so the wifi check is
            // not asked again.
            val dialog = AlertDialog.Builder(requireActivity())
                .setTitle("提示")
                .setPositiveButton("确定") { dia, _ ->
                    dia.cancel()
                    start(true)
                }.setNegativeButton("取消") { dia, _ ->
                    dia.cancel()
                }.create()
            dialog.setMessage("当前处于非wifi环境，开启测试会消耗流量，是否开始测试？")
            dialog.show()

        } catch (e: Exception) {
            // An error building or showing the dialog is only printed, and no test starts.
            e.printStackTrace()
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes every subscription added so far but leaves the container usable for the
        // next view.
        disposables.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 99 is both the request code used in UpLoadTest and the result code expected back; any
        // other pair is ignored.
        if (requestCode == 99 && resultCode == 99) {
            start(false)
        }
    }

    fun isWifiConnect(): Boolean {
        val connectivityManager =
            requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Looks up the wifi network's info and reports whether it is connected.
        val info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return info!!.isConnected

    }

    /**
     * Emits a single Long, the ms returned by ping or -1 for a non-200 response, which is shown as
     * is; an exception thrown by ping reaches onError, which re-enables the button and ends the
     * run.
     */
    private fun pingTest(url: String) {
        val observable =
            Observable.create(object : ObservableOnSubscribe<Long> {
                override fun subscribe(e: ObservableEmitter<Long>) {
                    e.onNext(ping(url))
                    e.onComplete()
                }
            })
        val o = object : Observer<Long> {
            override fun onError(e: Throwable) {
                requireView().findViewById<Button>(R.id.btn_start).apply {
                    text = "开始"
                    isEnabled = true
                }
            }
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
            override fun onNext(s: Long) {
                if (requireView().findViewById<TextView>(R.id.ping_time) != null) {
                    requireView().findViewById<TextView>(R.id.ping_time).text = s.toString()
                }
            }

            override fun onComplete() {
                // Download starts only from here; a failed ping ends the run in onError, which
                // re-enables the button.
                DownLoadTest(url)
            }
        }
        observable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o)
    }

    private fun DownLoadTest(url: String) {
        // Reset so the download result never shows the last run's upload rate; if download
        // reports nothing, 0.00 is shown.
        xzsl = 0.0
        if (requireView().findViewById<ClockView>(R.id.clock_view) != null) {

            requireView().findViewById<ClockView>(R.id.clock_view).setTitleDial("下载速率")
        }
        val observable =
            Observable.create(object : ObservableOnSubscribe<Double> {
                override fun subscribe(e: ObservableEmitter<Double>) {
                    downLoad(url, e)
                    e.onComplete()
                }
            })
        val o = object : Observer<Double> {
            // downLoad catches its own exceptions and the emitter then completes, so a failed
            // download still moves on to upload with whatever xzsl holds.
            override fun onError(e: Throwable) {}
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
            override fun onNext(s: Double) {
                // beilv is the whole hundreds of the rate plus one, e.g. 250.0 gives 2 + 1 = 3 and
                // 42.0 gives 1; it is set on the dial before the raw rate.
                var beilv = (s / 100).toInt() + 1
                if (requireView().findViewById<ClockView>(R.id.clock_view) != null) {

                    requireView().findViewById<ClockView>(R.id.clock_view).setBeilv(beilv)
                    requireView().findViewById<ClockView>(R.id.clock_view)
                        .setCompleteDegree(s.toFloat())
                }

                xzsl = s
            }

            // Two decimals, e.g. 12.3456 shows as 12.35; the dial is zeroed before upload starts.
            override fun onComplete() {
                if (requireView().findViewById<TextView>(R.id.tv_xzsl) != null) {
                    requireView().findViewById<TextView>(R.id.tv_xzsl)
                        .setText(String.format("%.2f", xzsl))
                }
                if (requireView().findViewById<ClockView>(R.id.clock_view) != null) {
                    requireView().findViewById<ClockView>(R.id.clock_view).setCompleteDegree(0.0f)
                }
                UpLoadTest(url)
            }
        }
        observable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o)
    }

    private fun UpLoadTest(url: String) {
        // Same reset as in DownLoadTest, so the upload text never shows the download rate.
        xzsl = 0.0
        if (requireView().findViewById<ClockView>(R.id.clock_view) != null) {

            requireView().findViewById<ClockView>(R.id.clock_view).setTitleDial("上传速率")
        }
        val observable =
            Observable.create(object : ObservableOnSubscribe<Double> {
                override fun subscribe(e: ObservableEmitter<Double>) {
                    upload(url, e)
                    e.onComplete()
                }
            })
        val o = object : Observer<Double> {
            // upload also catches its own exceptions, so this observer always ends through
            // onComplete.
            override fun onError(e: Throwable) {}
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
            override fun onNext(s: Double) {
                var beilv = (s / 100).toInt() + 1
                if (requireView().findViewById<ClockView>(R.id.clock_view) != null) {

                    requireView().findViewById<ClockView>(R.id.clock_view).setBeilv(beilv)
                    requireView().findViewById<ClockView>(R.id.clock_view)
                        .setCompleteDegree(s.toFloat())
                }
                xzsl = s
            }

            override fun onComplete() {
                if (requireView().findViewById<TextView>(R.id.tv_upload) != null) {
                    requireView().findViewById<TextView>(R.id.tv_upload)
                        .setText(String.format("%.2f", xzsl))
                }
                if (requireView().findViewById<ClockView>(R.id.clock_view) != null) {
                    requireView().findViewById<ClockView>(R.id.clock_view).setCompleteDegree(0.0f)
                }

                // Stores the strings as displayed, so the stored values are the formatted texts,
                // including a ping of -1.
                Dao.getInstance(requireActivity()).insertData(
                    requireView().findViewById<TextView>(R.id.ping_time).text.toString(),
                    requireView().findViewById<TextView>(R.id.tv_xzsl).text.toString(),
                    requireView().findViewById<TextView>(R.id.tv_upload).text.toString()
                )
                // Waits one second on the main thread, where this observer runs, before
                // re-enabling the button and opening the result screen.
                SystemClock.sleep(1000)
                if (requireView().findViewById<Button>(R.id.btn_start) != null) {
                    requireView().findViewById<Button>(R.id.btn_start).apply {
                        text = "开始"
                        isEnabled = true
                    }
                }

                startActivityForResult(
                    Intent(requireActivity(), ResultActivity::class.java),
                    99
                )
            }
        }
        observable.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o)
    }

    /**
     * Time runs from before the connection opens until the response code arrives, so it includes
     * connection setup; the body is never read. Each timeout is 10 s, and any exception goes to
     * the caller's emitter.
     */
    private fun ping(url: String): Long {
        var s = System.currentTimeMillis()
        val httpUrlConnection =
            URL(url + "latency.txt").openConnection() as HttpURLConnection
        httpUrlConnection.useCaches = false // 不使用缓存
        httpUrlConnection.requestMethod = "GET"
        // setting the  Request Parameters
        httpUrlConnection.connectTimeout = 10000
        httpUrlConnection.readTimeout = 10000
        if (HttpURLConnection.HTTP_OK == httpUrlConnection.responseCode) {
            val bf = BufferedReader(
                InputStreamReader(
                    httpUrlConnection.inputStream
                )
            )
            bf.close()
            return System.currentTimeMillis() - s
        } else {
            return -1
        }
    }


    /**
     * Streams the image in 8 KB reads and emits 0.0 first so the dial starts at zero; rates follow
     * as samples while reading.
     */
    private fun downLoad(url: String, e: ObservableEmitter<Double>) {
        var httpUrlConnection: HttpURLConnection? = null
        try {
            var len: Int
            var totalLength = 0
            val bufferLength = 8 * 1024 // 8kb
            val result = ByteArray(bufferLength)

            httpUrlConnection =
                URL(url + "random4000x4000.jpg").openConnection() as HttpURLConnection
            httpUrlConnection.useCaches = false
            httpUrlConnection.requestMethod = "GET"
            httpUrlConnection.connectTimeout = 10000
            httpUrlConnection.readTimeout = 100000

            httpUrlConnection.connect()

            var step = 1
            e.onNext(0.0)
            val startTime = System.currentTimeMillis()
            val bufferedInputStream =
                BufferedInputStream(httpUrlConnection.inputStream)
            // Ends at end of stream, or earlier at the 15 s cap below.
            while (bufferedInputStream.read(result).also { len = it } != -1) {
                Log.e("hyh", "len:${len}")
                var elapsed = System.currentTimeMillis() - startTime
                totalLength += len
                // At most one sample per read, once the elapsed time passes the next 1100 ms step;
                // step numbers that next step.
                if (elapsed > step * 1100) {
                    // Bytes to Mbit/s with a base of 1024, e.g. 2,621,440 bytes after 2000 ms:
                    // 2,621,440 × 8 × 1000 / 2000 = 10,485,760, / 1024 / 1024 = 10.0.
                    var sudu = (totalLength * 8.0 * 1000 / elapsed / 1024 / 1024)
                    e.onNext(sudu)
                    step += 1
                }
                // Caps the phase near 15 s even if the file is not finished; the read timeout of
                // 100 s only applies to a stalled read.
                if (elapsed > 15000) {
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Also closes the input stream, after the 15 s break or an error.
            httpUrlConnection?.disconnect()
        }
    }

    /**
     * POSTs a bundled raw resource to upload.php in 1 KB writes, each flushed, and emits rates
     * with the same 1100 ms steps, formula and 15 s cap as downLoad; the server's response is
     * never read.
     */
    private fun upload(url: String, e: ObservableEmitter<Double>) {
        var conn: HttpURLConnection? = null
        var `is`: InputStream? = null
        try {
            var connectURL: URL = URL(url + "upload.php");
            conn = connectURL.openConnection() as HttpURLConnection
            //允许输入流（下载）
            conn.setChunkedStreamingMode(50 * 1024)
            conn.doInput = true;
            //允许输出流(上传)
            conn.doOutput = true;
            // 不允许使用缓存
            conn.useCaches = false;
            //设置请求方式为post 默认为get
            conn.requestMethod = "POST";

            //获取输入流（文件）
            `is` = resources.openRawResource(R.raw.random4000x4000)
            //获取连接的输出流（上传流）
            val dos = conn.outputStream
            var bufferSize = 1 * 1024; //缓存大小为1kb
            val buffer = ByteArray(bufferSize) //存取缓存的字节
            var count = 0//记录总长度

            var step = 1

            // The clock starts after the output stream is open, so connection setup is not counted
            // in the upload rate.
            var startTime = System.currentTimeMillis()
            while (true) {
                val len = `is`.read(buffer) //读取的长度
                if (len == -1) {

                    break
                }//结束读取
                count += len; //总长度累加
                dos.write(buffer, 0, len)
                dos.flush();
                var elapsed = System.currentTimeMillis() - startTime
                // Same sampling rule as downLoad: at most one sample per write, once elapsed
                // passes step × 1100 ms.
                if (elapsed > step * 1100) {
                    var sudu = (count * 8.0 * 1000 / elapsed / 1024 / 1024)
                    e.onNext(sudu)
                    step += 1
                }
                if (elapsed > 15000) {
                    break
                }
            }
            dos.close();
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Both the resource stream and the connection are released whether the loop ended
            // normally or threw.
            `is`?.close()
            conn?.disconnect()
        }
    }
}
