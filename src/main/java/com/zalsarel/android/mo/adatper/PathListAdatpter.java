/*
 * Displays a user's path feed of DTOUserPath rows through EasyListAdapter, which picks a row view
 * setter by the type each row reports. getRowViewType passes through each row's own getItemRowType
 * value. getListRowViewSetters supplies knowledge, recipe, moment and weight setters, all built
 * with the adapter's context.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.DTOUserPath;
import com.zalsarel.android.mo.module.path.KnowledgeRowViewSetter;
import com.zalsarel.android.mo.module.path.MomentRowViewSetter;
import com.zalsarel.android.mo.module.path.RecipeRowViewSetter;
import com.zalsarel.android.mo.module.path.WeightRowViewSetter;
import com.zalsarel.android.mo.widget.edapter.EasyListAdapter;
import com.zalsarel.android.mo.widget.edapter.ListRowViewSetter;

public class PathListAdatpter extends EasyListAdapter<DTOUserPath> {

    public PathListAdatpter(Context context) {
        super(context);
    }

    @Override
    public int getRowViewType(DTOUserPath rowData) {
        return rowData.getItemRowType();
    }

    @Override
    protected ListRowViewSetter<?, ?>[] getListRowViewSetters() {
        // Each call builds a new array holding four new setter instances.
        Context context = getContext();
        return new ListRowViewSetter<?, ?>[]{
                new KnowledgeRowViewSetter(context),
                new RecipeRowViewSetter(context),
                new MomentRowViewSetter(context),
                new WeightRowViewSetter(context)};
    }
}
