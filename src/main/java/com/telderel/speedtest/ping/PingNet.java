/*
 * Runs the system ping command once against a host and returns the round-trip time parsed from its
 * output, or "" on failure. ping reads the child's whole output, waits for exit, logs the status,
 * then hands the text to getTime; getIP parses the replying address from the same output format.
 */
package com.telderel.speedtest.ping;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PingNet {
    private static final String TAG = "PingNet";

    public PingNet() {
    }

    public String ping(String ip) {
        Process process = null;
        try {
            // -c 1 sends a single probe and -w 1 limits the wait to one second; ip is appended
            // unquoted.
            process = Runtime.getRuntime().exec("ping -c 1 -w 1 " + ip);
            InputStream input = process.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));

            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            String result = stringBuffer.toString();
            // Reading to end-of-stream before waitFor keeps the child from blocking on a full
            // output pipe; status only changes what gets logged.
            int status = process.waitFor();
            if (status == 0) {
                Log.i("--1", "--3");
            } else {
                Log.i("--1", "--4");
                Log.i("--1", stringBuffer.toString());
            }

            // Exceptions here, including from getTime, reach the catches and yield "".
            return getTime(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also closes the child's streams.
            if (process != null) process.destroy();
            Log.e(TAG, "ping exit.");
        }
        return "";
    }

    // Extracts the round-trip time between "time=" and "ms" from the ping output.
    private String getTime(String str) {
        String result = null;
        String strs[] = str.split("\n");
        for (String s :
                strs) {
            if (s.contains("time=")) {
                // For "time=12.3 ms", +5 skips "time=" and cutting at "ms" gives "12.3 ", trimmed
                // to "12.3".
                result = s.substring(s.indexOf("time=") + 5);
                result = result.substring(0, result.indexOf("ms"));
                Log.e(TAG, result);
            }
        }
        return result.trim();
    }

    // Extracts the responding address between "from " and ":" from the ping output.
    private String getIP(String str) {
        String result = null;
        String strs[] = str.split("\n");
        for (String s :
                strs) {
            if (s.contains("from ")) {
                result = s.substring(s.indexOf("from ") + 5);
                result = result.substring(0, result.indexOf(":"));
                Log.e(TAG, result);
            }
        }
        return result.trim();
    }

}
