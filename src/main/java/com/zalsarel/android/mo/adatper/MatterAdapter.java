/*
 * Binds a mixed list of home-screen to-do entries to rows of one layout supplied by the caller.
 * The list holds plain Objects, and getView picks the binding by runtime type. DTOToDoTask rows
 * show a title, a start time, an invite badge when the task owner differs from the user id
 * captured at construction, and an importance line. DTORecommendToDoTask rows show only a title
 * and a recommend badge. Each row's view lookups are kept in a ViewHolder stored as the row's tag,
 * so a recycled row reuses them.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.ToDoTask;
import com.zalsarel.android.mo.domain.dto.DTORecommendToDoTask;
import com.zalsarel.android.mo.domain.dto.DTOToDoTask;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.ArrayList;

/**
 * 用来展示首页待办事项item的adapter
 */
public class MatterAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Elements are expected to be DTOToDoTask or DTORecommendToDoTask; an element of any other
	 * type is returned unbound. The caller's list is held by reference, so changes to it show on
	 * the next notify.
	 */
	private ArrayList<Object> mArrayListMatter;

	private ViewHolder mViewHolder;
	private LayoutInflater mInflater;

	private int mResoureId;

	/**
	 * Read once in the constructor, so a later change of user is seen only by a newly built
	 * adapter.
	 */
	private String curLoginUserId;

	public MatterAdapter(Context context, ArrayList<Object> arrayListMatter,
			int resourceId) {
		this.mContext = context;
		this.mArrayListMatter = arrayListMatter;
		this.mResoureId = resourceId;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.curLoginUserId = UserProfileService.getCurrentUserId();
	}

	@Override
	public int getCount() {
		return mArrayListMatter.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayListMatter.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResoureId, null);
			mViewHolder.mTxtMatterTime = (TextView) convertView
					.findViewById(R.id.txtMatterTime);
			mViewHolder.mTxtTitle = (TextView) convertView
					.findViewById(R.id.txtMatterTitle);
			mViewHolder.txtMatterType = (TextView) convertView
					.findViewById(R.id.txtMatterType);
			mViewHolder.mViewLineTagImportant = convertView
					.findViewById(R.id.viewLineTagImportant);

			// Storing the holder as the tag lets the else branch reuse the child lookups instead
			// of calling findViewById again.
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		Object mObj = mArrayListMatter.get(position);
		if (mObj instanceof DTOToDoTask) {
			// Visibility is set on every bind because a recycled row may last have shown a
			// recommendation, which hides the time.
			mViewHolder.mTxtMatterTime.setVisibility(View.VISIBLE);
			DTOToDoTask mDtoTask = (DTOToDoTask) mObj;

			ToDoTask mTask = mDtoTask.getTask();
			if (mTask != null) {
				mViewHolder.mTxtTitle.setText(mTask.getTitle());
				mViewHolder.mTxtMatterTime.setText(TimeUtil.toHHMM(mTask
						.getStartDate()));
				// curLoginUserId must be non-null here or equals throws. For example, a task whose
				// owner id differs from the current user gets a red "邀请" (invite) badge on the
				// circle background, while the user's own task hides the badge.
				if (!curLoginUserId.equals(mTask.getOwner().getId())) {
					mViewHolder.txtMatterType
							.setBackgroundResource(R.drawable.bg_matter_circle);
					mViewHolder.txtMatterType.setTextColor(Color.RED);
					mViewHolder.txtMatterType.setText("邀请");
					mViewHolder.txtMatterType.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.txtMatterType.setVisibility(View.GONE);
				}

				if (mDtoTask.isImportant()) {
					mViewHolder.mViewLineTagImportant.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE, unlike GONE, keeps the line's space in the layout.
					mViewHolder.mViewLineTagImportant.setVisibility(View.INVISIBLE);
				}
			}

		} else if (mObj instanceof DTORecommendToDoTask) {
			// Recommendations carry no start time and are never marked important, so both views
			// are hidden for them.
			mViewHolder.mTxtMatterTime.setVisibility(View.GONE);
			mViewHolder.mViewLineTagImportant.setVisibility(View.INVISIBLE);

			DTORecommendToDoTask mDtoRecommandTask = (DTORecommendToDoTask) mObj;
			if (mDtoRecommandTask != null) {
				mViewHolder.mTxtTitle.setText(mDtoRecommandTask.getTitle());

				mViewHolder.txtMatterType.setVisibility(View.VISIBLE);
				mViewHolder.txtMatterType
						.setBackgroundResource(R.drawable.bg_matter_rectangle);
				mViewHolder.txtMatterType.setTextColor(Color.WHITE);
				mViewHolder.txtMatterType.setText("推荐");
			}

		}

		return convertView;
	}

	/**
	 * Child views of one inflated row, looked up once and reused while the row is recycled.
	 */
	class ViewHolder {
		private TextView mTxtMatterTime;
		private TextView mTxtTitle;
		private TextView txtMatterType;
		private View mViewLineTagImportant;
	}
}
