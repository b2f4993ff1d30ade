/*
 * Holds the weight stub's three text views, filled by WeightRowViewSetter.getNewRow.
 */
package com.zalsarel.android.mo.module.path;

import android.widget.TextView;

public class WeightViewHolder extends BaseViewHolder {
    TextView weight;
    TextView fetalWeight;
    TextView unitText;
}
