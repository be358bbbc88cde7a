package com.lanleria.common.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One HTTP request. Parameters are URL-encoded: GET adds them to the address, POST sends them as a
 * form body. Connection failures and non-2xx statuses throw.
 */
public class RestClient {

    public enum RequestMethod {
        GET,
        POST
    }

    private static final int DEFAULT_TIMEOUT_MS = 30000;

    private String url;
    private ArrayList<String[]> params = new ArrayList<String[]>();
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public void AddParam(String name, String value) {
        params.add(new String[] { name, value == null ? "" : value });
    }

    public String getResponseAsString() {
        return response;
    }

    public void Execute(RequestMethod method) throws Exception {
        Execute(method, DEFAULT_TIMEOUT_MS);
    }

    public void Execute(RequestMethod method, int timeoutMs) throws Exception {
        StringBuilder query = new StringBuilder();
        for (String[] param : params) {
            if (query.length() > 0)
                query.append('&');
            query.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
        }

        String address = url;
        if (method == RequestMethod.GET && query.length() > 0)
            address += (url.contains("?") ? "&" : "?") + query;

        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        try {
            if (method == RequestMethod.POST) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }

            int status = conn.getResponseCode();
            if (status < 200 || status > 299)
                throw new IOException("HTTP status " + status + " from " + url);

            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                body.write(buffer, 0, read);
            in.close();
            response = body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
