/*
 * Binds weight-type path entries into list rows in the same way as the recipe setter. getNewRow
 * inflates the shared path item layout, expands the weight stub and caches its text views in a
 * WeightViewHolder. setRowView writes the displayed weight and, when one is present, the fetal
 * weight with its unit, while getRowType reports the WEIGHT ordinal.
 */
package com.zalsarel.android.mo.module.path;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.widget.edapter.Row;
import com.zalsarel.android.mo.widget.edapter.utils.ChildViewsClickHandler;

public class WeightRowViewSetter extends BaseRowViewSetter<DTOUserPathResponse.DTOUserPath, WeightViewHolder> {

    public WeightRowViewSetter(Context context) {
        super(context);
    }

    @Override
    public int getRowType() {
        return DTOUserPathResponse.PathType.WEIGHT.ordinal();
    }

    @Override
    public com.zalsarel.android.mo.widget.edapter.Row<WeightViewHolder> getNewRow(ViewGroup parent) {
        WeightViewHolder viewHolder = new WeightViewHolder();
        // The layout is inflated with a null root; the parent argument is not used.
        View cv = LayoutInflater.from(context).inflate(R.layout.item_path_type_all, null);
        viewHolder.mPathItemDate = (TextView) cv.findViewById(R.id.mPathItemDate);
        viewHolder.mPathItemTypeIcon = (ImageView) cv.findViewById(R.id.mPathItemTypeIcon);
        viewHolder.mCardItemTitle = (TextView) cv.findViewById(R.id.mCardItemTitle);
        viewHolder.mViewStub = (ViewStub) cv.findViewById(R.id.stub_weight);

        // Inflating the stub must come before the three lookups that follow, since those views
        // exist in the hierarchy only afterwards.
        viewHolder.mViewStub.inflate();
        viewHolder.weight = (TextView) cv.findViewById(R.id.txtPhysiqueBlockWeight);
        viewHolder.fetalWeight = (TextView) cv.findViewById(R.id.mPathDataFetusWeight);
        viewHolder.unitText = (TextView) cv.findViewById(R.id.unitText);
        return new Row<WeightViewHolder>(cv, viewHolder);
    }

    @Override
    public void setRowView(com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.DTOUserPath data,
                           WeightViewHolder rowViewHolder, int position) {
        super.setRowView(data, rowViewHolder, position);
        // The weight text comes from the DTO's getDisplayedWeight, which is called here with a
        // null argument.
        rowViewHolder.weight.setText(data.getDisplayedWeight(null));
        // Visibility is toggled on the container that holds the fetal weight view, not on the text
        // view alone.
        View parent = (View) rowViewHolder.fetalWeight.getParent();
        double value = data.getFetalWeight();
        // Only a positive fetal weight is shown. For 2.3 the container becomes visible, with the
        // text and the unit both computed by ChartDataHandle from 2.3. A value of 0 or below hides
        // it.
        if (value > 0) {
            parent.setVisibility(View.VISIBLE);
            String fetusWeight = ChartDataHandle.getBabyWeightByUnitConfig(value);
            rowViewHolder.fetalWeight.setText(fetusWeight);
            rowViewHolder.unitText.setText(ChartDataHandle.getBabyWeightUnit(value));
        } else {
            // Hiding the container explicitly matters because a recycled row may still be showing
            // the previous item's fetal weight.
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    public void registerChildrenViewClickEvents(
            WeightViewHolder rowViewHolder, ChildViewsClickHandler childViewsClickHandler) {

    }

    @Override
    public void onChildViewClicked(View clickedChildView,
                                   com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.DTOUserPath rowData,
                                   int eventId) {

    }

}
