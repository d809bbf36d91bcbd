/*
 * Manages a traffic log file and a JSON record type for sent and received byte counts. initLogFile
 * gets the log file through AppHelper, creates it when absent, and moves it to the backup path
 * once it grows too large. TrafficInfo turns one record into a JSON string and back, and formats
 * it for display with FileUtil.formatByte.
 */
package com.pelbevik.tbulu.pgy.logic.log;

import android.content.Context;

import com.pelbevik.tbulu.pgy.utils.AppHelper;
import com.pelbevik.tbulu.pgy.utils.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficLogger {

    public static void init(Context context) {
    }

    private static File logFIle;

    /**
     * Runs again whenever the cached file is null or has been deleted; synchronized so two threads
     * cannot both create or roll over the file.
     */
    private static synchronized void initLogFile() {
        if (logFIle == null || !logFIle.exists()) {
            File f = AppHelper.getAppTrafficLog();
            try {
                // The limit is 1024 * 500 = 512,000 bytes: a 600,000-byte log is renamed to the
                // backup path and an empty file is created in its place, while a smaller log is
                // reused as is.
                if (!f.exists()) {
                    f.createNewFile();
                } else if (f.length() > 1024 * 500) {
                    // 日志过大时转存为备份，重新创建
                    f.renameTo(AppHelper.getAppTrafficBackLog());
                    // After the rename, f still names the old path, which no longer exists, so the
                    // path is fetched again before the file is created.
                    f = AppHelper.getAppTrafficLog();
                    f.createNewFile();
                }
                // Set only when no IOException occurs, so a failed create leaves logFIle null and
                // the next call tries again.
                logFIle = f;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static class TrafficInfo {

        /**
         * Every key is required: JSONObject throws JSONException when a key is missing or cannot
         * be converted, so a partial record fails as a whole.
         */
        static TrafficInfo parse(String str) throws JSONException {
            JSONObject obj = new JSONObject(str);
            TrafficInfo one = new TrafficInfo();
            one.time = obj.getString("time");
            one.send = obj.getLong("send");
            one.sendX = obj.getLong("sendX");
            one.recv = obj.getLong("recv");
            one.recvX = obj.getLong("recvX");
            one.total = obj.getLong("total");
            one.totalX = obj.getLong("totalX");
            return one;
        }

        /**
         * Writes the same seven keys that parse reads, so its output can be read back by parse.
         */
        String build() throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put("time", time);
            obj.put("send", send);
            obj.put("sendX", sendX);
            obj.put("recv", recv);
            obj.put("recvX", recvX);
            obj.put("total", total);
            obj.put("totalX", totalX);
            return obj.toString();
        }

        public String time;

        public long send;

        public long sendX;

        public long recv;

        public long recvX;

        public long total;

        public long totalX;

        @Override
        public String toString() {
            return "时间:" + time +
                    "|总发:" + FileUtil.formatByte(send) +
                    "|此发:" + FileUtil.formatByte
                    (sendX) +
                    "|总收:" + FileUtil.formatByte
                    (recv) +
                    "|此收:" + FileUtil.formatByte
                    (recvX) +
                    "|总数:" + FileUtil.formatByte
                    (total) +
                    "|此总:" + FileUtil.formatByte
                    (totalX);
        }
    }

    private static int packageUId = 0;

    public static void stats() {
    }
}
