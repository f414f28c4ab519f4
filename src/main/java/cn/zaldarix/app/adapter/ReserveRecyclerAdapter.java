/*
 * Shows the list of cars that can be reserved, with one extra footer row after the last car.
 * getItemCount counts that footer, and getItemViewType gives it to the last position. Creating the
 * footer holder stores its views in adapter fields, and showLoading, showErr, showNoMore and
 * hideFooter switch them. Those four methods need the footer to have been created first, because
 * the fields stay null until then. Callers fill the list returned by getList and then notify the
 * adapter. Each item row slides and fades in once per position until the first such animation
 * ends.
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
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.bean.ReserveCarBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ReserveRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	/**
	 * Set to true when any enter animation ends and never cleared here, so after that no row
	 * animates again.
	 */
	private boolean animationsLocked = false;
	/**
	 * Highest position animated so far; only positions above it animate, so scrolling back up does
	 * not replay the effect.
	 */
	private int lastAnimatedPosition = -1;
	/**
	 * Never changed here, so it stays true and the start delay is always the list size times the
	 * position.
	 */
	private boolean delayEnterAnimation = true;
	private final static int TYPE_ITEM = 0;
	private final static int TYPE_FOOTER = 1;
	private Context context;
	private List<ReserveCarBean> carList;
	private MyItemClickListener mListener;
	/**
	 * Footer views, held by the adapter rather than the holder; if the footer is created again,
	 * these point to the newest one.
	 */
	private LinearLayout loading;
	private TextView tv_info;
	private TextView tv_err;

	public ReserveRecyclerAdapter(Context context, MyItemClickListener listener)
	{
		this.context = context;
		this.mListener = listener;
		// Starts empty, so getItemCount is 1 and only the footer shows, in its loading state.
		carList = new ArrayList<ReserveCarBean>();
	}

	public List<ReserveCarBean> getList()
	{
		// Returns the live list, not a copy, so changes made by callers show up after a notify
		// call.
		return carList;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder mHolder = null;
		View v;
		if (viewType == TYPE_ITEM)
		{
			v = LayoutInflater.from(context).inflate(R.layout.reserve_item, parent, false);
			mHolder = new ItemViewHolder(v);
		} else if (viewType == TYPE_FOOTER)
		{
			v = LayoutInflater.from(context).inflate(R.layout.item_list_footer, parent, false);
			tv_info = v.findViewById(R.id.tv_info);
			loading = v.findViewById(R.id.loading);
			tv_err = v.findViewById(R.id.tv_err);
			// A newly created footer always starts in the loading state.
			showLoading();
			mHolder = new FooterViewHolder(v);
		}

		return mHolder;
	}

	/**
	 * Each state method makes at most one of the three footer parts visible and hides the others.
	 */
	public void showLoading()
	{
		loading.setVisibility(View.VISIBLE);
		tv_info.setVisibility(View.GONE);
		tv_err.setVisibility(View.GONE);
	}

	public void showErr()
	{
		loading.setVisibility(View.GONE);
		tv_info.setVisibility(View.GONE);
		tv_err.setVisibility(View.VISIBLE);
	}

	public void showNoMore()
	{
		loading.setVisibility(View.GONE);
		tv_info.setVisibility(View.VISIBLE);
		tv_info.setText("没有更多车型信息");
		tv_err.setVisibility(View.GONE);
	}

	/**
	 * 将feetView的实现效果隐藏
	 */
	public void hideFooter()
	{
		loading.setVisibility(View.GONE);
		tv_info.setVisibility(View.GONE);
		tv_err.setVisibility(View.GONE);
	}

	@Override
	public int getItemViewType(int position)
	{
		// The footer is always last: with 3 cars the count is 4, so position 3 is the footer and
		// positions 0 to 2 are items.
		if (position + 1 == getItemCount())
		{
			return TYPE_FOOTER;

		} else
		{
			return TYPE_ITEM;
		}
	}

	private void runEnterAnimation(View view, int position)
	{
		if (animationsLocked)
			return;
		if (position > lastAnimatedPosition)
		{
			lastAnimatedPosition = position;
			// Starts 140 px lower and invisible; with 10 cars, position 3 waits 10 × 3 = 30 ms
			// before it eases up into place over 300 ms.
			view.setTranslationY(140);
			view.setAlpha(0.f);
			view.animate().translationY(0).alpha(1.f).setStartDelay(delayEnterAnimation ? carList.size() * position : 0).setInterpolator(new DecelerateInterpolator(2.f)).setDuration(300).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					animationsLocked = true;
				}
			}).start();
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The footer binds nothing here; its look is set only through the state methods.
		if (holder instanceof ItemViewHolder)
		{
			runEnterAnimation(holder.itemView, position);
			((ItemViewHolder) holder).setData(position);
		}
	}

	@Override
	public int getItemCount()
	{
		return carList.size() + 1;
	}

	public void setOnItemClickListener(MyItemClickListener listener)
	{
		this.mListener = listener;
	}

	class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		ImageView iv_car_pic;
		TextView tv_car_name;
		TextView tv_company_name;
		TextView tv_station_name;
		TextView tv_price;
		TextView tv_hour_day;
		TextView tv_car_type;
		TextView tv_instance;

		public ItemViewHolder(View itemView)
		{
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
		}

		public void setData(int position)
		{
			// Reads the car at the adapter position; priceType, power and transmission must be
			// non-null or the equals calls below throw.
			Glide.with(context).load(carList.get(position).carTypePic).placeholder(R.drawable.car_default).into(iv_car_pic);
			tv_car_name.setText(carList.get(position).carTypeName);
			tv_company_name.setText(carList.get(position).companyName);
			tv_station_name.setText(carList.get(position).storeName);
			tv_price.setText("￥" + carList.get(position).price);
			// A priceType not listed here leaves the unit empty, and power and transmission values
			// not handled below leave the car type empty, rather than a recycled row's old text.
			tv_hour_day.setText("");
			tv_car_type.setText("");
			if (carList.get(position).priceType.equals("2"))
			{
				tv_hour_day.setText("/日");
			} else if (carList.get(position).priceType.equals("3"))
			{
				tv_hour_day.setText("/月");
			} else if (carList.get(position).priceType.equals("4"))
			{
				tv_hour_day.setText("/季");
			} else if (carList.get(position).priceType.equals("5"))
			{
				tv_hour_day.setText("/半年");
			} else if (carList.get(position).priceType.equals("6"))
			{
				tv_hour_day.setText("/年");
			}
			String transmission = carList.get(position).transmission;
			String power = carList.get(position).power;
			// Power "0" picks automatic or manual from transmission "1" or "0"; power "1" is shown
			// as automatic electric whatever the transmission.
			if (power.equals("0"))
			{
				if (transmission.equals("1"))
				{
					tv_car_type.setText("自/油");
				} else if (transmission.equals("0"))
				{
					tv_car_type.setText("手/油");
				}
			} else if (power.equals("1"))
			{
				tv_car_type.setText("自/电");
			}
			tv_instance.setText(carList.get(position).distance);
		}

		@Override
		public void onClick(View v)
		{
			if (mListener != null)
			{
				// Passes the clicked row's adapter position, which is also its index in carList.
				mListener.onItemClick(v, getPosition());
			}

		}
	}

	class FooterViewHolder extends RecyclerView.ViewHolder
	{
		public FooterViewHolder(View itemView)
		{
			super(itemView);
		}
	}
}
