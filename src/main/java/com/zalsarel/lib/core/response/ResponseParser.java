/*
 * Sends a fully received reply to the parser that matches its sub-command ID, logs the parsed
 * object and returns it, or returns null for an ID it does not handle.
 */
package com.zalsarel.lib.core.response;

import com.zalsarel.lib.core.response.entity.HistoryRecord;
import com.zalsarel.lib.core.response.entity.ScaleLogEntity;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;
import com.zalsarel.lib.core.utils.Trace;

public class ResponseParser {
  
  public static Object postDataTransferComplete(int requestSubCmdId, byte[] contentBody,
      BaseAppResponseV2.ResponseCommandType commandType) {
    Object o = null;
    switch (requestSubCmdId) {
      // Each handled ID is its request command plus one: 0x1000 history gives 0x1001, 0x1030
      // version gives 0x1031, and 0x1020 log gives 0x1021.
      case 0x1001: // history record
        HistoryRecord mHistoryRecord = HistoryRecordResponse.parserFromRequestData(contentBody);
        printObject(mHistoryRecord);
        o = mHistoryRecord;
        break;
      case 0x1031: // power and version
        VersionPowerInfo mVersionPowerInfo = VersionInfoResponse.parserFromRequestData(contentBody);
        printObject(mVersionPowerInfo);
        o = mVersionPowerInfo;
        break;
      case 0x1021: // scale log
        // Exceptions while parsing log data are caught and leave the result null; a failed log
        // checksum also gives null.
        try{
          ScaleLogEntity scaleLogEntity = ScaleLogResponse.parserFromRequestData(contentBody);
          printObject(scaleLogEntity);
          o = scaleLogEntity;
        }catch(Exception e){
          // malformed log data is ignored
        }
        break;
      default:
        break;
    }
    return o;
  }
  
  /**
   * Logs the object's toString, or an error line when it is null.
   */
  private static void printObject(Object obj) {
    if (obj != null) {
      Trace.i("received obj: \n" + obj.toString());
    } else {
      Trace.e("received obj = null!");
    }
  }
}
