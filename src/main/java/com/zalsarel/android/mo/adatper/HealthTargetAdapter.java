/*
 * Binds each HealthTargetBean to a health-target row showing name, icon, description and a status
 * label. The row also holds a CommonHealthStatusLayout bar, coloured by health status and set up
 * from the bean's thresholds, states and progress. Rows of type FETAL_DELTA also show a week and
 * day layout, sized and oriented by language, and the last row hides its divider. Tapping a row's
 * curve button forwards the bean's type and unit to the CurveListener set through
 * setCurveListener.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.domain.dto.HealthTargetBean;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.CommonHealthStatusLayout;
import com.zalsarel.android.mo.widget.HealthFetalLayout;
import com.zalsarel.android.mo.widget.NewProgressBar;

import java.util.ArrayList;

public class HealthTargetAdapter extends BaseListAdapter {

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		// 目标名称
		TextView targetNameText;
		// 目标图标
		ImageView targetImage;
		// 描述
		TextView desText;
		// 健康状态定义
		TextView statusDefineText;
		// 目标数据进度条
		CommonHealthStatusLayout mCommonHealthStatusLayout;
		// 分隔线
		View spaceView;
		// 查看曲线按钮
		View checkCurveLL;

		// 孕周布局
		HealthFetalLayout fetalLL;

		// 状态布局
		View statusLayout;
	}

	/**
	 * Held by reference from the constructor and read directly by getCount and getView, so it must
	 * not be null.
	 */
	private ArrayList<HealthTargetBean> mDataResource;

	/**
	 * Must be set before any curve button is tapped, because the click handler calls it directly.
	 */
	private CurveListener listener;

	public HealthTargetAdapter(Context mContext,
							   ArrayList<HealthTargetBean> data) {
		super(mContext);
		mDataResource = data ;
	}

	public void setCurveListener(CurveListener listener){
		this.listener = listener ;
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

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		final HealthTargetBean bean = mDataResource.get(position);
		// Only a null convertView is inflated; any recycled view is expected to carry the
		// ViewHolder tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = getInflater().inflate(
					R.layout.health_target_listitem, null);
			viewHolder.targetNameText = (TextView) convertView
					.findViewById(R.id.targetNameText);
			viewHolder.targetImage = (ImageView) convertView
					.findViewById(R.id.targetImage);
			viewHolder.desText = (TextView) convertView
					.findViewById(R.id.desText);
			viewHolder.statusDefineText = (TextView) convertView
					.findViewById(R.id.statusDefineText);
			viewHolder.mCommonHealthStatusLayout = (CommonHealthStatusLayout) convertView
					.findViewById(R.id.healthStatusLL);
			viewHolder.spaceView = convertView.findViewById(R.id.spaceView);
			viewHolder.checkCurveLL = convertView
					.findViewById(R.id.checkCurveLL);
			viewHolder.fetalLL = (HealthFetalLayout) convertView
					.findViewById(R.id.fetalLL);
			viewHolder.statusLayout = convertView
					.findViewById(R.id.statusLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// In global mode both status views are first made visible, since a recycled row may have
		// had them hidden. They are then hidden again for BODY_MUSCLE, BODY_WATER, BODY_BONE and
		// BASAL_METABOLISM.
		if (GlobalSettings.isGlobal()) {
			viewHolder.mCommonHealthStatusLayout.setVisibility(View.VISIBLE);
			viewHolder.statusLayout.setVisibility(View.VISIBLE);
			switch (bean.getType()) {
			case BODY_MUSCLE:
			case BODY_WATER:
			case BODY_BONE:
			case BASAL_METABOLISM:
				viewHolder.mCommonHealthStatusLayout.setVisibility(View.GONE);
				viewHolder.statusLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

		viewHolder.targetNameText.setText(bean.getTargetName());
		viewHolder.targetImage.setImageResource(bean.getIconDrawableId());
		viewHolder.desText.setText(bean.getTargetDes());
		// A known status colours the bar and sets the label text. A null or UNKNOWN status colours
		// the bar main_blue_color and leaves the label text as it was.
		if (bean.getHealthStatus() != null
				&& bean.getHealthStatus() != HealthStatus.UNKNOWN) {
			viewHolder.mCommonHealthStatusLayout.setProgressColor(getContext()
					.getResources().getColor(bean.getHealthStatus().getColor()));
			viewHolder.statusDefineText.setText(bean.getHealthStatus()
					.getStatusDefine());
		}else{
			viewHolder.mCommonHealthStatusLayout.setProgressColor(getContext()
					.getResources().getColor(R.color.main_blue_color));
		}



		// Hides the divider under the final row only. For example, with 5 items only position 4
		// hides it.
		viewHolder.spaceView.setVisibility((position == getCount() - 1) ? View.GONE
				: View.VISIBLE);
		// Status segments, bounds and the cross line are all built from the same type and
		// thresholds.
		viewHolder.mCommonHealthStatusLayout.setStatus(bean.getType(),
				bean.getThresholds(), bean.getStates());
		viewHolder.mCommonHealthStatusLayout.setBounds(bean.getType(),
				bean.getThresholds(), bean.isDrawValues());
		viewHolder.mCommonHealthStatusLayout.setCrossLineOfProgress(
				bean.getType(), bean.getThresholds(), bean.isDrawValues());
		// Final copy so the progress listener below can reach this row's layout.
		final CommonHealthStatusLayout mCommonHealthStatusLayout = viewHolder.mCommonHealthStatusLayout;

		// Double.valueOf parses this string on the next line, so it must be numeric or a
		// NumberFormatException is thrown.
		final String curValue = ChartDataHandle.getLatestMesureValue(
				bean.getType(), bean.getValue(), true);
		mCommonHealthStatusLayout.setValueMaxProgress(true,
				Double.valueOf(curValue), (float) bean.getProgress(),
				curValue);

		
		// Each time the bar reports its drawn width, the value text (the value plus the unit) is
		// reset in the status colour, and that width is passed along with it.
		mCommonHealthStatusLayout
				.setProgressListener(new NewProgressBar.ProgressListener() {

					@Override
					public void update(int progressWidth) {

						mCommonHealthStatusLayout.setValueText(curValue
								+ bean.getUnit(), getContext().getResources()
								.getColor(bean.getHealthStatus().getColor()),
								progressWidth);
					}
				});

		// 孕期布局
		viewHolder.fetalLL
				.setVisibility(bean.getType() == DataPoint.DataPointType.FETAL_DELTA ? View.VISIBLE
						: View.GONE);
		if (bean.getType() == DataPoint.DataPointType.FETAL_DELTA) {
			viewHolder.fetalLL.setWeek(bean.getWeek());
			// health_fetal_day is a format string filled with the bean's day.
			viewHolder.fetalLL.setDay(String.format(
					getContext().getString(R.string.health_fetal_day),
					bean.getDay()));

			// Chinese text lays the pregnancy views out horizontally with week text at 26 and
			// other text at 16. Other languages stack them vertically with 14 for both.
			viewHolder.fetalLL.setPregnantLLOrientation(Utils
					.isZHLanguage() ? LinearLayout.HORIZONTAL
					: LinearLayout.VERTICAL);
			viewHolder.fetalLL.setPregnantWeekTextsize(Utils
					.isZHLanguage() ? 26 : 14);
			viewHolder.fetalLL.setPregnantTextsize(Utils
					.isZHLanguage() ? 16 : 14);

		}

		// 设置进度
		viewHolder.mCommonHealthStatusLayout.setProgress(bean.getProgress());



		// 查看曲线


		viewHolder.checkCurveLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the row's type and unit so the listener knows which target's curve to
				// open.
				listener.onClick(bean.getType(),bean.getUnit());
			}
		});

		return convertView;
	}

	/**
	 * Callback for the curve button; it receives the tapped target's data type and unit.
	 */
	public static interface CurveListener{
		public void onClick(DataPoint.DataPointType type,String unit);
	}
}
