/*
 * Lists time zones by their displayed city name. The adapter owns its list: setDataResource clears
 * it and copies the given entries in. Both setDataResource and clear notify the view. getItemId
 * returns the position.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.DTOBaseZone;

import java.util.ArrayList;
import java.util.List;

public class TimezoneAdapter extends BaseListAdapter {
    private List<DTOBaseZone> mDataResource = new ArrayList<DTOBaseZone>();

    public TimezoneAdapter(Context context) {
        super(context);
    }

    public void setDataResource(List<? extends DTOBaseZone> result) {
        // Clearing and then copying means later changes to the caller's list do not reach the
        // adapter. A null result throws at addAll.
        mDataResource.clear();
        mDataResource.addAll(result);
        notifyDataSetChanged();
    }

    public List<DTOBaseZone> getDataResource() {
        // Returns the internal list itself, so changes made through it appear after the next
        // notify.
        return mDataResource;
    }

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
        return position;
    }

    ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view with no tag is inflated again because the holder is read from the tag.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(
                    R.layout.timezone_config_listitem, null);
            holder.timezoneTV = (TextView) convertView
                    .findViewById(R.id.timezone_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DTOBaseZone timezone = mDataResource.get(position);
        holder.timezoneTV.setText(timezone.getDisplayedCityName());
        return convertView;
    }

    class ViewHolder {
        TextView timezoneTV;
    }
}
