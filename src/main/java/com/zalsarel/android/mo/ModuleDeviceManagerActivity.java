/*
 * Lists the user's bound devices in a grid. They are fetched from the server when the view is
 * created and again on each REFRESH_DEVICE notification. A successful fetch is written to the
 * local device and voltage stores before the grid's backing list is replaced. A failed fetch falls
 * back to the locally stored devices and shows the API error view only when there are none. The
 * adapter reads mArrayListDevice directly, so each change to it is followed by
 * notifyDataSetChanged. Tapping a device marks it read locally before its detail screen opens, and
 * the top-bar text opens device scanning.
 */
package com.zalsarel.android.mo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.controller.DTOVoltageController;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.widget.TopBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModuleDeviceManagerActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Backing list for DeviceAdapter. It holds the same DTOUserDevice objects that onItemClick
     * mutates, so a read flag set there appears after the next notify.
     */
    private ArrayList<DTOUserDevice> mArrayListDevice = new ArrayList<DTOUserDevice>();

    private GridView mGridViewDevice;

    private DeviceAdapter mDeviceAdapter;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_device_manager);
    }

    @Override
    protected void onInitilizeView() {
        mGridViewDevice = (GridView) findViewById(R.id.gridViewDevice);
        mDeviceAdapter = new DeviceAdapter();
        mGridViewDevice.setAdapter(mDeviceAdapter);
        mGridViewDevice.setOnItemClickListener(this);
    }
    
    @Override
    protected void onActivityViewCreated() {
    	super.onActivityViewCreated();
    	registerNotification(DataSetNotification.NotificationType.REFRESH_DEVICE);
    	requestBindedDevices();
    }
    
    @Override
    protected void onNeedRefreshDataSet(List<DataSetNotification.NotificationType> types) {
    	requestBindedDevices();
    	// After reloading, announces a local device change under REFRESH_LOCAL_DEVICE_CHANGED, a
    	// type separate from the REFRESH_DEVICE one this screen registered for.
    	DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_LOCAL_DEVICE_CHANGED);
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled,
            int leftdrawable, int title, int rightDrawable) {
        super.onConfigNavigationMenu(true, 0,
                R.string.common_menu_devices, R.string.device_btn_adddevice, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    protected void onNavigationRightClicked(View v) {
    	Bundle bd = new Bundle();
    	bd.putBoolean("param_nav_homescreen_enabled", false);
        launchScreen(RadarDeviceScanActivity.class, bd);
        StatisticsAnalizer.onEvent(this, 230104);
    }
    
    private void requestBindedDevices() {
        showProgressLoading();
        RestApi.get().retrieveBindedDevices(
                new RequestCallback<DTOUserDevice[]>() {
                    @Override
                    public void onSuccess(Object tag, DTOUserDevice[] t) {
                        dismissProgressLoading();
                        setNotificationUpdated(DataSetNotification.NotificationType.REFRESH_DEVICE);
                        
                        // A null response is treated as an empty list for the local stores. In
                        // that case DeviceController and DTOVoltageController are both updated
                        // with nothing.
                        List<DTOUserDevice> devices = t != null ? Arrays.asList(t) : new ArrayList<DTOUserDevice>();
                        DeviceController.updateAll(devices);
                        DTOVoltageController.updateFromDeviceList(devices);
                        // With a null response the grid keeps its previous rows and only the
                        // empty-state layout appears. With an array, even an empty one, the rows
                        // are replaced. For example, zero devices clears the grid and shows the
                        // empty-state layout, while three devices fill three cells and hide it.
                        if (t != null) {
                            mArrayListDevice.clear();
                            mArrayListDevice.addAll(devices);
                            mDeviceAdapter.notifyDataSetChanged();
                            if(devices.size() == 0){
            	                findViewById(R.id.noBindDeviceLayout).setVisibility(View.VISIBLE);
                            }else{
                            	findViewById(R.id.noBindDeviceLayout).setVisibility(View.GONE);
                            }
                        }
                        else {
                            findViewById(R.id.noBindDeviceLayout).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                    	// On failure, devices saved by an earlier successful fetch are shown
                    	// instead of the server result.
                    	List<DTOUserDevice> devices= DeviceController.queryAllDevices();
                    	if(devices==null || devices.isEmpty()){
                    		updateApiErrorGUI(getString(R.string.msg_not_data));
                    	}else{
                    		dismissProgressLoading();
                    		mArrayListDevice.clear();
                    		mArrayListDevice.addAll(devices);
                    		mDeviceAdapter.notifyDataSetChanged();
                    		if(devices.size() == 0){
                    			findViewById(R.id.noBindDeviceLayout).setVisibility(View.VISIBLE);
                    		}else{
                    			findViewById(R.id.noBindDeviceLayout).setVisibility(View.GONE);
                    		}
                    	}
                    }
                });
    }
    
    private void launchDeviceDetailScreen(final DTOUserDevice bindedDevice) {
    	Bundle bd = new Bundle();
    	bd.putSerializable("param_binded_device", bindedDevice);
        launchScreen(DetailDeviceActivity.class, bd);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Grid adapter over mArrayListDevice using the view-holder pattern. A new cell inflates
     * item_device_config and caches its child views in its tag; a recycled cell reuses that
     * holder.
     */
    private class DeviceAdapter extends BaseAdapter {

        /**
         * Holds only the holder of the cell being bound in the current getView call and is
         * reassigned on every call.
         */
        private ViewHolder mViewHolder;

        class ViewHolder {
            private TextView mTxtDeviceTitle;
            private View upgreadeIcon;
            private ImageView deviceImage;
            private View iconNew;
        }

        @Override
        public int getCount() {
            return mArrayListDevice.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayListDevice.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; onItemClick looks rows up by position instead.
            return 0;
        }

        @SuppressLint("InflateParams")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_device_config, null);
                mViewHolder.mTxtDeviceTitle = (TextView) convertView.findViewById(R.id.txtDeviceTitle);
                mViewHolder.deviceImage = (ImageView)convertView.findViewById(R.id.deviceImage);
                mViewHolder.upgreadeIcon = convertView.findViewById(R.id.upgreadeIcon);
                mViewHolder.iconNew = convertView.findViewById(R.id.iconNew);
                convertView.setTag(mViewHolder);
            }
            else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            DTOUserDevice userDevice = mArrayListDevice.get(position);
            if (userDevice != null) {
                mViewHolder.mTxtDeviceTitle.setText(userDevice.getDisplayedName());
                mViewHolder.deviceImage.setImageResource(userDevice.isYoungVersion() ? R.drawable.device_scale_young : R.drawable.device_scale);
                // INVISIBLE keeps the upgrade icon's space, so cells with and without an upgrade
                // share the same layout.
                mViewHolder.upgreadeIcon.setVisibility(userDevice.isHasFirmwareUpgrade() ? View.VISIBLE : View.INVISIBLE);
            }
            // The new-device badge stays visible until onItemClick marks the device read.
            mViewHolder.iconNew.setVisibility(userDevice.hasRead() ? View.GONE : View.VISIBLE);

            return convertView;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        DTOUserDevice mUserDevice = (DTOUserDevice) parent.getAdapter()
                .getItem(position);
        // Only an unread device is written back, so repeated taps do not rewrite the local store.
        // The adapter refresh hides its badge before the detail screen opens.
        if(!mUserDevice.hasRead()){//未读
        	mUserDevice.setHasRead(true);//标记为已读
        	DeviceController.newOrUpdate(mUserDevice);//更新数据库
        	mDeviceAdapter.notifyDataSetChanged();
        }
        launchDeviceDetailScreen(mUserDevice);
    }
}
