/*
 * Builds and sends a multipart/form-data POST over HttpURLConnection, carrying the session cookie
 * from JsonObjectPostRequest.cookieStr. Callers add text and file parts first, then call
 * sendWithConnecting, which writes every text part, then every file part, then the closing
 * boundary, and returns the response body as bytes. Parts keep insertion order, and adding the
 * same name again replaces the earlier value.
 */
package cn.zaldarix.app.net;

import feezu.wcz_lib.tools.StrUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 方式 POST 文字和文件参数, 带上会话 cookie
 */
public class HttpPost {

    private static final int TIMEOUT = 15 * 1000;
    private static final String LINE_END = "\r\n";

    private final String url;
    private final Map<String, String> textParams = new LinkedHashMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();

    public HttpPost(String url) {
        this.url = url;
    }

    public void addTextParameter(String name, String value) {
        textParams.put(name, value);
    }

    public void addFileParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /* 发送请求, 返回响应的内容 */
    public byte[] sendWithConnecting() throws NoCookieException, IOException {
        // Checked before any connection is opened, so no request goes out until an earlier
        // JsonObjectPostRequest reply has stored a session cookie.
        if (StrUtil.isEmpty(JsonObjectPostRequest.cookieStr)) {
            throw new NoCookieException("no session cookie");
        }
        // "----" plus a 36-character UUID gives a 40-character boundary that is unlikely to occur
        // inside the file data.
        String boundary = "----" + UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Cookie", JsonObjectPostRequest.cookieStr);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> entry : textParams.entrySet()) {
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes("UTF-8"));
                // String.valueOf turns a null value into the text "null" instead of throwing.
                out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
                out.write(LINE_END.getBytes("UTF-8"));
            }
            for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                File file = entry.getValue();
                out.write(("--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
                // A missing file throws FileNotFoundException here; the outer finally still
                // disconnects.
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.write(LINE_END.getBytes("UTF-8"));
            }
            // The final boundary ends with "--", which marks the end of the body for the server.
            out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            // The body is completed and closed before the response stream is read.
            out.close();

            // 响应码 >= 400 时 getInputStream 抛出 IOException
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                copy(in, bos);
            } finally {
                in.close();
            }
            return bos.toByteArray();
        } finally {
            // Runs on success and on every exception path, releasing the connection.
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        // Copies in 4096-byte chunks until read returns -1 at end of stream; neither stream is
        // closed here.
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
