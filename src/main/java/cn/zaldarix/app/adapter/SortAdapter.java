/*
 * Adapter for a city list. Each row shows the city name. The row whose position is the first index
 * of its letter also shows that letter as a group header, and getPositionForSection finds that
 * index by a linear scan. The headers group cities correctly only if the list is sorted with
 * PinyinComparator, so that cities sharing a letter sit next to each other.
 */
package cn.zaldarix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zaldarix.app.R;
import cn.zaldarix.app.bean.City;

import java.util.List;

/**
 * 按首字母分组的城市列表: 每组第一行上方显示该组字母
 */
public class SortAdapter extends BaseAdapter {

    private Context context;
    private List<City> list;

    public SortAdapter(Context context, List<City> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // No null check here: the list must be non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_views_sort_city, parent, false);
            holder = new ViewHolder();
            holder.tvLetter = convertView.findViewById(R.id.views_sort_catalog);
            holder.tvTitle = convertView.findViewById(R.id.views_sort_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        City city = list.get(position);
        // The letter is recomputed per row with the same rule PinyinComparator sorts by, so the
        // headers line up with the sort order.
        String letter = PinyinComparator.getSortLetter(city);
        // 该字母的第一行显示字母分组
        if (position == getPositionForSection(letter.charAt(0))) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(letter);
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(city.cityName);
        return convertView;
    }

    /**
     * 第一个首字母为 section 的城市位置, 没有时返回 -1
     */
    public int getPositionForSection(int section) {
        // section is compared as a char code, e.g. 'C' is 67. The scan starts from the first city
        // on every call.
        for (int i = 0; i < list.size(); i++) {
            if (PinyinComparator.getSortLetter(list.get(i)).charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }
}
