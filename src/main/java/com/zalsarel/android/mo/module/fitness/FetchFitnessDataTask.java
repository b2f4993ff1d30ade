package com.zalsarel.android.mo.module.fitness;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataTypeCreateRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.fitness.result.DataTypeResult;
import com.zalsarel.android.mo.util.Trace;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reads about one week of custom, weight, body fat and basal metabolic data from the History API
 * off the UI thread and hands each data set to the listener.
 */
public class FetchFitnessDataTask extends AsyncTask<Void, Void, Void> {
    private GoogleApiClient mClient;
    private GoogleAuthManager.OnFitnessReadListener mListener;

    public FetchFitnessDataTask(GoogleApiClient client, GoogleAuthManager.OnFitnessReadListener listener) {
        mClient = client;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DataReadRequest readRequest = queryFitnessData();

        // Invoke the History API to fetch the data with the query and await the result of
        // the read request.
        if (mClient != null && mClient.isConnected()) {
            // await blocks for up to one minute, which is allowed here because doInBackground runs
            // on a worker thread.
            DataReadResult dataReadResult =
                    Fitness.HistoryApi.readData(mClient, readRequest).await(1, TimeUnit.MINUTES);

            // printData also passes each data set to the listener, so removing this call stops
            // delivery.
            if (dataReadResult.getStatus().isSuccess()) {
                printData(dataReadResult);
            } else {
                mListener.onReadFailed(dataReadResult.getStatus().getStatusCode());
            }
        }else {
            // This failure callback runs on the background thread, not the UI thread.
            mListener.onReadFailed(-1);
        }

        return null;
    }

    /**
     * Return a {@link DataReadRequest} for the custom, weight, body fat percentage and
     * basal metabolic rate data of the one week range ending one day from now.
     */
    private DataReadRequest queryFitnessData() {
        // End one day from now, start one week before the end.
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        // The range ends one day ahead, e.g. now Tuesday 10:00 gives an end of Wednesday 10:00.
        cal.add(Calendar.DAY_OF_WEEK, 1);
        long endTime = cal.getTimeInMillis();
        // The start is one week before the end, i.e. six days before now, so the window covers the
        // last six days plus the next one.
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        long startTime = cal.getTimeInMillis();

        DateFormat dateFormat = DateFormat.getDateInstance();
        Trace.i("Range Start: " + dateFormat.format(startTime));
        Trace.i("Range End: " + dateFormat.format(endTime));

        DataReadRequest readRequest = new DataReadRequest.Builder()
                // The data request can specify multiple data types to return, effectively
                // combining multiple data queries into one call.
                .read(CustomDataType.mDataType)
                .read(DataType.TYPE_WEIGHT)
                .read(DataType.TYPE_BODY_FAT_PERCENTAGE)
                .read(DataType.TYPE_BASAL_METABOLIC_RATE)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        return readRequest;
    }

    /**
     * When both buckets and data sets are empty, the listener gets neither onRead nor
     * onReadFailed.
     */
    private void printData(DataReadResult dataReadResult) {
        // If the DataReadRequest object specified aggregated data, dataReadResult will be returned
        // as buckets containing DataSets, instead of just DataSets.
        if (dataReadResult.getBuckets().size() > 0) {
            Trace.i("Number of returned buckets of DataSets is: "
                    + dataReadResult.getBuckets().size());
            for (Bucket bucket : dataReadResult.getBuckets()) {
                List<DataSet> dataSets = bucket.getDataSets();
                for (DataSet dataSet : dataSets) {
                    dumpDataSet(dataSet);
                }
            }
        } else if (dataReadResult.getDataSets().size() > 0) {
            Trace.i("Number of returned DataSets is: "
                    + dataReadResult.getDataSets().size());
            for (DataSet dataSet : dataReadResult.getDataSets()) {
                dumpDataSet(dataSet);
            }
        }
    }

    private void dumpDataSet(DataSet dataSet) {
        Trace.i("Data returned for Data type: " + dataSet.getDataType().getName());
        for (DataPoint dp : dataSet.getDataPoints()) {
            DateFormat dateFormat = DateFormat.getTimeInstance();

            Trace.i("Data point:");
            Trace.i("\tType: " + dp.getDataType().getName());
            Trace.i("\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
            Trace.i("\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));
            for (Field field : dp.getDataType().getFields()) {
                Trace.i("\tField: " + field.getName() +
                        " Value: " + dp.getValue(field));
            }
        }
        // onRead runs once per data set after its points are logged, also for sets with no points,
        // and on the background thread.
        mListener.onRead(dataSet);
    }

    /**
     * Looks up a custom type by name and creates CustomDataType when the lookup returns none.
     */
    private void readDataType(final GoogleAuthManager.OnFitnessOperationListener listener) {
        if (mClient != null && mClient.isConnected()) {
            PendingResult<DataTypeResult> pendingResult = Fitness.ConfigApi.readDataType(
                    mClient, "com.google.android.gms.fit.samples.basicrecordingapi.custom_data_type");
            pendingResult.setResultCallback(new ResultCallback<DataTypeResult>() {
                @Override
                public void onResult(DataTypeResult dataTypeResult) {
                    DataType customType = dataTypeResult.getDataType();
                    if (customType == null) {
                        Trace.e("need to create CustomDataType");
                        createCustomType();
                    } else {
                        Trace.i("get CustomDataType:" + customType.toString());
                    }
                }
            });
        }
    }

    /**
     * Create the custom {@link DataType} with the fields of {@link CustomDataType}.
     */
    private void createCustomType() {
        // Same fields in the same order as CustomDataType.mDataType.
        DataTypeCreateRequest request = new DataTypeCreateRequest.Builder()
                // The prefix of your data type name must match your app's package name
                .setName(CustomDataType.name)
				// Add the fields with names, formats and optional units.
                .addField(CustomDataType.bmi)
                .addField(CustomDataType.bfp)
                .addField(CustomDataType.bodyWater)
                .addField(CustomDataType.bodyMuscle)
                .addField(CustomDataType.bodyBone)
                .addField(CustomDataType.basalMetabolism)
                .addField(CustomDataType.fetalWeight)
                .addField(CustomDataType.weight)
                .build();

        // Create the custom data type.
        PendingResult<DataTypeResult> pendingResult =
                Fitness.ConfigApi.createCustomDataType(mClient, request);

        // The created type is only logged; a null result is ignored.
        pendingResult.setResultCallback(new ResultCallback<DataTypeResult>() {
            @Override
            public void onResult(DataTypeResult dataTypeResult) {
                // Retrieve the created custom data type.
                DataType customType = dataTypeResult.getDataType();
                if (customType != null) {
                    Trace.i(customType.toString());
                }
            }
        });
    }
}
