/*
 * Builds an antenatal check submission from fetus gender, a timestamp, override and validate
 * flags, the user, and measurements keyed by string tag. putData, findValueWithTag and isDataValid
 * all work on the same data map, and zero is treated as no value on both write and read.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DTOAntenatalCheckDataRequest extends BaseObject {

    private static final long serialVersionUID = 1L;

    private DTOUserProfile.FetusGender gender;

    /**
     * millis
     */
    private long date = System.currentTimeMillis();

    private boolean override = false;

    /**
     * Starts true, while override starts false, until a caller sets them.
     */
    private boolean validate = true;

    private Map<String, Double> data = new HashMap<String, Double>();

    private Entity user;

    public DTOUserProfile.FetusGender getFetusGender() {
        return gender;
    }

    public void setFetusGender(DTOUserProfile.FetusGender fetusGender) {
        this.gender = fetusGender;
    }

    public Entity getUser() {
        return user;
    }

    public void setUser(Entity user) {
        this.user = user;
    }

    public long getDate() {
        return date;
    }

    public boolean isOverride() {
        return override;
    }

    public Map<String, Double> getData() {
        return data;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public void setData(Map<String, Double> data) {
        this.data = data;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    @Deprecated
    public static List<DataPoint.DataPointType> getSupportedDataPointTypes() {
        List<DataPoint.DataPointType> dataPointTypes = new ArrayList<DataPoint.DataPointType>();
        dataPointTypes.add(DataPoint.DataPointType.F_AC);
        dataPointTypes.add(DataPoint.DataPointType.F_FL);
        dataPointTypes.add(DataPoint.DataPointType.F_BPD);
        dataPointTypes.add(DataPoint.DataPointType.F_HC);
        dataPointTypes.add(DataPoint.DataPointType.F_HL);
        dataPointTypes.add(DataPoint.DataPointType.F_OFD);
        dataPointTypes.add(DataPoint.DataPointType.F_FH);

        return dataPointTypes;
    }

    public void putData(String dataPointTypeTag, Double value) {

        // A zero only removes an existing entry; a zero for an absent tag is stored as 0.0, so
        // calling putData(tag, 0.0) twice first stores the entry and then removes it. A null value
        // throws NullPointerException when unboxed.
        if (value.doubleValue() == 0.0 && data.containsKey(dataPointTypeTag)) {
            data.remove(dataPointTypeTag);
        }
        else {
            data.put(dataPointTypeTag, value);
        }
    }

    public double findValueWithTag(String dataPointTypeTag) {

        double value = 0.0;
        // Returns 0.0 when the map is null, empty or lacks the tag, so an absent tag reads the
        // same as a stored zero.
        if (data != null && !data.isEmpty() && data.containsKey(dataPointTypeTag)) {
            value = data.get(dataPointTypeTag);
        }

        return value;
    }

    public boolean isDataValid() {
        // True for any non-empty map, even when every value is zero.
        return data != null && !data.isEmpty();
    }

}
