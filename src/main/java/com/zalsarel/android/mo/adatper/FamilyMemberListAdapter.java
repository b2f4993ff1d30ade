/*
 * Backs a list of family members. Each row shows the member's name, or a hint string when the name
 * fails TextUtil.isValidate. It also shows an avatar loaded through ImageLoaderManager with a
 * default chosen by role or gender, and a trailing icon that marks the selected row. Callers
 * replace the list with setDataSource and choose the highlighted row with setSelection. Tapping an
 * avatar, while that is enabled, opens the member's details screen.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.FamilyMemberDetailsActivity;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberListAdapter extends BaseListAdapter {

	/**
	 * Starts empty, so getCount returns 0 before setDataSource is called. setDataSource then
	 * stores the caller's list reference, so later changes to that list appear on the next
	 * refresh.
	 */
	private List<DTOFamilyMember> families = new ArrayList<DTOFamilyMember>();
	/**
	 * Index of the highlighted row. -1 matches no position, so every row shows the right arrow
	 * until setSelection is called.
	 */
	private int selection = -1;
	/**
	 * Shared across getView calls; it only holds the holder of the row being bound at that moment.
	 */
	ViewHolder holder;
	private boolean mImageEnableClick = true;

	public FamilyMemberListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return families.size();
	}

	@Override
	public Object getItem(int position) {
		return families.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view without a tag has no holder to reuse, so it is handled like a missing
		// view and a fresh row is inflated.
		if (convertView == null || (convertView.getTag() == null)) {
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_familymember_picker, null);
			holder.mFamilyMemberAvatar = (ImageView) convertView.findViewById(R.id.mFamilyMemberAvatar);
			holder.mFamilyMemberName = (TextView) convertView.findViewById(R.id.mFamilyMemberName);
			holder.mRightArrow = (ImageView) convertView.findViewById(R.id.mRightArrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final DTOFamilyMember fm = families.get(position);
		String name = fm.getDisplayedName();
		if(!TextUtil.isValidate(name)){
			name = getContext().getString(R.string.hint_input_nick);
		}
		holder.mFamilyMemberName.setText(name);
		
		// The listener captures fm, the member at this position, so a tap opens that member's
		// details.
		if(mImageEnableClick){
			holder.mFamilyMemberAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					launchFamilyDetailScreen(fm);
				}
			});
		}
		
 		int defaultImageResourceId;
 		// Baby members get a fixed baby avatar resource and everyone else a gender-based one;
 		// either is passed to displayImage together with the profile picture.
 		if (fm.isRoleBaby()) {
 			defaultImageResourceId = R.drawable.icon_avatar_default_baby; 
 		} else {
 			defaultImageResourceId = ImageLoaderManager.getDefaultUserAvatarByGender(fm.getGender());
 		}
 		ImageLoaderManager.displayImage(fm.getProfilePicture(), holder.mFamilyMemberAvatar,
 				defaultImageResourceId, 150);
		
 		// Both branches make the arrow visible and differ only in icon. For example, with
 		// selection 2, row 2 shows the okay icon and rows 0, 1 and 3 show the right arrow.
 		if(position == selection){
			holder.mRightArrow.setVisibility(View.VISIBLE);
			holder.mRightArrow.setImageResource(R.drawable.icon_okay);
		}else{
			holder.mRightArrow.setVisibility(View.VISIBLE);
			holder.mRightArrow.setImageResource(R.drawable.icon_arrow_right);
		}
		return convertView;
	}
	
	private void launchFamilyDetailScreen(DTOFamilyMember mMember) {
		// Packs the member entity's id under the key extra:userId into the bundle handed to
		// launchScreen.
		Bundle bd = new Bundle();
		bd.putString("extra:userId", mMember.getEntity().getId());
		launchScreen(FamilyMemberDetailsActivity.class, bd);
	}

	public void setDataSource(List<DTOFamilyMember> informations) {
		this.families = informations;
	}

	class ViewHolder {
		ImageView mFamilyMemberAvatar;
		TextView mFamilyMemberName;
		ImageView mRightArrow;
	}
	
	/**
	 * Read in getView, so it only affects rows bound after the call.
	 */
	public void setSelection(int selectionIndex){
		selection = selectionIndex;
	}
	
	/**
	 * Read in getView when each row is bound; it only decides whether a new avatar click listener
	 * is attached.
	 */
	public void setImgEnableClick(boolean enableClick){
		this.mImageEnableClick = enableClick;
	}
	
	public int getSelection(){
		return selection;
	}
	
}
