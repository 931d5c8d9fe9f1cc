/*
 * Posts one record to UrlConfig.pushUrl without blocking the caller. send queues a task on a
 * shared single-thread executor; the task refreshes the record's session fields, serializes it
 * with toWrappedJson and posts it.
 */
package cn.obvotor.module.collect.report;

import android.content.Context;

import cn.obvotor.http.ApiException;
import cn.obvotor.http.HttpUtil;
import cn.obvotor.logging.DebugLog;
import cn.obvotor.module.collect.UrlConfig;
import cn.obvotor.module.collect.event.BaseRecord;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class RecordSender {

    /**
     * One thread for all senders, so records leave in the order they were made and never on the
     * game's main thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private BaseRecord record;

    /**
     * The context is not kept; only the record is.
     */
    public RecordSender(Context appContext, BaseRecord record) {
        this.record = record;
    }

    /**
     * A failed post is logged and dropped.
     */
    public void send() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The refresh runs when the task runs, not when the record is made, so the
                    // record carries the server and channel current at that moment.
                    record.refreshSessionInfo();
                    // pushUrl is read when the task runs, so changing it also redirects records
                    // that are already queued. The third argument is passed as null.
                    HttpUtil.post(UrlConfig.pushUrl, record.toWrappedJson().toString(), null);
                } catch (ApiException e) {
                    DebugLog.log("send failed: " + e.getErrorCode() + " " + e.getMessage());
                } catch (JSONException e) {
                    DebugLog.log("send failed: " + e.getMessage());
                }
            }
        });
    }
}
