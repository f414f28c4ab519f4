/*
 * Lists cars with one footer row after them; the footer shows a loading state, an error, a "no
 * more" message or nothing. Callers change the list returned by getList(). The item count is the
 * list size plus one, so the last position is always the footer. Items slide and fade in once when
 * they first appear, until any one animation finishes. A click passes the holder's position to
 * MyItemClickListener. A non-empty comboId hides the per-hour or per-day label and right-aligns
 * the price.
 */
package cn.zaldarix.app.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaldarix.app.MyApplication;
import cn.zaldarix.app.R;
import cn.zaldarix.app.bean.DivideCarBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class DividTimeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private List<DivideCarBean> carList;
    private Context context;
    /**
     * These footer views are set only when the footer holder is inflated. The show and hide
     * methods below change that footer, so they must not be called before it exists.
     */
    private TextView tv_info;
    private LinearLayout loading;
    private TextView tv_err;

    /**
     * Turns true when any entry animation ends; after that no further item animates.
     */
    private boolean animationsLocked = false;
    /**
     * The highest position animated so far; only positions above it start a new animation.
     */
    private int lastAnimatedPosition = -1;
    private boolean delayEnterAnimation = true;
    private String comboId = "";

    private MyItemClickListener mListener;

    private RelativeLayout.LayoutParams params = null;

    /**
     * comboId must not be null, because setData calls comboId.equals on every bind; an empty
     * string means no combo pricing.
     */
    public DividTimeRecyclerAdapter(Context context, MyItemClickListener mListener, String comboId) {
        this.context = context;
        this.mListener = mListener;
        carList = new ArrayList<>();
        this.comboId = comboId;
    }

    public List<DivideCarBean> getList() {
        return carList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.divide_item2, parent, false);
            holder = new ItemViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View footerView = LayoutInflater.from(context).inflate(R.layout.item_list_footer, parent, false);
            tv_info = footerView.findViewById(R.id.tv_info);
            loading = footerView.findViewById(R.id.loading);
            tv_err = footerView.findViewById(R.id.tv_err);
            // A newly created footer always starts in the loading state.
            showLoading();
            holder = new FooterViewHolder(footerView);
        }
        return holder;
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        tv_info.setVisibility(View.GONE);
        tv_err.setVisibility(View.GONE);
    }

    public void showErr() {
        loading.setVisibility(View.GONE);
        tv_info.setVisibility(View.GONE);
        tv_err.setVisibility(View.VISIBLE);
    }

    public void showNoMore() {
        loading.setVisibility(View.GONE);
        tv_info.setVisibility(View.VISIBLE);
        tv_info.setText("没有更多车辆信息");
        tv_err.setVisibility(View.GONE);
    }

    public void hideFooter() {
        loading.setVisibility(View.GONE);
        tv_info.setVisibility(View.GONE);
        tv_err.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 cars the count is 4, so position 3 is the footer; with an empty list, position 0
        // is the footer.
        if ((position + 1) == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    private void runEnterAnimation(View view, int position) {
        if (animationsLocked) return;

        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            // The view starts 140 pixels lower and fully transparent, then moves up and fades in
            // over 300 ms. The start delay is the list size times the position, so with 10 cars,
            // position 3 waits 30 ms.
            view.setTranslationY(140);
            view.setAlpha(0.f);
            view.animate()
                    .translationY(0)
                    .alpha(1.f)
                    .setStartDelay(delayEnterAnimation ? 1L * carList.size() * position : 0L)
                    .setInterpolator(new DecelerateInterpolator(2.f))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animationsLocked = true;
                        }
                    })
                    .start();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind, because its state is set only through the show and hide
        // methods.
        if (holder instanceof ItemViewHolder) {
            runEnterAnimation(holder.itemView, position);
            ((ItemViewHolder) holder).setData(position);
        }
    }

    @Override
    public int getItemCount() {
        return carList.size() + 1;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iv_car_pic;
        TextView tv_car_name;
        TextView tv_company_name;
        TextView tv_station_name;
        TextView tv_price;
        TextView tv_hour_day;
        TextView tv_car_type;
        TextView tv_instance;
        TextView tv_battery_distance;
        TextView tv_licence;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            iv_car_pic = itemView.findViewById(R.id.iv_car_pic);
            tv_car_name = itemView.findViewById(R.id.tv_car_name);
            tv_company_name = itemView.findViewById(R.id.tv_company_name);
            tv_station_name = itemView.findViewById(R.id.tv_station_name);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_hour_day = itemView.findViewById(R.id.tv_hour_day);
            tv_car_type = itemView.findViewById(R.id.tv_car_type);
            tv_instance = itemView.findViewById(R.id.tv_instance);
            tv_battery_distance = itemView.findViewById(R.id.tv_battery_distance);
            tv_licence = itemView.findViewById(R.id.tv_licence);
        }

        public void setData(int position) {
            Glide.with(context).load(carList.get(position).carPic).placeholder(R.drawable.car_default).into(iv_car_pic);
            tv_car_name.setText(carList.get(position).carName);
            tv_company_name.setText(carList.get(position).companyName);
            tv_station_name.setText(carList.get(position).stationName);
            tv_price.setText("¥" + carList.get(position).price);
            // Price type "0" adds an hourly-average suffix and "1" a daily-average suffix.
            if (carList.get(position).priceType.equals("0")) {
                tv_hour_day.setText("/时均");
            } else if (carList.get(position).priceType.equals("1")) {
                tv_hour_day.setText("/日均");
            }
            //显示套餐的价格
            if (!comboId.equals("")) {
                tv_hour_day.setVisibility(View.GONE);
                params = (RelativeLayout.LayoutParams) tv_price.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tv_price.setLayoutParams(params);
            }
            String transmission = carList.get(position).transmission;
            String power = carList.get(position).power;
            // Power "0" is a fuel car, so the range text is hidden and transmission "1" or "0"
            // picks the automatic or manual label. Power "1" is electric.
            if (power.equals("0")) {
                tv_battery_distance.setVisibility(View.GONE);
                if (transmission.equals("1")) {
                    tv_car_type.setText("自/油");
                } else if (transmission.equals("0")) {
                    tv_car_type.setText("手/油");
                }
            } else if (power.equals("1")) {
                tv_car_type.setText("自/电");
                tv_battery_distance.setVisibility(View.VISIBLE);
                // A range value is shown first if present. Otherwise the charge percent is shown
                // with "%" added only if it is missing, so "80" and "80%" both display as 80%. If
                // neither is present the row is hidden.
                if (carList.get(position).electricVolume != null && !carList.get(position).electricVolume.equals("")) {
                    tv_battery_distance.setText("续航" + carList.get(position).electricVolume);
                } else if (carList.get(position).electricPercent != null && !carList.get(position).electricPercent.equals("")) {
                    if (carList.get(position).electricPercent.contains("%")) {
                        tv_battery_distance.setText("电量" + carList.get(position).electricPercent);
                    } else {
                        tv_battery_distance.setText("电量" + carList.get(position).electricPercent + "%");
                    }
                } else {
                    tv_battery_distance.setVisibility(View.GONE);
                }
            }
            tv_instance.setText(carList.get(position).distance);
            // The licence plate goes through MyApplication.hiddenLicense before it is shown.
            tv_licence.setText(MyApplication.hiddenLicense(carList.get(position).license));
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The holder's current position is reported, which indexes carList for item rows.
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mListener = listener;
    }

}
