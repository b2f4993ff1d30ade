/*
 * Declares the app's custom Google Fit data type. Its name is the app package plus
 * "FitnessDataType", and it has seven float fields, each built by Field.zzn with a name and
 * Field.FORMAT_FLOAT, plus Fit's standard weight field. All members are implicitly public static
 * final.
 */
package com.zalsarel.android.mo.module.fitness;

import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

/**
 * M1测量出的数据如下
 * BMI，体脂率，水分，肌肉，骨量，基础代谢，胎儿体重
 */
public interface CustomDataType{
    String name = "com.zalsarel.android.mo" + "." + "FitnessDataType";
    Field bmi = Field.zzn("bmi", Field.FORMAT_FLOAT);
    Field bfp = Field.zzn("bfp", Field.FORMAT_FLOAT);
    Field bodyWater = Field.zzn("bodyWater", Field.FORMAT_FLOAT);
    Field bodyMuscle = Field.zzn("bodyMuscle", Field.FORMAT_FLOAT);
    Field bodyBone = Field.zzn("bodyBone", Field.FORMAT_FLOAT);
    Field basalMetabolism = Field.zzn("basalMetabolism", Field.FORMAT_FLOAT);
    Field fetalWeight = Field.zzn("fetalWeight", Field.FORMAT_FLOAT);
    /**
     * Reuses Fit's built-in weight field, so this value shares the standard field name and format.
     */
    Field weight = Field.FIELD_WEIGHT;

    /**
     * The field order here matches the order of addField calls in createCustomType, so the read
     * type and the created type list the same fields.
     */
    DataType mDataType = new DataType(name,
            bmi,
            bfp,
            bodyWater,
            bodyMuscle,
            bodyBone,
            basalMetabolism,
            fetalWeight,
            weight);
}
