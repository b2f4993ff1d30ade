/*
 * Sends the encoded SSID and payload as UDP datagram lengths on a background AsyncTask, repeating
 * a preamble and data cycle for up to 100 seconds or until cancelled. FCManager passes the length
 * values as the task's params and owns the task through its volatile discoveryTask field.
 * onPreExecute starts the manager's reply receiver. The finally block closes the socket, records
 * the elapsed time and posts message 1 to ConnectHandler.
 */
package com.midenor.fc;

import android.os.AsyncTask;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

final class DiscoveryTask extends AsyncTask {
    final FCManager manager;

    private DiscoveryTask(FCManager manager1) {
        super();
        this.manager = manager1;
    }

    DiscoveryTask(FCManager manager1, byte unused) {
        this(manager1);
    }

    /**
     * Each element of lengths must be a valid length for the 1500-byte buffer; a larger value
     * makes DatagramPacket throw, which the generic catch logs, ending the run.
     */
    private Void runDiscovery(Integer... lengths) {
        this.manager.sleepInterval = 50;
        this.manager.port2 = 9001;
        DatagramSocket socket = null;
        long startMillis = 0L;

        try {
            socket = new DatagramSocket();
            InetAddress target = InetAddress.getByName(this.manager.targetAddress);
            startMillis = System.currentTimeMillis();

            // A cycle lasts at least about ten seconds, so at most about ten cycles fit in the
            // 100-second limit; cancel(true) ends the run sooner, either through isCancelled or by
            // interrupting a sleep.
            for(long now = startMillis; !this.isCancelled() && now - startMillis < 100000L; now = System.currentTimeMillis()) {
                // preamble: packets of length 300..302 for two seconds
                long phaseStart = System.currentTimeMillis();
                for(long phaseNow = phaseStart; !this.isCancelled() && phaseNow - phaseStart < 2000L; phaseNow = System.currentTimeMillis()) {
                    // Fifteen rounds of three packets with 50 ms sleeps take at least 2.25 s, so
                    // the enclosing two-second loop runs its body only once unless cancelled.
                    int rounds = 15;

                    while(!this.isCancelled() && rounds-- > 0) {
                        for(int offset = 0; !this.isCancelled() && offset < 3; ++offset) {
                            DatagramPacket packet = new DatagramPacket(FCManager.packetBuffer, 300 + offset, target, this.manager.port2);
                            socket.send(packet);
                            Thread.sleep((long)this.manager.sleepInterval);
                        }
                    }
                }

                // data: the encoded bytes sent as packet lengths for eight seconds
                phaseStart = System.currentTimeMillis();
                for(long phaseNow = phaseStart; !this.isCancelled() && phaseNow - phaseStart < 8000L; phaseNow = System.currentTimeMillis()) {
                    int index;
                    for(index = 0; !this.isCancelled() && index < lengths.length; ++index) {
                        socket.send(new DatagramPacket(FCManager.packetBuffer, lengths[index].intValue(), target, this.manager.port2));
                        Thread.sleep((long)this.manager.sleepInterval);
                    }

                    // The second pass resends only the tail starting at index (ssidLength + 1) *
                    // 5; with a 4-byte SSID it starts at 25, and if that index reaches
                    // lengths.length nothing is resent.
                    for(index = (this.manager.ssidLength + 1) * 5; !this.isCancelled() && index < lengths.length; ++index) {
                        socket.send(new DatagramPacket(FCManager.packetBuffer, lengths[index].intValue(), target, this.manager.port2));
                        Thread.sleep((long)this.manager.sleepInterval);
                    }
                }
            }
        } catch (InterruptedException e) {
            // interrupted while sleeping: stop sending
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This always runs, so message 1 is posted exactly once per task. The receiver is
            // stopped unless a newer task has started it again.
            if(socket != null) {
                socket.close();
            }

            if(this.manager.discoveryTask == this) {
                this.manager.stopMessageReceiver();
            }
            long endMillis = System.currentTimeMillis();
            this.manager.elapsedMillis = endMillis - startMillis;
            Message message = Message.obtain();
            message.what = 1;
            this.manager.handler2.sendMessage(message);
        }

        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.manager.startMessageReceiver();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return this.runDiscovery((Integer[])params);
    }
}
