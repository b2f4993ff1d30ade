/*
 * Lists user states by name, colouring selected states blue and the rest black. Selection is
 * stored on each UserStateBean's isSelected flag. resetSelectState clears every flag without
 * notifying, so a caller that then marks a new selection must call notifyDataSetChanged to
 * repaint.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.UserStateBean;
import com.zalsarel.android.mo.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class UserStateAdapter extends BaseListAdapter {
    private ArrayList<UserStateBean> dataResource = new ArrayList<UserStateBean>();

    public UserStateAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return dataResource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataResource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row and ignores convertView, so no state carries over from a
        // previous row.
        UserStateBean bean = dataResource.get(position);
        View view = getInflater().inflate(
                R.layout.user_state_listitem, null);
        TextView stateText = (TextView) view.findViewById(R.id.statetext);
        stateText.setText(bean.stateName);

        // Both branches set a colour, so each row's colour depends only on its bean's flag.
        if (bean.isSelected) {
            stateText.setTextColor(getContext().getResources().getColor(
                    R.color.main_blue_color));
        } else {
            stateText.setTextColor(getContext().getResources().getColor(
                    R.color.black));
        }
        return view;
    }

    /**
     * Only clears the flags; the list is not redrawn until a notify.
     */
    public void resetSelectState() {
        for (Iterator<UserStateBean> iterator = dataResource.iterator(); iterator
                .hasNext();) {
            UserStateBean userState = iterator.next();
            userState.isSelected = false;
        }
    }

    public void setDataResource(ArrayList<UserStateBean> result) {
        // When CollectionUtil.isValidate rejects the result, the method returns early, leaving the
        // current list unchanged and unnotified.
        if (!CollectionUtil.isValidate(result)) {
            return;
        }
        dataResource.clear();
        dataResource.addAll(result);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so edits through it change the adapter's data directly.
     */
    public ArrayList<UserStateBean> getDataResource() {
        return dataResource;
    }
}
