package com.zalsarel.android.mo.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

/**
 * Builds the title / value / unit rows of the antenatal input form.
 */
public class RowViewFactory {

    /**
     * Adds a row to container and returns it; the row carries tag and reports clicks to listener.
     */
    public static View obtainRowView(ViewGroup container, Object tag, String title, String value, String unit,
            View.OnClickListener listener) {
        View row = LayoutInflater.from(container.getContext()).inflate(R.layout.component_row_input_antenatal,
                container, false);
        ((TextView) row.findViewById(R.id.mRowTitle)).setText(title);
        ((TextView) row.findViewById(R.id.mRowRealValue)).setText(value);
        ((TextView) row.findViewById(R.id.mRowUnit)).setText(unit);
        row.setTag(tag);
        row.setOnClickListener(listener);
        container.addView(row);
        return row;
    }
}
