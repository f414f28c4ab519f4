/*
 * Generic ListView adapter that leaves subclasses two steps: findHolderViews binds a freshly
 * inflated row's views into a holder, and setHolderView fills that holder from the row's item.
 * getView creates the holder through holderClass's no-argument constructor once per inflated row.
 * It keeps the holder as the row's tag and reuses it when the row is recycled.
 */
package cn.zaldarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 通用适配器: 每行用 resLayoutId 布局, holder 由 holderClass 的无参构造创建,
 * 子类在 findHolderViews 里找控件, 在 setHolderView 里显示数据
 *
 * @param <T> 数据类型
 * @param <H> holder 类型
 */
public abstract class MyBaseAdapter<T, H> extends BaseAdapter {

    protected List<T> list;
    protected Context context;
    private Class<H> holderClass;
    private int resLayoutId;

    public MyBaseAdapter(List<T> list, Context context, Class<H> holderClass, int resLayoutId) {
        this.list = list;
        this.context = context;
        this.holderClass = holderClass;
        this.resLayoutId = resLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resLayoutId, parent, false);
            try {
                // The holder class needs an accessible no-argument constructor; otherwise the
                // reflective call fails and is rethrown as a RuntimeException naming the class.
                holder = holderClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("cannot create holder " + holderClass, e);
            }
            findHolderViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder set above, so this unchecked cast holds as long as
            // only this adapter tags its views.
            holder = (H) convertView.getTag();
        }
        setHolderView(holder, getItem(position));
        return convertView;
    }

    /**
     * 设置数据
     */
    protected abstract void setHolderView(H holder, T bean);

    /**
     * 找到行内控件放进 holder
     */
    protected abstract void findHolderViews(View convertView, H holder);
}
