/*
 * Turns messages from FCManager's worker threads into callbacks and a connect log on this
 * handler's thread. Message 2 carries a device reply: it is stored as JSON text in the manager's
 * shared response field, and FCStop cancels the send task. That task's finally block posts message
 * 1, which reports the stop and logs the stored response as success, or as failure when no reply
 * arrived.
 */
package com.midenor.fc;

import android.os.Handler;
import android.os.Message;

import com.midenor.fc.connectlog.ConnectLogReporter;
import com.midenor.fc.util.udp.UdpMessage;

import org.json.JSONException;
import org.json.JSONObject;

final class ConnectHandler extends Handler {
    final FCManager manager;

    ConnectHandler(FCManager manager1) {
        super();
        this.manager = manager1;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch(message.what) {
            case 1:
                if(this.manager.callback != null) {
                    this.manager.callback.onStopConnect();
                }

                try {
                    JSONObject log;
                    String response = this.manager.response;
                    // Clearing the field here means a later run that gets no reply logs failure
                    // instead of reusing this reply.
                    this.manager.response = null;
                    if(response == null) {
                        log = new JSONObject();
                        log.put("state", "failure");
                    } else {
                        log = new JSONObject(response);
                        log.put("state", "success");
                    }

                    log.put("SDK_duration", "" + this.manager.elapsedMillis);
                    log.put("ssid", this.manager.getmSSid());
                    log.put("activity", "CONNECT");
                    ConnectLogReporter.getInstance(this.manager.mContext).sendConnectLog(log, this.manager.connectListener);
                    return;
                } catch (JSONException e) {
                    return;
                }
            case 2:
                UdpMessage udpMessage = (UdpMessage)message.obj;
                this.manager.response = udpMessage.getContent();
                // turn "key:value,key:value" into a JSON object string
                this.manager.response = this.manager.response.replace(":", "=").replace("=", "\":\"").replace(",", "\",\"");
                // For example a:1,b:2 becomes {"a":"1","b":"2"}; any colon or equals sign inside a
                // value also splits that value.
                this.manager.response = "{\"" + this.manager.response + "\"}";
                if(this.manager.callback != null) {
                    this.manager.callback.onConnectSucceed();
                }

                this.manager.FCStop();
        }
    }
}
