/*
 * Shows a row of day cells, each with the day of the month and a whole-number price. Only
 * positions in the range from startPosition up to, but not including, startPosition plus
 * realDataSize get data; every other cell is blanked. The item count is still the full list size,
 * so with startPosition 2 and realDataSize 5, positions 2 to 6 are filled and the rest stay empty.
 */
package cn.zaldarix.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.bean.ReserveDayRentItem;

import feezu.wcz_lib.tools.StrUtil;
import feezu.wcz_lib.tools.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ReserveDayRentAdapter extends RecyclerView.Adapter<ReserveDayRentAdapter.ReserveDayRentViewHolder> {

    private List<ReserveDayRentItem> itemList = new ArrayList<>();
    private Context mContext;
    private int startPosition = 0;
    private int realDataSize = 0;

    public ReserveDayRentAdapter(Context mContext, List<ReserveDayRentItem> itemList, int startPosition, int realDataSize) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.startPosition = startPosition;
        this.realDataSize = realDataSize;
    }

    @Override
    public ReserveDayRentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.reserve_day_recycle_item, parent, false);
        return new ReserveDayRentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReserveDayRentViewHolder holder, int position) {
        if (position >= startPosition && position < (realDataSize + startPosition)) {
            ReserveDayRentItem priceItem = itemList.get(position);
            // Converts the stored yyyy-MM-dd date to its two-digit day.
            holder.riqi.setText(TimeUtils.changeDateFormat(priceItem.date, "yyyy-MM-dd", "dd"));
            if (!StrUtil.isEmpty(priceItem.price)) {
                // The decimal price is cut toward zero, so "12.9" shows as "¥12".
                int price = (int) Double.parseDouble(priceItem.price);
                holder.price.setText("¥" + price);
            } else {
                holder.price.setText("");
            }
        } else {
            // Cells outside the data range are cleared explicitly because recycled holders may
            // still show text from an earlier binding.
            holder.riqi.setText("");
            holder.price.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ReserveDayRentViewHolder extends RecyclerView.ViewHolder {
        TextView riqi;
        TextView price;

        public ReserveDayRentViewHolder(View itemView) {
            super(itemView);
            riqi = itemView.findViewById(R.id.riqi);
            price = itemView.findViewById(R.id.price);
        }
    }
}
