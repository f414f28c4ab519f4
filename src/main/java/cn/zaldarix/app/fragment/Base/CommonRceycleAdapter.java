/*
 * Adapter base that inflates getItemLayout(viewType), lets getHolder build the holder, and binds
 * every position through CommonHolder.setData, the extra footer position included. Clicks are
 * wired only for data rows and pass that row's item to the listener.
 */
package cn.zaldarix.app.fragment.Base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用 RecyclerView 适配器: 数据行之后固定多一行 footer (加载更多),
 * 所以 getItemCount() 为 data.size() + 1, 最后一个位置就是 footer
 */
public abstract class CommonRceycleAdapter<T> extends RecyclerView.Adapter<CommonHolder> {

    protected Context context;
    protected List<T> data;
    protected RecycleItemClickListener<T> listener;

    public CommonRceycleAdapter(Context context, List<T> data, RecycleItemClickListener<T> listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    /**
     * 根据 viewType 返回行布局
     */
    public abstract int getItemLayout(int viewType);

    /**
     * 根据 viewType 创建 holder
     */
    protected abstract CommonHolder getHolder(View itemView, int viewType);

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(getItemLayout(viewType), parent, false);
        return getHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, final int position) {
        // setData also runs for the footer, where position equals data.size(), so holders must not
        // index data there; e.g. with 3 items the footer is bound at position 3.
        holder.setData(position, data);
        if (position < data.size()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, data.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Empty data still yields 1, so the footer row is always present.
        return data.size() + 1;
    }
}
