/*
 * Instrumentation test case that drives the app's REST clients against live endpoints. Each test
 * builds its request arguments and hands them to a RestApi or VolleyThirdPartApiImpl singleton
 * with an anonymous RequestCallback. The outcome shows up only through Trace or standard output.
 * No test asserts anything, so a test fails only if the call itself throws, and a server error
 * that reaches onResponseError is at most logged. One test stays offline and only prints the Gson
 * serialization of two DataPoint objects.
 */
package com.zalsarel.android.mo.junit.test;

import android.test.AndroidTestCase;

import com.google.gson.Gson;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.ClientInfo;
import com.zalsarel.android.mo.domain.dto.DTOCityItem;
import com.zalsarel.android.mo.domain.dto.rest.DTODeviceBindRestResponse;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.net.api.VolleyThirdPartApiImpl;
import com.zalsarel.android.mo.util.Trace;

import java.util.ArrayList;
import java.util.List;

public class TestAPIRequest extends AndroidTestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testRequestDeviceToken() {
        String clientId = "YOUR_CLIENT_ID";
        String clientSecret = "YOUR_CLIENT_SECRET";
        // Success and failure are routed into the two callback methods, and neither records a
        // result, so the outcome can be seen only in the Trace log.
        RestApi.get().authenticateClient(clientId, clientSecret, new RequestCallback<ClientInfo>() {

            @Override
            public void onSuccess(Object tag, ClientInfo t) {
                Trace.i("testRequestDeviceToken success");
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                Trace.e("testRequestDeviceToken failed!");
            }
        });
    }

    public void testGsonParser() {
    }

    public void testDataPointToJsonString() {

        Gson gson = new Gson();
        DataPoint src = new DataPoint();
        src.setTime(System.currentTimeMillis());
        src.setType(DataPoint.DataPointType.WEIGHT);
        src.setValue(66.5);

        DataPoint d2 = new DataPoint();
        d2.setTime(System.currentTimeMillis());
        d2.setType(DataPoint.DataPointType.IMPEDANCE50K);
        d2.setValue(450d);

        // The list is filled with d2 first, so the printed JSON array puts the IMPEDANCE50K point
        // before the WEIGHT point. Each point takes its time from a separate currentTimeMillis
        // call, so the two timestamps may differ.
        List<DataPoint> dps = new ArrayList<DataPoint>();
        dps.add(d2);
        dps.add(src);

        // Gson turns the whole list into one JSON array in a single call, and the string goes to
        // stdout rather than to an assertion.
        String json = gson.toJson(dps);
        System.out.println(json);

    }

    public void testRetrieveCityList() {
        RestApi.get().retrieveCityList(new RequestCallback<DTOCityItem[]>() {

            @Override
            public void onSuccess(Object tag, DTOCityItem[] t) {
                // Only the array length is reported, and a null array here would throw a
                // NullPointerException inside the callback. The onResponseError below has an empty
                // body, so failures leave no output.
                int i = t.length;
                Trace.i("retrieveCityList.. size : " + i);
                System.err.println("retrieveCityList.. size : " + i);
            }

            @Override
            public void onResponseError(int errorCode, String message) {

            }

        });
    }

    public void testRetrieveWXAccessToken() {
        // The four strings are passed in the order the client method takes them. Both callbacks
        // are empty, so this test never observes the request's result.
        VolleyThirdPartApiImpl.get().retrieveWXAccessToken("YOUR_WX_APP_ID",
                "YOUR_WX_APP_SECRET", "YOUR_WX_AUTH_CODE",
                "authorization_code", new RequestCallback<Object>() {

                    @Override
                    public void onSuccess(Object tag, Object t) {

                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {

                    }
                });
    }

    public void tesetBindDeviceWithMac() {
        String mMacAddress = "F2:91:05:30:C1:AF";
        String ssid = null;
        // The MAC is sent together with a null ssid, and on success the response object is printed
        // through its string conversion.
        RestApi.get().bindDeviceWithMacAddress(mMacAddress, ssid,
                new RequestCallback<DTODeviceBindRestResponse>() {

                    @Override
                    public void onSuccess(Object tag, DTODeviceBindRestResponse t) {
                        System.out.println("success occured for bindDeviceWithMacAddress unit test~: " + t);
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        System.err.println("error occured for bindDeviceWithMacAddress unit test~");
                    }
                });
    }

    public void testUpdateScaleVersion() {
        String scaleMacAddress = "C4:EE:09:0B:D7:B8";
        String version = "118";
        // The first and fourth arguments are fixed literals passed as they are. Only success is
        // printed, to stderr, and onResponseError has no body.
        RestApi.get().updateScaleSwVersion("SCALE", scaleMacAddress, version, "8",
                new RequestCallback<BaseObject>() {

                    @Override
                    public void onSuccess(Object tag, BaseObject t) {
                        System.err.println("updateScaleSwVersion succeed.");
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                    }
                });
    }
}
