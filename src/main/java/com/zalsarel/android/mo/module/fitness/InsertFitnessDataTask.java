/*
 * Writes one scale measurement into the Google Fit History API as four data sets on an AsyncTask
 * worker thread. buildMoFitnessData turns the DTOPersonalAnalyticsData into weight, body fat,
 * basal metabolic rate and custom body data sets, all stamped with the measure time.
 * doInBackground then inserts them one after another with a blocking wait. The listener is called
 * from the worker thread: onSyncFailed once per failed set, and onSyncSuccess only if all four
 * succeed.
 */
package com.zalsarel.android.mo.module.fitness;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.util.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class InsertFitnessDataTask extends AsyncTask<Void, Void, Void> {
	
	private DTOPersonalAnalyticsData mData;
	private GoogleAuthManager.OnFitnessOperationListener mListener;
	private GoogleApiClient mClient;
	
	public InsertFitnessDataTask(GoogleApiClient client, 
			DTOPersonalAnalyticsData analyticsData, GoogleAuthManager.OnFitnessOperationListener listener) {
		mClient = client;
		mListener = listener;
		mData = analyticsData;
	}
	
	@Override
    protected Void doInBackground(Void... params) {
        List<DataSet> fitnessDatas = buildMoFitnessData();
        
        String msg;
        com.google.android.gms.common.api.Status insertStatus;
        Trace.i("Start inserting the session in the History API");
        int successCount = 0;
        for (DataSet dataSet : fitnessDatas) {
        	// await blocks for up to one minute per set, which is allowed only because
        	// doInBackground runs off the UI thread; the four sets can take up to four minutes in
        	// all.
        	insertStatus =
                    Fitness.HistoryApi.insertData(mClient, dataSet)
                            .await(1, TimeUnit.MINUTES);
	        if (!insertStatus.isSuccess()) {
	            msg = "There was a problem inserting the session: " +
	                    insertStatus.getStatusMessage();
	            Trace.w(msg);
	            // A failure does not stop the loop, so later sets are still inserted, and two
	            // failed sets give two onSyncFailed calls.
	            mListener.onSyncFailed(-1);
	        } else {
	            msg = "Session insert was successful!";
	            Trace.i(msg + ": " + dataSet.getDataType().getName());
	            successCount++;
	        }
        }      
        
        // The 4 matches the number of sets buildMoFitnessData returns; with three successes and
        // one failure, no success callback is made.
        if (successCount == 4) {
        	mListener.onSyncSuccess();
        }
        
        return null;
    }
	
	/**
	 * Returns the sets in the order weight, body fat, metabolic rate, custom, which is also the
	 * order they are inserted in.
	 */
	private List<DataSet> buildMoFitnessData() { 
        Trace.i("Creating a new data insert request for a MO scale measure");
        
        DataSet weightDataSet = createWeightDataSet();
        DataSet bodyFatDataSet = createBfpDataSet();
        DataSet metabolicDataSet= createBmrDataSet();
        DataSet bodyDataSet = initCustomDataSet();
        
        ArrayList<DataSet> list = new ArrayList<DataSet>();
        list.add(weightDataSet);
        list.add(bodyFatDataSet);
        list.add(metabolicDataSet);
        list.add(bodyDataSet);
        
        return list;
	}

	private DataSet createWeightDataSet() {
		DataSource weightData = new DataSource.Builder()
	        .setAppPackageName(MoApplication.getApplication().getPackageName())
	        .setDataType(DataType.TYPE_WEIGHT)
	        .setName("Mo Scale - Weight Data")
	        .setType(DataSource.TYPE_DERIVED)
	        .build();
		DataSet weightDataSet = DataSet.create(weightData);
	    // The weight point is a single instant at the measure time, and its value is divided by
	    // 1000, so a stored 65500 becomes 65.5f.
	    DataPoint weightPoint = weightDataSet.createDataPoint()
	            .setTimestamp(mData.getMeasureTime(), TimeUnit.MILLISECONDS);
	    weightPoint.getValue(Field.FIELD_WEIGHT).setFloat((float) (mData.getWeight() / 1000.00));
	    weightDataSet.add(weightPoint);
		return weightDataSet;
	}
	
	private DataSet createBfpDataSet() {
		DataSource bodyFatData = new DataSource.Builder()
	        .setAppPackageName(MoApplication.getApplication().getPackageName())
	        .setDataType(DataType.TYPE_BODY_FAT_PERCENTAGE)
	        .setName("Mo Scale - BodyFat Data")
	        .setType(DataSource.TYPE_DERIVED)
	        .build();
		DataSet bodyFatDataSet = DataSet.create(bodyFatData);
	    DataPoint bodyFatDataPoint = bodyFatDataSet.createDataPoint()
	            .setTimestamp(mData.getMeasureTime(), TimeUnit.MILLISECONDS);
	    // setFloatValues fills the point's fields in order with the given values; the value from
	    // getBfp is cast to float first.
	    bodyFatDataPoint.setFloatValues((float)mData.getBfp());
	    bodyFatDataSet.add(bodyFatDataPoint);
		return bodyFatDataSet;
	}
	
	private DataSet createBmrDataSet() {
		DataSource metabolicData = new DataSource.Builder()
	        .setAppPackageName(MoApplication.getApplication().getPackageName())
	        .setDataType(DataType.TYPE_BASAL_METABOLIC_RATE)
	        .setName("Mo Scale - metabolic Data")
	        .setType(DataSource.TYPE_DERIVED)
	        .build();
		DataSet metabolicDataSet = DataSet.create(metabolicData);
	    DataPoint metabolicDataPoint = metabolicDataSet.createDataPoint()
	            .setTimestamp(mData.getMeasureTime(), TimeUnit.MILLISECONDS);  
	    metabolicDataPoint.setFloatValues((float) mData.getBasalMetabolism());
	    metabolicDataSet.add(metabolicDataPoint);
		return metabolicDataSet;
	}
	
	/**
	 * Builds one point on CustomDataType.mDataType that carries all body readings, with an
	 * interval whose start and end are both the measure time.
	 */
	private DataSet initCustomDataSet() {
		// This source is RAW, while the three standard sets are DERIVED.
		DataSource bodyDataSource = new DataSource.Builder()
            .setAppPackageName(MoApplication.getApplication().getPackageName())
            .setDataType(CustomDataType.mDataType)
            .setName("Mo Scale - Data") 
            .setType(DataSource.TYPE_RAW)
            .build();

        DataSet bodyDataSet = DataSet.create(bodyDataSource);
        
        DataPoint personalAnalyticsData = bodyDataSet.createDataPoint()
        		.setTimeInterval(mData.getMeasureTime(), mData.getMeasureTime(), TimeUnit.MILLISECONDS);
        
        // Each value is cast to float from its DTO getter; unlike createWeightDataSet, weight here
        // is stored without the division by 1000.
        personalAnalyticsData.getValue(CustomDataType.bmi).setFloat((float) mData.getBmi());
        personalAnalyticsData.getValue(CustomDataType.bfp).setFloat((float) mData.getBfp());
        personalAnalyticsData.getValue(CustomDataType.bodyWater).setFloat((float) mData.getBodyWater());
        personalAnalyticsData.getValue(CustomDataType.bodyMuscle).setFloat((float) mData.getBodyMuscle());
        personalAnalyticsData.getValue(CustomDataType.bodyBone).setFloat((float) mData.getBodyBone());
        personalAnalyticsData.getValue(CustomDataType.basalMetabolism).setFloat((float) mData.getBasalMetabolism());
        personalAnalyticsData.getValue(CustomDataType.fetalWeight).setFloat((float) mData.getFetalWeight());
        personalAnalyticsData.getValue(CustomDataType.weight).setFloat((float) mData.getWeight());
        
        bodyDataSet.add(personalAnalyticsData);

        return bodyDataSet;
	}
}
