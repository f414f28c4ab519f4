/*
 * Starts the camera or the gallery through startActivityForResult. Once the caller's
 * onActivityResult runs, getImgPathFromCamera or getImgPathFromGallery turns the result into a
 * file path. getLocImg then decodes that path at reduced size, and saveBitmap2File writes a bitmap
 * into the same directory as the camera file. All files go into one directory on external storage,
 * which getRootDir creates when it is missing. toGetPic must run before getImgPathFromCamera,
 * because it clears the old camera file.
 */
package cn.zaldarix.app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.zaldarix.app.MyApplication;

import feezu.wcz_lib.tools.BitmapUtils;

import java.io.File;

/**
 * 拍照 / 相册选图, 以及读取、缩放、保存图片.
 * 图片都放在 外部存储/MyApplication.ROOT_DIR 下; 拍照的原图是其中的 camera.jpg.
 */
public class TakePhotoHelper {

    /**
     * Fixed name for the camera output, so each new photo replaces the previous one.
     */
    private static final String CAMERA_NAME = "camera.jpg";

    /**
     * Resolves the root directory on every call, first creating it and any missing parents.
     */
    private static File getRootDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), MyApplication.ROOT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 打开相机拍照, 照片存到 getImgPathFromCamera() 的路径, 结果回到 activity 的 onActivityResult(requestCode)
     */
    public static void toGetPic(Activity activity, int requestCode) {
        // 先删掉上次的照片, 取消拍照时就取不到旧图
        File file = new File(getRootDir(), CAMERA_NAME);
        file.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full image into this file instead of
        // returning a thumbnail in the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相册选一张图片, 结果回到 activity 的 onActivityResult(requestCode)
     */
    public static void toGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 相册返回的图片路径; 没有选图时为 null
     */
    public static String getImgPathFromGallery(Context context, Intent data) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        // A file: Uri already carries the path. Other Uris, such as content: ones, are looked up
        // through the MediaStore DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            // Null is returned when the query gives no cursor or no rows.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 拍照的图片路径; 照片不存在 (取消了拍照) 时为 null
     */
    public static String getImgPathFromCamera() {
        File file = new File(getRootDir(), CAMERA_NAME);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * 读取本地图片, 按 2 的倍数缩小到不超过约 width x height; 读不到时为 null
     */
    public static Bitmap getLocImg(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only options.outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while one more halving still leaves both sides at least the
        // target. E.g. a 4000x3000 image with a 1000x800 target: sample 1 passes (2000>=1000,
        // 1500>=800), sample 2 fails (750<800), so it decodes at sample 2 as 2000x1500.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把图片存为 ROOT_DIR 下的 name (png), 返回文件路径; 失败返回 null
     */
    public static String saveBitmap2File(Bitmap bmp, String name) {
        // Writing is left to BitmapUtils.saveBitmap, and its result is returned unchanged.
        return BitmapUtils.saveBitmap(bmp, new File(getRootDir(), name));
    }
}
