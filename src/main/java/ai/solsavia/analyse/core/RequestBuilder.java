package ai.solsavia.analyse.core;

import ai.solsavia.analyse.core.internal.InitConfig;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Builds the init config from the server's answer, and sends the SDK's requests.
 */
public class RequestBuilder {

    /**
     * Parses {"auto_track": mask, "auto_track_by_server": bool}; null when empty or not JSON.
     */
    public static InitConfig initFormat(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            return new InitConfig(json.optInt("auto_track"), json.optBoolean("auto_track_by_server"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * POSTs the JSON body to the server URL plus path and returns the answer's body; a non-2xx
     * answer throws IOException.
     */
    public static String post(String path, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(SDKConfiguration.getServerUrl() + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                in.transferTo(buffer);
                return buffer.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
