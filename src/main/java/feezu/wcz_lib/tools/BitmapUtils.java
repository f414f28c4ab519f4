/*
 * Decodes bitmaps from bytes and writes bitmaps as PNG files, either into a named folder at the
 * external storage root or to a given file. The name-based overload builds the file and delegates
 * to the file-based one.
 */
package feezu.wcz_lib.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtils {

    /* 图片保存在外部存储的这个目录下 */
    private static final String ROOT_DIR = "feezu";

    public static Bitmap getBitmapFromBytes(byte[] bytes) {
        // null or empty input gives null without calling the decoder; BitmapFactory also returns
        // null for bytes it cannot decode.
        if (bytes == null || bytes.length == 0) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 把图片以 PNG 保存为 外部存储/feezu/fileName.png
     *
     * @return 文件的绝对路径, 失败返回null
     */
    public static String saveBitmap(Bitmap bmp, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
        // Returns null when the folder is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) return null;
        return saveBitmap(bmp, new File(dir, fileName + ".png"));
    }

    /**
     * 把图片以 PNG 保存为 file
     *
     * @return 文件的绝对路径, 失败返回null
     */
    public static String saveBitmap(Bitmap bmp, File file) {
        FileOutputStream out = null;
        try {
            // An existing file of the same name is overwritten.
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
