/*
 * A row view that inflates its own layout into itself and fills the icon and title from the
 * itemIcon and itemTitle attributes. The row is clickable, and hiddenDeadline hides the view held
 * in deadline.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.R;

/**
 * 设置/个人中心的一行: 左边图标 + 标题, 右边箭头, 底部一条分割线.
 * 布局里用 app:itemIcon (图标) 和 app:itemTitle (标题) 指定内容.
 */
public class ItemView extends RelativeLayout {

    private View deadline;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_views_item_view, this);
        ImageView icon = findViewById(R.id.views_item_icon);
        TextView title = findViewById(R.id.views_item_title);
        deadline = findViewById(R.id.views_item_deadline);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        int iconRes = a.getResourceId(R.styleable.ItemView_itemIcon, 0);
        // A missing itemIcon reads as 0, and the icon is then set to GONE so it takes no space.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        // A missing itemTitle gives null, which TextView shows as empty text.
        title.setText(a.getString(R.styleable.ItemView_itemTitle));
        a.recycle();
        setClickable(true);
    }

    /**
     * 隐藏底部分割线 (一组的最后一行)
     */
    public void hiddenDeadline() {
        deadline.setVisibility(View.GONE);
    }
}
