/*
 * Shows an alphabetized city list with a letter header at the start of each group, and finds the
 * first row for a given letter. setDataResourcec copies the cities into the adapter's own list;
 * getView and getPositionForSection both read that list. The headers and the lookup therefore
 * assume the list is sorted by its upper-case key.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.DTOCityItem;
import com.zalsarel.android.mo.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表适配器
 */
public class CityListAdapter extends BaseListAdapter {

    // 数据资源
    private List<DTOCityItem> mDataResource;

    public CityListAdapter(Context context) {
        super(context);
        mDataResource = new ArrayList<DTOCityItem>();
    }

    /**
     * 设置数据资源
     */
    public void setDataResourcec(List<DTOCityItem> dataResource) {
        // Clears before copying, so a null or invalid list leaves the adapter empty.
        mDataResource.clear();
        if (CollectionUtil.isValidate(dataResource)) {
            mDataResource.addAll(dataResource);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取数据资源
     */
    public List<DTOCityItem> getDataResource() {
        // Returns the live internal list; edits made through it do not call notifyDataSetChanged.
        return mDataResource;
    }

    /**
     * 清除数据，刷新列表；
     */
    public void clear() {
        mDataResource.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataResource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataResource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reassigned on every getView call.
     */
    ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without a tag is treated like a missing one and inflated afresh.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_city_picker, null);
            holder.mCityName = (TextView) convertView.findViewById(R.id.mCityName);
            holder.titleText = (TextView) convertView.findViewById(R.id.cityTitle);
            holder.mCityFullName = (TextView) convertView.findViewById(R.id.mCityFullName);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }

        DTOCityItem city = mDataResource.get(position);
        holder.mCityName.setText(city.getName());
        holder.titleText.setText(city.getUpperCase());
        holder.mCityFullName.setText(city.getFullName());

        if (position == 0) {
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            // 列表按首字母排序，只在每组首字母的第一项显示标题

            // 获得前一个城市的首字母
            String lastSort = mDataResource.get(position - 1).getUpperCase();
            // 前后sort不同，代表 跳转到下一个 首字母了
            holder.titleText.setVisibility(lastSort.equals(city.getUpperCase()) ? View.GONE : View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 根据首字母的Char ascii值获取该分类第一次出现的位置，找不到时返回-1
     */
    public int getPositionForSection(int section) {
        // Linear scan comparing each key's first character, upper-cased, with the section code,
        // e.g. section 66 ('B') returns the first city whose key starts with B. Every key must be
        // non-empty for charAt(0).
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mDataResource.get(i).getUpperCase();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 缓存item中的控件，减少findViewById调用
     */

    class ViewHolder {
        TextView mCityName;
        TextView mCityFullName;
        TextView titleText;
        View line;
    }

}
