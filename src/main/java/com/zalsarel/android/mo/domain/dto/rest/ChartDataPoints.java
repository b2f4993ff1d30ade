/*
 * Holds chart data as a latest reading, a list of earlier values and a list of reference entries,
 * and turns the readings into parallel x and y arrays for drawing. getXValuesForDrawing reads
 * latest first and then values in list order, so the two arrays line up index by index.
 * hasValidValues looks only at latest.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.j256.ormlite.table.DatabaseTable;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.ChartLatestData;
import com.zalsarel.android.mo.domain.dto.ChartReferencesData;
import com.zalsarel.android.mo.domain.dto.ChartValuesData;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable()
public class ChartDataPoints extends BaseObject {

    private static final long serialVersionUID = 1L;
    private ArrayList<ChartValuesData> values = new ArrayList<ChartValuesData>();
    private ChartLatestData latest = new ChartLatestData();
    private ArrayList<ChartReferencesData> references = new ArrayList<ChartReferencesData>();

    public ChartLatestData getLatest() {
        return latest;
    }

    public void setLatest(ChartLatestData latest) {
        this.latest = latest;
    }

    public ArrayList<ChartValuesData> getValues() {
        return values;
    }

    public void setValues(ArrayList<ChartValuesData> values) {
        this.values = values;
    }

    public ArrayList<ChartReferencesData> getReferences() {
        return references;
    }

    public void setReferences(ArrayList<ChartReferencesData> references) {
        this.references = references;
    }

    /**
     * Returns the day numbers and the converted weights as two arrays, the latest entry first.
     */
    public List<double[]> getXValuesForDrawing() {
        List<Double> xList = new ArrayList<Double>();
        List<Double> yList = new ArrayList<Double>();
        ChartLatestData latestData = getLatest();
        if (latestData != null) {
            long dd = TimeUtil.toDays(latestData.getDate());
            // The stored value is divided by 1000 before conversion; for example 3250 becomes
            // 3.25f, which UnitConverter then maps to the display unit.
            float weight = (float) latestData.getValue() / 1000f;
            double foetusWeight = UnitConverter.getConvertedWeight(weight);
            xList.add((double) dd);
            yList.add(foetusWeight);
        }

        // Each value goes through the same day and weight steps as the latest reading, so the x
        // and y lists grow together and stay the same length.
        for (ChartValuesData chartValuesData : this.getValues()) {
            long dd = TimeUtil.toDays(chartValuesData.getDate());
            float weight = (float) chartValuesData.getValue() / 1000f;
            double foetusWeight = UnitConverter.getConvertedWeight(weight);
            xList.add((double) dd);
            yList.add(foetusWeight);
        }
        List<double[]> results = new ArrayList<double[]>();
        int count = xList.size();
        double[] xValue = new double[count];
        for (int i = 0; i < count; ++i) {
            xValue[i] = xList.get(i);
        }
        double[] yValue = new double[count];
        for (int i = 0; i < count; ++i) {
            yValue[i] = yList.get(i);
        }
        // Index 0 holds the day numbers and index 1 the weights; with no latest reading and no
        // values, both arrays are empty.
        results.add(xValue);
        results.add(yValue);
        return results;
    }

    public boolean hasValidValues() {
        // A latest reading with a value of zero or less counts as invalid, even when the values
        // list has entries.
        return latest != null && latest.getValue() > 0.0;
    }

}
