/*
 * Lists weight measurement history in an expandable list: each group is a MeasurementRecordList,
 * and its children are that group's records. A collapsed group shows its date, its record count
 * and a preview of its first record. The preview is drawn by the same displayChildView used for
 * child rows, through a ChildViewHolder built over an embedded view. displayChildView fills the
 * weight and, in the second value slot, fetal weight for the pregnant state, growth percentage
 * when the baby flag is set, or body fat percentage otherwise. Child-row clicks go to the listener
 * from setmOnChildClickListener, and long presses can open a delete dialog whose confirmation
 * calls the long-click listener and then onDelete.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.MeasurementRecord;
import com.zalsarel.android.mo.domain.dto.MeasurementRecordList;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.dialog.DialogLongClickDelFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogWeightAbnormalFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class WeightHistoryAdapter extends BaseExpandableListAdapter {
	/**
	 * Owned list: setDataResource and clear change it in place, so the reference returned by
	 * getmDataResource stays the same object.
	 */
	private List<MeasurementRecordList> mDataResource;
	private LayoutInflater inflater;
	private ExpandableListView.OnChildClickListener mOnChildClickListener;
	/**
	 * Chooses growth percentage over body fat percentage for records that are not in the pregnant
	 * state.
	 */
	private boolean isBaby;
	private DialogWeightAbnormalFragment.WeightAbnormalListener mWeightAbnormalListener;
	private ItemLongClickListener mItemLongClickListener;
	private Context context;
	
	/**
	 * Passed to onDelete when a record is deleted; while it is null the long-press dialog is not
	 * offered.
	 */
	private Entity targetEntity;
	
	public WeightHistoryAdapter(Context context) {
		mDataResource = new ArrayList<MeasurementRecordList>();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setmOnChildClickListener(ExpandableListView.OnChildClickListener mOnChildClickListener) {
		this.mOnChildClickListener = mOnChildClickListener;
	}
	
	public void setBaby(boolean isBaby){
		this.isBaby = isBaby;
	}
	
	public void setWeightAbnormalListener(DialogWeightAbnormalFragment.WeightAbnormalListener l){
		mWeightAbnormalListener = l;
	}
	
	public void setItemLongClickListener(ItemLongClickListener mItemLongClickListener) {
		this.mItemLongClickListener = mItemLongClickListener;
	}

	public void setEntity(Entity entity){
		this.targetEntity = entity;
	}
	
	/**
	 * Copies the given records only when CollectionUtil accepts the list, so a rejected input
	 * leaves the adapter empty; either way the list is redrawn.
	 */
	public void setDataResource(List<MeasurementRecordList> data) {
		mDataResource.clear();
		if(CollectionUtil.isValidate(data)){
			mDataResource.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void clear(){
		mDataResource.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the internal list itself, so changes made through it are seen by the adapter but do
	 * not trigger a redraw by themselves.
	 */
	public List<MeasurementRecordList> getmDataResource() {
		return mDataResource;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDataResource.get(groupPosition).getRecords().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are just positions within the group, so the same ids repeat in every group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mDataResource.get(groupPosition).getRecords().size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Read before the holder is set up; the listeners below capture this record and its
        // positions.
        final MeasurementRecord mMeasurementRecord = mDataResource.get(groupPosition).getRecords().get(childPosition);
        ChildViewHolder mChildViewHolder = null;
        if(convertView == null){
            mChildViewHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.weight_history_childitem, null);
            mChildViewHolder.dateText = (TextView) convertView.findViewById(R.id.dateText);
            mChildViewHolder.weightText = (TextView) convertView.findViewById(R.id.weightText);
            mChildViewHolder.bfpText = (TextView) convertView.findViewById(R.id.bfpText);
            mChildViewHolder.weightUnitText = (TextView) convertView.findViewById(R.id.weightUnitText);
            mChildViewHolder.bfpUnitText = (TextView) convertView.findViewById(R.id.bfpUnitText);
            mChildViewHolder.warnImage = (ImageView) convertView.findViewById(R.id.warnImage);
            mChildViewHolder.crossIV = (ImageView) convertView.findViewById(R.id.crossIV);
            mChildViewHolder.bfpIcon = (ImageView) convertView.findViewById(R.id.bfpIcon);
            mChildViewHolder.weightIcon = (ImageView) convertView.findViewById(R.id.weightIcon);
            mChildViewHolder.bfpFetalWeightStateTV = (TextView) convertView.findViewById(R.id.bfpFetalWeightStateTV);
            mChildViewHolder.containerRL = convertView.findViewById(R.id.containerRL);
            convertView.setTag(mChildViewHolder);
        }else{
        	mChildViewHolder = (ChildViewHolder)convertView.getTag();
        }
        
        // Listeners are attached again on every call, so a recycled row view acts on the record it
        // now shows rather than on the one it showed before.
        mChildViewHolder.containerRL.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The dialog is offered only for records not marked abnormal, and only once both
				// the abnormal-weight listener and the target entity have been set.
				if(!mMeasurementRecord.isAbnormal() 
						&& mWeightAbnormalListener != null && targetEntity != null){
					DialogLongClickDelFragment.show((BaseActivity)context, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							confirmDelData(groupPosition, childPosition,mMeasurementRecord.getTime());
						}
					});
				}
				// Returns false, so the long press is not reported as consumed.
				return false;
			}
        });
        
        // Final copy of the row view so the click listener can pass it on.
        final View tempConvertView = convertView;
        mChildViewHolder.containerRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnChildClickListener != null){
					// Forwards with a null parent view and the row view's own id as the id
					// argument.
					mOnChildClickListener.onChildClick(null, tempConvertView, groupPosition, childPosition, tempConvertView.getId());
				}
			}
		});

        displayChildView(mChildViewHolder,mMeasurementRecord,groupPosition,childPosition);
		return convertView;
	}

	/**
	 * Calls the long-click listener first and then onDelete with the entity and the record's time;
	 * both listeners must be set, since neither is checked here.
	 */
	private void confirmDelData(int groupPosition, int childPosition, long time){
		mItemLongClickListener.onLongClick(groupPosition, childPosition);
		mWeightAbnormalListener.onDelete(targetEntity, time);
	}
	
	private void displayChildView(ChildViewHolder mChildViewHolder,final MeasurementRecord mMeasurementRecord,
			int groupPosition,int childPosition){
		mChildViewHolder.dateText.setText(TimeUtil.toHHMM(mMeasurementRecord.getTime()));
		int wightUnit = UnitConverter.getWeightUnit();
		String weight;
		// The converted weight is divided by 1000 before formatting, so a converted value of 65500
		// is formatted from 65.5; a zero weight shows the default symbol instead.
		double curWeight = UnitConverter.getConvertedWeight(mMeasurementRecord.getWeight());
		if (curWeight == 0){
			weight = context.getString(R.string.default_symbol);
		} else {
			weight = TextUtil.getDoubleFormat(curWeight / 1000, false);
		}
		mChildViewHolder.weightText.setText(weight);
		// getWeightUnit yields a string resource id for the current unit, which is resolved here.
		mChildViewHolder.weightUnitText.setText(context.getString(wightUnit));
		mChildViewHolder.warnImage.setVisibility(mMeasurementRecord.isAbnormal() ? View.VISIBLE : View.INVISIBLE);
        // The cross image is hidden only for the last record of the group: with 3 records,
        // childPosition 2 gives 3 == 2 + 1, so it is GONE.
        mChildViewHolder.crossIV.setVisibility(mDataResource.get(groupPosition).getRecords().size() == childPosition + 1 ? View.GONE : View.VISIBLE);
        String bfpValue ;
        // Reset to dark grey on every bind, because the baby branch may recolour the text by
        // growth status and row views are recycled.
        mChildViewHolder.bfpText.setTextColor(context.getResources().getColor(R.color.dark_grey_color));
        // The pregnant state takes precedence over the baby flag.
        if(mMeasurementRecord.getState() == DTOUserProfile.PhysicalState.PREGNANT){
        	String bfpUnit = ChartDataHandle.getBabyWeightUnit(mMeasurementRecord.getFetalWeight());
        	
        	// Unit and value both come from the fetal weight through ChartDataHandle; a zero fetal
        	// weight shows the default symbol.
        	bfpValue = mMeasurementRecord.getFetalWeight() == 0 ? context.getString(R.string.default_symbol) : ChartDataHandle.getBabyWeightByUnitConfig(mMeasurementRecord.getFetalWeight());
        	mChildViewHolder.bfpText.setText(bfpValue);
        	mChildViewHolder.bfpUnitText.setText(bfpUnit);
            mChildViewHolder.bfpUnitText.setTextColor(context.getResources().getColor(R.color.normal_grey_color));
            mChildViewHolder.bfpFetalWeightStateTV.setText(R.string.physique_report_baby_estimating_weight);
            mChildViewHolder.bfpIcon.setVisibility(View.VISIBLE);
            mChildViewHolder.weightIcon.setVisibility(View.VISIBLE);
            mChildViewHolder.bfpIcon.setImageResource(R.drawable.fetal_target_icon);
        }else{
        	if(isBaby){
        		// A zero growth percentage shows the default symbol.
        		bfpValue = mMeasurementRecord.getGrowthPercentage() == 0 ? context.getString(R.string.default_symbol) :  TextUtil.getDoubleFormat(mMeasurementRecord.getGrowthPercentage(), false);
        		mChildViewHolder.bfpText.setText(bfpValue);
        		mChildViewHolder.bfpUnitText.setText(R.string.unit_percent);
        		mChildViewHolder.bfpUnitText.setTextColor(context.getResources().getColor(R.color.normal_grey_color));
        		// With no growth status, the value keeps the dark grey and the unit keeps the
        		// normal grey set above.
        		if(mMeasurementRecord.getGrowthStatus() != null){
        			mChildViewHolder.bfpText.setTextColor(context.getResources().getColor(mMeasurementRecord.getGrowthStatus().getColor()));
        			mChildViewHolder.bfpUnitText.setTextColor(context.getResources().getColor(mMeasurementRecord.getGrowthStatus().getColor()));
        		}
        		mChildViewHolder.bfpFetalWeightStateTV.setText(R.string.growth);
        		// Both icons are hidden in growth mode, while the other two modes show them and
        		// set the icon image.
        		mChildViewHolder.bfpIcon.setVisibility(View.INVISIBLE);
        		mChildViewHolder.weightIcon.setVisibility(View.INVISIBLE);
        	}else{
        		// Body fat percentage, with zero shown as the default symbol.
        		bfpValue = mMeasurementRecord.getBfp() == 0 ? context.getString(R.string.default_symbol) :  TextUtil.getDoubleFormat(mMeasurementRecord.getBfp(), false);
        		mChildViewHolder.bfpText.setText(bfpValue);
        		mChildViewHolder.bfpUnitText.setText(R.string.unit_percent);
                mChildViewHolder.bfpUnitText.setTextColor(context.getResources().getColor(R.color.normal_grey_color));
                mChildViewHolder.bfpFetalWeightStateTV.setText(R.string.bfp);
                mChildViewHolder.bfpIcon.setVisibility(View.VISIBLE);
                mChildViewHolder.weightIcon.setVisibility(View.VISIBLE);
                mChildViewHolder.bfpIcon.setImageResource(R.drawable.bfp_target_icon);
        	}
        }
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return mDataResource.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mDataResource.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The day of the group's first record, so an expanded group keeps its state when groups
		// before it are removed.
		return TimeUtil.toDays(mDataResource.get(groupPosition).getRecords().get(0).getTime());
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Every group must hold at least one record, since its first record supplies the date and
        // the collapsed preview; getGroupId relies on the same record.
        MeasurementRecord mMeasurementRecord = mDataResource.get(groupPosition).getRecords().get(0);
        GroupViewHolder mGroupViewHolder = null;
        if(convertView == null){  
            convertView = inflater.inflate(R.layout.weight_history_groupitem, null);
            View firstChildView = convertView.findViewById(R.id.firstChildView);
            mGroupViewHolder = new GroupViewHolder(firstChildView);
            mGroupViewHolder.dateText = (TextView) convertView.findViewById(R.id.dateText);
            mGroupViewHolder.arrawImage = (ImageView) convertView.findViewById(R.id.arrawImage);
            mGroupViewHolder.recordCountText = (TextView) convertView.findViewById(R.id.recordCountText);
            convertView.setTag(mGroupViewHolder);
        }else{
        	mGroupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        
        mGroupViewHolder.arrawImage.setImageResource(isExpanded ? R.drawable.arrow_up_icon : R.drawable.arrow_down_icon);
        mGroupViewHolder.dateText.setText(TimeUtil.fromTheCurrentTime(context, mMeasurementRecord.getTime()));
        // The record count is inserted into a format string resource.
        mGroupViewHolder.recordCountText.setText(String.format(context.getString(R.string.weight_record_count),mDataResource.get(groupPosition).getRecords().size()));
        // The preview row is shown only while collapsed; once expanded, the real child rows take
        // its place.
        mGroupViewHolder.firstChildView.setVisibility(isExpanded?View.GONE:View.VISIBLE);
        if(!isExpanded){
        	// Passes the last child index rather than 0 so displayChildView hides the cross image
        	// on the preview: with 4 records it passes 3, and 4 == 3 + 1.
        	displayChildView(mGroupViewHolder.mChildViewHolder, mMeasurementRecord, groupPosition, mDataResource.get(groupPosition).getRecords().size()-1);
        }
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row is selectable.
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Holds the group row's views plus a ChildViewHolder filled from the embedded preview view, so
	 * displayChildView can draw the preview exactly like a child row.
	 */
	public class GroupViewHolder{
		public GroupViewHolder(View firstChildView) {
			super();
			this.firstChildView = firstChildView;
			mChildViewHolder = new ChildViewHolder();
			mChildViewHolder.dateText = (TextView) this.firstChildView.findViewById(R.id.dateText);
            mChildViewHolder.weightText = (TextView) this.firstChildView.findViewById(R.id.weightText);
            mChildViewHolder.bfpText = (TextView) this.firstChildView.findViewById(R.id.bfpText);
            mChildViewHolder.weightUnitText = (TextView) this.firstChildView.findViewById(R.id.weightUnitText);
            mChildViewHolder.bfpUnitText = (TextView) this.firstChildView.findViewById(R.id.bfpUnitText);
            mChildViewHolder.warnImage = (ImageView) this.firstChildView.findViewById(R.id.warnImage);
            mChildViewHolder.crossIV = (ImageView) this.firstChildView.findViewById(R.id.crossIV);
            mChildViewHolder.bfpIcon = (ImageView) this.firstChildView.findViewById(R.id.bfpIcon);
            mChildViewHolder.weightIcon = (ImageView) this.firstChildView.findViewById(R.id.weightIcon);
            mChildViewHolder.bfpFetalWeightStateTV = (TextView) this.firstChildView.findViewById(R.id.bfpFetalWeightStateTV);
		}
		
		ImageView arrawImage;
        TextView dateText;
        TextView recordCountText;
        View firstChildView;
        ChildViewHolder mChildViewHolder;
	}
	
	/**
	 * Cached views of one record row, stored as the row view's tag so recycled views skip the
	 * lookups.
	 */
	public class ChildViewHolder {
		TextView dateText;
        TextView weightText;
        TextView bfpText;
        TextView weightUnitText;
        TextView bfpUnitText;
        ImageView warnImage;
        ImageView crossIV;
        ImageView bfpIcon;
        ImageView weightIcon;
        TextView bfpFetalWeightStateTV;
        View containerRL;
	}
	
	/**
	 * Told which row was confirmed for deletion, before onDelete is called on the abnormal-weight
	 * listener.
	 */
	public interface ItemLongClickListener{
		public void onLongClick(int groupPosition, int childPosition);
	}
}
