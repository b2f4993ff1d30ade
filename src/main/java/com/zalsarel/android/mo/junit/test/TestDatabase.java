/*
 * Instrumentation tests that call the app's static database controllers and a few helpers
 * directly, printing results to Trace, stdout or stderr instead of asserting. Several tests write
 * stored data rather than only reading it: they insert or update DTOUserDevice rows, rewrite power
 * and activation fields on every stored device, delete a task by id and overwrite the cached
 * client_info preference. Those writes change what later reads return. testUpdateDevicePowerChange
 * runs testQueryAllDevice as its last step.
 */
package com.zalsarel.android.mo.junit.test;

import android.test.AndroidTestCase;

import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.ClientInfo;
import com.zalsarel.android.mo.domain.dto.DTOCityItem;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOTimeZone;
import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.domain.entity.DTODevice;
import com.zalsarel.android.mo.module.fitness.GoogleAuthManager;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.builtin.DTOTimeZoneController;
import com.zalsarel.android.mo.repository.db.controller.CityController;
import com.zalsarel.android.mo.repository.db.controller.DTOToDoTaskController;
import com.zalsarel.android.mo.repository.db.controller.DTOVoltageController;
import com.zalsarel.android.mo.repository.db.controller.DataPointController;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.util.EntityUtils;
import com.zalsarel.android.mo.util.IDHelper;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TestDatabase extends AndroidTestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testFamilyMemberRecords() {
        // The list is raw, so each element is cast to DTOFamilyMember: any other element type
        // throws ClassCastException, and a null getEntity() throws while the log line is built.
        List ss = FamilyMememberController.queryAllSupportedFamilyMemembers();
        for (Iterator iterator = ss.iterator(); iterator.hasNext();) {
            DTOFamilyMember fm = (DTOFamilyMember) iterator.next();
            Trace.i("fm Id: " + fm.getEntity().getId());
        }
    }

    public void testQueryDataPointsByDay() {
    }

    public void testQueryAllMacAddresses() {
        // The returned list is discarded, so the test only shows that the query runs without
        // throwing.
        DeviceController.queryAllMacAddresses();
    }

    public void testQueryDeviceIdByMacAddress() {
        String mac = "FF:D7:58:63:3A:2D";
        // The result is concatenated into the log message, so a null id prints as "null" instead
        // of failing.
        String queryDeviceIdByMac = DeviceController.queryDeviceIdByMac(mac);
        Trace.e("queryDeviceIdByMac = " + queryDeviceIdByMac);
    }

    public void testDataPointQueryWithTypeAtDays() {
        Entity entity = EntityUtils.getCurrentUserEntity();
        List<Long> days = new ArrayList<Long>();
        // 16472 16475 16482 16490
        days.add((long) 16472);
        days.add((long) 16475);
        days.add((long) 16482);
        days.add((long) 16490);
        DataPoint.DataPointType type = DataPoint.DataPointType.WEIGHT;
        // The day values go in as Long keys, and each entry of the returned map pairs a day key
        // with a Double value. Only the entries the map actually holds are logged.
        Map<Long, Double> queryWithTypeAtDays = DataPointController.queryWithTypeAtDays(days, type, entity);
        Iterator<Map.Entry<Long, Double>> iter = queryWithTypeAtDays.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Long, Double> entry = iter.next();
            Trace.i("found data point of type: " + type.name() + " at day:" + entry.getKey()
                    + " and vallue: " + entry.getValue());
        }
    }

    public void testAddNewHardwareDevice() {
        // Builds a device from scratch with a fresh id from IDHelper.generateNew() on every run
        // and the current user id from UserProfileService, then passes it to newOrUpdate.
        DTOUserDevice device = new DTOUserDevice();
        device.setBindTime(System.currentTimeMillis());
        device.setBtMac("F5:09:7D:05:63:9F");
        device.setId(IDHelper.generateNew());
        device.setDeviceId("10086");
        device.setName("MY-TEST");
        device.setUserId(UserProfileService.getCurrentUserId());
        DeviceController.newOrUpdate(device);
    }

    public void testDDD() {
        // Takes the first stored device, so an empty list makes get(0) throw
        // IndexOutOfBoundsException. The device is saved back with a new, empty DTODevice attached
        // as its client device.
        DTOUserDevice dtoUserDevice = DeviceController.queryAllDevices().get(0);
        dtoUserDevice.setClientDevice(new DTODevice());
        DeviceController.newOrUpdate(dtoUserDevice);
    }

    public void testParserBits() {
        String ascii = "C3FE0003C5555977B30000000000000000010930";
        // The boolean BinaryUtil derives from the string is printed, not compared against an
        // expected value.
        boolean parserIsLastHistoryFromAscIIData = BinaryUtil.parserIsLastHistoryFromAscIIData(ascii);
        System.out.println(parserIsLastHistoryFromAscIIData);
    }

    public void testQueryCityWithKeyWord() {
        List<DTOCityItem> results = CityController.queryCityWithKeyWord("bj");
        for (DTOCityItem dtoCityItem : results) {
            System.out.println(dtoCityItem.getFullName());
        }
    }

    public void testqueryLastestDataPointsWithSpecificTypes() {
        Entity target = EntityUtils.getCurrentUserEntity();
        List<DataPoint.DataPointType> types = new ArrayList<DataPoint.DataPointType>();
        types.add(DataPoint.DataPointType.BMI);
        types.add(DataPoint.DataPointType.BFP);
        types.add(DataPoint.DataPointType.BODY_BONE);
        types.add(DataPoint.DataPointType.BODY_WATER);
        types.add(DataPoint.DataPointType.BODY_MUSCLE);
        // Asks for the latest points of five types at once, with the current time as the reference
        // moment and the current user's entity as the target. The returned list's size is read but
        // not used.
        List<DataPoint> lists = DataPointController.queryLastestDataPointsWithSpecificTypes(types,
                System.currentTimeMillis(), target);
        lists.size();
    }

    public void testQueryLastDayOfWeight() {
    }

    public void testGetAllFamilyByUser() {
        List<DTOFamilyMember> mList = FamilyMememberController.getAllFamilyByUser();
        mList.size();
    }

    public void testDeleteTask() {
        // Deletes by a fixed task id; what happens when no such task is stored depends on
        // DTOToDoTaskController.
        DTOToDoTaskController.deleteTask("5582bb780a401346d094097c");
    }

    public void testQueryLatestTimelineWithType() {
        long queryLatestTimelineWithType = DataPointController
                .queryLatestTimelineWithType(DataPoint.DataPointType.WEIGHT);
        System.err.println("queryLatestTimelineWithType: " + queryLatestTimelineWithType);
    }

    /**
     * Despite its name, this test writes data. Every stored device gets instant power 20 and the
     * current time as its power update time, is saved through newOrUpdate and is then printed, so
     * running it changes power data for all devices.
     */
    public void testQueryAllDevice() {
        List<DTOUserDevice> queryAllDevices = DeviceController.queryAllDevices();
        for (DTOUserDevice device : queryAllDevices) {
            device.setInstantPower(20);
            device.setPowerUpdateTime(System.currentTimeMillis());
            DeviceController.newOrUpdate(device);
            System.err.println(device.toString());
        }
    }

    public void testUpdateDevicePowerChange() {
        // The result is dereferenced without a null check, so a lookup that returns null ends in a
        // NullPointerException on the next lines.
        DTOUserDevice deviceFromDB = DeviceController.queryDeviceByMac("E6:49:69:F2:72:BD");
        // Only id, user id, device id, type, name, bind time and BT MAC are copied into a new
        // object. Every other field keeps the value a new DTOUserDevice starts with when
        // newOrUpdate saves it.
        DTOUserDevice device = new DTOUserDevice();
        device.setId(deviceFromDB.getId());
        device.setUserId(deviceFromDB.getUserId());
        device.setDeviceId(deviceFromDB.getDeviceId());
        device.setType(deviceFromDB.getType());
        device.setName(deviceFromDB.getName());
        device.setBindTime(deviceFromDB.getBindTime());
        device.setBtMac(deviceFromDB.getBtMac());

        DeviceController.newOrUpdate(device);

        // Rewrites and prints all devices afterwards, which sets this device's power back to 20
        // with a fresh timestamp.
        testQueryAllDevice();
    }

    public void testQueryRawDevice() {
        // The query returns MAC strings rather than device objects, and each one is printed after
        // a separator line.
        List<String> device = DeviceController.queryAllNoneUpdatedPowerDevices();
        for (String mac : device) {
            System.err.println("======");
            System.err.println("\nmac: " + mac);
        }
    }

    public void testQueryFamilyMemberByEntityId() {
        String userId = "55b04d6a0a40e69fdd302e75";
        DTOFamilyMember queryFamilyMemberByEntityId = FamilyMememberController
                .queryFamilyMemberByEntityId(userId);
        // Printed through string conversion, so a missing member shows as "null".
        System.out.println(queryFamilyMemberByEntityId);
    }

    public void testQueryUnsyncedDevices() {
        List<String> devices = DeviceController.queryAllMacAddresses();
        // Chains two controllers: every stored MAC address goes into the voltage query, and the
        // list it returns is printed one entry per line.
        List<String> queryUnsyncedDevices = DTOVoltageController.queryUnsyncedDevices(devices);
        for (int i = 0; i < queryUnsyncedDevices.size(); i++) {
            String device = queryUnsyncedDevices.get(i);
            System.err.println("Unsync device: " + device);
        }
    }

    public void testUpdateDeviceActivation() {
        // Marks every stored device inactive and saves each one, which changes the activation
        // state of all devices.
        List<DTOUserDevice> queryAllDevices = DeviceController.queryAllDevices();
        for (DTOUserDevice device : queryAllDevices) {
            device.setActive(false);
            DeviceController.newOrUpdate(device);
        }
    }

    public void testQueryInactiveDevices() {

        List<String> queryInactiveDevices = DeviceController.queryInactiveDevices();
        for (String string : queryInactiveDevices) {
            System.err.println("InActive device: " + string);
        }

        // The total is printed after the per-device lines, so an empty result prints only the zero
        // count.
        System.err.println("Found inactive device: " + queryInactiveDevices.size());
    }

    public void testQueryAllCityZones() {
        // Prints getCity_zh and getCountry_zh for each zone row that DTOTimeZoneController
        // returns.
        List<DTOTimeZone> queryAllCityZones = DTOTimeZoneController.queryAllCityZones();
        for (DTOTimeZone dtoTimeZone : queryAllCityZones) {
            System.err.println("found city: " + dtoTimeZone.getCity_zh() + ", " + dtoTimeZone.getCountry_zh());
        }
    }

    public void testUserAccessTokenMass() {
    }

    public void testClientTokenMass() {
        // Reads the cached ClientInfo under "client_info", replaces its access token with a fixed
        // string and saves it back under the same key, so later reads see that token. If getObject
        // returns null, setAccessToken throws a NullPointerException.
        ClientInfo clientInfo = (ClientInfo) PrefAccessor.getInstance().getObject("client_info");
        clientInfo.setAccessToken("alsdfaldsfjaldjfaldjfldsa123");
        PrefAccessor.getInstance().saveObject("client_info", clientInfo);
    }

    public void testReadFitnessData() {
        // Both arguments are null, so the outcome depends entirely on how readFitnessData handles
        // them.
        GoogleAuthManager.readFitnessData(null, null);
    }
}
