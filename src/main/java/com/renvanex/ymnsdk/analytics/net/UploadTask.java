/*
 * Runs a background loop that drains the DataBaseHelper queue to the analytics server. Every 3
 * seconds it reads up to 50 of the oldest rows and joins their stored JSON texts into one JSON
 * array. It posts that array and deletes those rows only when the server answers 200. Any other
 * status or an I/O failure leaves the rows queued, so they are sent again on a later round. The
 * loop ends on cancel or interrupt.
 */
package com.renvanex.ymnsdk.analytics.net;

import android.database.Cursor;
import android.os.AsyncTask;

import com.renvanex.ymnsdk.analytics.db.DataBaseHelper;
import com.renvanex.ymnsdk.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 循环上传队列中的事件，服务器返回200后删除已上传的数据，直到任务被取消
 */
public class UploadTask extends AsyncTask<Void, Void, Void> {

    private static final int BATCH_SIZE = 50;
    private static final long INTERVAL_MILLIS = 3000;

    private final DataBaseHelper databaseHelper;

    public UploadTask(DataBaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Cancellation is checked once per round; cancel(true) also interrupts the sleep, which
        // ends the loop at once.
        while (!isCancelled()) {
            upload();
            try {
                Thread.sleep(INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    private void upload() {
        StringBuilder body = new StringBuilder("[");
        long lastId = -1;
        // Rows come in id order, so lastId ends as the largest id in the batch; for example, ids
        // 4, 5 and 6 give the body [r4,r5,r6] and a lastId of 6.
        try (Cursor cursor = databaseHelper.readData(BATCH_SIZE)) {
            while (cursor.moveToNext()) {
                if (lastId >= 0) {
                    body.append(',');
                }
                lastId = cursor.getLong(0);
                body.append(cursor.getString(1));
            }
        }
        // A lastId of -1 means the queue was empty, so nothing is posted.
        if (lastId >= 0 && post(body.append(']').toString()) == HttpURLConnection.HTTP_OK) {
            // Deleting only up to lastId keeps any rows saved while the post was running, since
            // they get larger ids.
            databaseHelper.deleteData(lastId);
        }
    }

    /**
     * Posts the JSON array to the server URL and returns the HTTP status, or -1 when it can't be sent.
     */
    private int post(String json) {
        // Read on every post, so setting the property takes effect on the next round; the default
        // text has no protocol, so new URL throws and -1 is returned.
        String serverUrl = System.getProperty("ymn.analytics.server_url", "YOUR_TD_SERVER_URL");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Error statuses such as 400 are returned here rather than thrown, so they also keep
            // the rows queued.
            int code = connection.getResponseCode();
            connection.disconnect();
            return code;
        } catch (IOException e) {
            Logger.e("upload failed: " + e);
            return -1;
        }
    }
}
