/*
 * Singleton that starts and stops Wi-Fi provisioning. FCConnect reads the current network's SSID,
 * packs it with a caller payload and a native CRC byte, converts the packet to length values and
 * hands them to a new DiscoveryTask. Replies reach the UdpMessenger base, whose createCallback
 * hook yields a ResponseTask that forwards lastMessage to ConnectHandler as message 2.
 * Package-private fields are the state shared with that handler, the task and
 * ResetConnectListener. FCStop cancels the running task, which then posts the final stop message.
 */
package com.midenor.fc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.midenor.fc.http.ConnectListener;
import com.midenor.fc.util.ErrorCode;
import com.midenor.fc.util.FCCallback;
import com.midenor.fc.util.udp.UdpMessenger;
import com.midenor.fc.wrapper.InterfaceNative;

public class FCManager extends UdpMessenger {
    public Context mContext;
    private InterfaceNative nativeInterface;
    private static FCManager instance;
    private String ssid;
    private String payload;
    int ssidLength = 0;
    /**
     * Handler() binds to the Looper of the thread that first calls get, so that thread must have a
     * Looper.
     */
    Handler handler2 = new ConnectHandler(this);
    long elapsedMillis = -1L;
    String response = null;
    /**
     * Its bytes are never written here; only each datagram's length varies.
     */
    static byte[] packetBuffer = new byte[1500];
    String targetAddress;
    int sleepInterval;
    int port2;
    /**
     * Written on the caller's thread and read in the task's finally block, hence volatile.
     */
    volatile DiscoveryTask discoveryTask;
    FCCallback callback;
    ConnectListener connectListener = new ResetConnectListener(this);

    /**
     * Synchronizing on the class makes concurrent first calls share one instance; the first
     * context passed is kept for the instance's lifetime.
     */
    public static FCManager get(Context context) {
        synchronized(FCManager.class) {
            if(instance == null) {
                instance = new FCManager(context);
            }

            return instance;
        }
    }

    private FCManager(Context context) {
        super(context, "text", 5962, "239.1.2.3");
        this.mContext = context;
        this.nativeInterface = new InterfaceNative();
    }

    public void FCConnect(String payload, FCCallback callback) {
        this.callback = callback;
        boolean wifiConnected;
        if(payload != null) {
            this.payload = payload;
        } else {
            this.payload = "";
        }

        // Type 1 is ConnectivityManager.TYPE_WIFI, so only a Wi-Fi connection counts.
        NetworkInfo networkInfo = ((ConnectivityManager)this.mContext.getSystemService("connectivity")).getNetworkInfo(1);
        if(networkInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager)this.mContext.getSystemService("wifi");
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            wifiManager.getDhcpInfo();
            // Whenever Wi-Fi is connected, the target is the limited broadcast address, unless the
            // system property fc.target.address names another (runs use 127.0.0.1).
            this.targetAddress = System.getProperty("fc.target.address", "255.255.255.255");
            if(connectionInfo != null && connectionInfo.getSSID() != null) {
                this.ssid = connectionInfo.getSSID();
                // newer Android versions report the SSID wrapped in quotes
                if(Build.VERSION.SDK_INT >= 17 && this.ssid.startsWith("\"") && this.ssid.endsWith("\"")) {
                    this.ssid = this.ssid.substring(1, this.ssid.length() - 1);
                }

                // This counts encoded bytes, as in the packet. DiscoveryTask uses it to choose where its
                // second data pass starts.
                this.ssidLength = this.ssid.getBytes().length;
            } else {
                this.ssid = null;
            }

            wifiConnected = true;
        } else {
            wifiConnected = false;
        }

        if(wifiConnected) {
            if(this.targetAddress != null) {
                if(this.getmSSid() != null) {
                    // layout: [ssid length] ssid [payload length + 1] payload [crc]
                    StringBuilder builder = new StringBuilder(String.valueOf(' '));
                    byte[] packet = builder.append(this.ssid).append(' ').append(this.payload).append(' ').toString().getBytes();
                    // For SSID home and payload ab, the text is a space, home, a space, ab and a
                    // space, 9 bytes in all. Byte 0 becomes 4, byte 5 becomes 3, and byte 8
                    // becomes the CRC, which is computed while byte 8 still holds its space. SSIDs
                    // are at most 32 bytes, so the count fits in a byte.
                    packet[0] = (byte)this.ssid.getBytes().length;
                    packet[packet[0] + 1] = (byte)(this.payload.getBytes().length + 1);
                    packet[packet.length - 1] = this.nativeInterface.CalCrcBytes(packet);
                    // Cancelling the old task keeps only one task sending. The old task's finally
                    // block still posts its own stop message but leaves the new receiver running.
                    if(this.discoveryTask != null) {
                        this.discoveryTask.cancel(true);
                    }

                    this.discoveryTask = new DiscoveryTask(this, (byte)0);
                    // From API 11, execute uses a serial executor, so the thread pool keeps this
                    // task from waiting behind other AsyncTasks.
                    if(Build.VERSION.SDK_INT >= 11) {
                        this.discoveryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.nativeInterface.toIntegerArray(packet));
                    } else {
                        this.discoveryTask.execute(this.nativeInterface.toIntegerArray(packet));
                    }
                } else if(this.callback != null) {
                    this.callback.onConnectError(ErrorCode.SSID_EQUALS_NULL);
                }
            } else if(this.callback != null) {
                this.callback.onConnectError(ErrorCode.IP_ADDRESS_EQUALS_NULL);
            }
        } else if(this.callback != null) {
            this.callback.onConnectError(ErrorCode.WIFI_NOT_CONNECT);
        }

    }

    public void FCStop() {
        // Cancelling interrupts the task's thread; the task itself posts message 1 when it ends.
        if(this.discoveryTask != null) {
            this.discoveryTask.cancel(true);
        }

    }

    public String getmSSid() {
        return this.ssid;
    }

    @Override
    protected final Runnable createCallback() {
        return new ResponseTask(this);
    }
}
