/*
 * Builds the side-menu rows, each an icon plus a title, from a list of MenuOptions entries.
 * configDefaultMenu rebuilds that list at field initialization and again on each
 * notifyDataSetChanged. Changes in GlobalSettings.isGlobal() or in the device-guide state
 * therefore appear only after a notify. Callers map a tapped row back to its option through
 * SlidingMenuItem.getTag.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.profile.UserProfileService;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenuAdapter extends BaseListAdapter {
    /**
     * Built during field initialization, which runs after super(context) returns.
     */
    private List<SlidingMenuItem> mItems = configDefaultMenu();

    @Override
    public void notifyDataSetChanged() {
        // The list is rebuilt before the super call, so the list view sees the new items when it
        // queries getCount and getView again.
        mItems = configDefaultMenu();
        super.notifyDataSetChanged();
    }

    public SlidingMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view with no tag is inflated again because the holder is read from the tag.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = (RelativeLayout) getInflater().inflate(
                    R.layout.item_home_sliding_menu, null);
            holder.mIcon = (ImageView) convertView
                    .findViewById(R.id.mSlidingIcon);
            holder.mTitle = (TextView) convertView
                    .findViewById(R.id.mSlidingTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SlidingMenuItem item = mItems.get(position);
        holder.mIcon.setImageResource(item.mIcon);
        holder.mTitle.setText(item.mTitle);

        return convertView;
    }

    class ViewHolder {
        ImageView mIcon;
        TextView mTitle;
    }

    /**
     * Holds resource ids rather than resolved strings or drawables; getView hands them to
     * setImageResource and setText.
     */
    public class SlidingMenuItem {
        MenuOptions mTag;
        int mTitle;
        int mIcon;

        /**
         * The parameter order is icon then title, which is the reverse of the field order.
         */
        private SlidingMenuItem(MenuOptions tag, int mIcon, int mTitle) {
            this.mTag = tag;
            this.mTitle = mTitle;
            this.mIcon = mIcon;
        }

        public MenuOptions getTag() {
            return mTag;
        }
    }

    /**
     * 菜单字段
     */
    public enum MenuOptions {
        /** 消息中心 */
        MESSAGE,
        /** 家庭成员 */
        FAMILY,
        /** 设备管理 */
        DEVICES,

        AppSetting,
        /** 系统设置 */
        ABOUT
    }

    /**
     * The order is MESSAGE, FAMILY, DEVICES, then AppSetting only when global, then ABOUT. ABOUT
     * therefore sits at index 3 normally and at index 4 when global, so getTag identifies an entry
     * where its position cannot.
     */
    private List<SlidingMenuItem> configDefaultMenu() {
        List<SlidingMenuItem> mItems = new ArrayList<SlidingMenuItem>();

        mItems.add(new SlidingMenuItem(MenuOptions.MESSAGE,
                R.drawable.icon_message, R.string.common_menu_message));

        mItems.add(new SlidingMenuItem(MenuOptions.FAMILY,
                R.drawable.icon_family_members, R.string.common_menu_families));

        mItems.add(new SlidingMenuItem(MenuOptions.DEVICES,
                getDeviceIconResource(), R.string.common_menu_devices));
        if (GlobalSettings.isGlobal()) {
            mItems.add(new SlidingMenuItem(MenuOptions.AppSetting,
                    R.drawable.icon_appsetting, R.string.common_menu_appsetting));
        }
        mItems.add(new SlidingMenuItem(MenuOptions.ABOUT,
                R.drawable.icon_settings, R.string.common_menu_settings));

        return mItems;
    }

    /**
     * 获取对应设备的图标
     */
    private int getDeviceIconResource() {
        // Chooses the guide variant of the devices icon while UserProfileService reports that
        // device guidance is needed.
        return UserProfileService.isNeedToGuideDevice() ? R.drawable.icon_devices_guide
                : R.drawable.icon_devices;
    }
}
