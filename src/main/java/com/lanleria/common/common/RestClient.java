/*
 * Builds a GET address from the base URL plus the added name-value pairs, sends it with
 * HttpURLConnection and keeps the body bytes and content type for the getters. The getters return
 * null until an Execute call has succeeded.
 */
package com.lanleria.common.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One HTTP GET. Parameters are URL-encoded and added to the address. Connection failures and
 * non-2xx statuses throw.
 */
public class RestClient {

    public enum RequestMethod {
        GET
    }

    private static final int DEFAULT_TIMEOUT_MS = 30000;

    private String url;
    /**
     * Each entry is a name-value pair kept in insertion order; a name added twice is sent twice.
     */
    private ArrayList<String[]> params = new ArrayList<String[]>();
    private byte[] response;
    private String contentType;

    public RestClient(String url) {
        this.url = url;
    }

    public void AddParam(String name, String value) {
        params.add(new String[] { name, value == null ? "" : value });
    }

    public String getResponseAsString() {
        // Decoded as UTF-8 whatever charset the content type names.
        return response == null ? null : new String(response, StandardCharsets.UTF_8);
    }

    public byte[] getResponse() {
        return response;
    }

    public String getContentType() {
        return contentType;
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
        if (query.length() > 0)
            address += (url.contains("?") ? "&" : "?") + query;

        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        try {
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
            // Set only after a 2xx body has been fully read, so a failed call leaves the previous
            // response and content type in place.
            response = body.toByteArray();
            contentType = conn.getContentType();
        } finally {
            conn.disconnect();
        }
    }
}
