/*
 * Wraps Glide behind a lazily created instance for the whole process that loads URLs into image
 * views and can empty Glide's memory cache.
 */
package feezu.wcz_lib.net.imgload;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 网络图片加载 (Glide)
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        // Only the application context is kept, so the instance does not hold the Activity that
        // first requested it.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized stops two threads making separate instances on the first call.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /* 加载url的图片, 加载中和失败时显示defaultResId */
    public void displayImage(String url, ImageView imageView, int defaultResId) {
        Glide.with(context).load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
    }

    /* 清除内存缓存 */
    public void clearCache() {
        Glide.get(context).clearMemory();
    }
}
