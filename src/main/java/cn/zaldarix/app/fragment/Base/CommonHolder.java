package cn.zaldarix.app.fragment.Base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * 通用 ViewHolder: 子类在字段里找控件, 在 setData 里把 list 中 position 位置的数据显示出来
 */
public abstract class CommonHolder<T> extends RecyclerView.ViewHolder {

    public CommonHolder(View itemView) {
        super(itemView);
    }

    /**
     * Also called for the footer row, with position equal to data.size(), so check the position
     * before calling data.get.
     */
    public abstract void setData(int position, List<T> data);
}
