// Stand-in for GenAsync's PostResponseAsyncTask (no registry serves the library): POSTs the map,
// form-encoded, to the URL given to execute() off the main thread and hands the response body
// to processFinish on the main thread, with a loading dialog while it runs when asked to.
package com.kosalgeek.genasync12;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PostResponseAsyncTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private final HashMap<String, String> postData;
    private final boolean showLoadingMessage;
    private final AsyncResponse delegate;
    private ProgressDialog progressDialog;

    public PostResponseAsyncTask(Context context, HashMap<String, String> postData, boolean showLoadingMessage, AsyncResponse delegate) {
        this.context = context;
        this.postData = postData;
        this.showLoadingMessage = showLoadingMessage;
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        if (showLoadingMessage) {
            progressDialog = ProgressDialog.show(context, "", "Loading...");
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : postData.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return "Error: " + e;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        delegate.processFinish(result);
    }
}
