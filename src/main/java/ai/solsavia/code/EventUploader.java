/*
 * Owns one background HandlerThread whose handler serialises all access to the in-memory record
 * list. Message 1 appends a record, and message 2 uploads every kept record in one POST to /track.
 * The records live only in memory.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.core.RequestBuilder;
import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.common.log.SLogKt;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the records in memory on its own thread and uploads them on flush.
 */
public class EventUploader {
    public final UploadHandler uploadHandler = new UploadHandler();

    public static final class UploadHandler {
        /**
         * Only the handler's thread touches this list, so the plain ArrayList needs no lock.
         */
        private final List<JSONObject> records = new ArrayList<>();
        public final Handler handler;

        UploadHandler() {
            // getLooper returns null for a thread that has not started, so the thread is started
            // first.
            HandlerThread thread = new HandlerThread("EmUpload");
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        records.add((JSONObject) msg.obj);
                    } else if (msg.what == 2) {
                        upload();
                    }
                }
            };
        }

        /**
         * POSTs every kept record; they are dropped only after a 2xx answer.
         */
        private void upload() {
            if (records.isEmpty()) {
                return;
            }
            // The list is copied so the batch that is sent stays fixed. After a 2xx answer,
            // removeAll drops exactly those records; on a failure they are kept for the next
            // flush.
            List<JSONObject> batch = new ArrayList<>(records);
            try {
                JSONObject body = new JSONObject();
                body.put("appKey", SDKConfiguration.getSdkKey());
                body.put("events", new JSONArray(batch));
                RequestBuilder.post("/track", body);
                records.removeAll(batch);
            } catch (Exception e) {
                SLogKt.sLogW("EventUploader upload failed, " + batch.size() + " events kept: " + e);
            }
        }
    }

    public static final class InstanceHolder {
        public static final EventUploader INSTANCE = new EventUploader();
    }
}
