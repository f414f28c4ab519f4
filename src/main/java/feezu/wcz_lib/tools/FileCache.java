/*
 * Stores JSON strings in files under the app cache directory, one file per key, and reads them
 * back with the time they were saved. save2File writes the current time, a newline and the JSON.
 * loadFromFile splits the content at the first newline back into a Data, and isDataUsefull uses
 * that time to decide whether the entry is fresh enough. Each I/O or number error is printed and
 * becomes a skipped save or a null result.
 */
package feezu.wcz_lib.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * 网络数据的文件缓存: 以 key (通常是url) 存取 json 字符串, 并记录保存时间.
 * 文件内容: 第一行是保存时的毫秒时间戳, 其余是 json.
 */
public class FileCache {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * The directory is created on the first save, not in the constructor.
     */
    private final File dir;

    public static class Data {
        public String jsonStr;
        /* 保存时间, 毫秒 */
        public long timestramp;
    }

    public FileCache(Context context) {
        dir = new File(context.getCacheDir(), "file_cache");
    }

    /* 文件名是编码后的 key */
    private File fileOf(String key) {
        try {
            // URLEncoder turns characters such as / and : into % escapes, so a URL key becomes a
            // single file name directly inside dir.
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void save2File(String key, String jsonStr) {
        // Empty keys and null JSON are skipped; an empty JSON string is still saved.
        if (StrUtil.isEmpty(key) || jsonStr == null) return;
        if (!dir.exists() && !dir.mkdirs()) return;
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            // Only the first newline separates the two parts, so JSON that contains newlines reads
            // back intact.
            out.write((System.currentTimeMillis() + "\n" + jsonStr).getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /* 没有缓存或读取失败返回null */
    public Data loadFromFile(String key) {
        if (StrUtil.isEmpty(key)) return null;
        File file = fileOf(key);
        if (!file.exists()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than requested, so this loop stops when the buffer is
            // full or the stream ends, and only the bytes actually read are decoded.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
            String content = new String(bytes, 0, off, UTF_8);
            int index = content.indexOf('\n');
            // Content with no newline, such as an empty file, gives null.
            if (index < 0) return null;
            Data data = new Data();
            // A first line that is not a number throws NumberFormatException, which is caught
            // below and treated as a miss.
            data.timestramp = Long.parseLong(content.substring(0, index));
            data.jsonStr = content.substring(index + 1);
            return data;
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 缓存是否可用: 有内容且保存时间在 minutes 分钟之内
     */
    public static boolean isDataUsefull(Data data, long minutes) {
        if (data == null || StrUtil.isEmpty(data.jsonStr)) return false;
        long age = System.currentTimeMillis() - data.timestramp;
        // An entry is fresh when it was saved no more than minutes ago: with minutes set to 5,
        // ages from 0 to 300,000 ms pass. A save time later than now gives a negative age and
        // fails.
        return age >= 0 && age <= minutes * 60 * 1000;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
