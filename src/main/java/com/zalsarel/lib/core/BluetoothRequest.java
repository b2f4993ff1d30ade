/*
 * Builds one message from a first frame plus any frames appended later, then reads header fields
 * from the combined bytes. The first frame carries a big-endian 16-bit total length in bytes 2–3.
 * Callers keep calling appendFrame while hasMoreFrame is true. The header also holds the command
 * id in bytes 4–5 and the sequence id in bytes 6–7, and the body runs from byte 8 up to that total
 * length.
 */
package com.zalsarel.lib.core;

import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.utils.Trace;

import java.util.Arrays;

/**
 * Bluetooth request handle.
 * 
 *
 */
public class BluetoothRequest {

    private byte[] data;
    private int contentLength;

    /**
     * @param frame
     *            - data frame received firstly.
     */
    public BluetoothRequest(byte[] frame) {
        this.data = frame;
        // The length is read once from the first frame, so frames appended later never change it;
        // copyOfRange zero-pads a frame shorter than 8 bytes, making missing length bytes read as
        // 0.
        contentLength = parserContentLength();
        print("Recive data with contentLength:" + contentLength, data);
    }

    /**
     * append received frame data
     * 
     * @param newFrame
     *            - a frame data
     */
    public void appendFrame(byte[] newFrame) {
        data = BinaryUtil.combineArrays(data, newFrame);
        print("Receive append data with length:" + newFrame.length
                + ", total data:", data);
    }

    // byte[4,5]
    private byte[] getCommandId() {
        return Arrays.copyOfRange(data, 4, 6);
    }

    /**
     * @return command id of this received data
     */
    public int getCommandIdInt() {
        // Bytes are read through a hex string as unsigned big-endian, e.g. {0x01, 0x2A} becomes
        // "012A", which is 298.
        return Integer.parseInt(byteArrayToString(getCommandId()), 16);
    }

    private byte[] getSubCommandIdFromBody() {
        // Bytes 2–3 of the body, which are bytes 10–11 of the whole message.
        return Arrays.copyOfRange(getContentBody(), 2, 4);
    }

    public int getSubCommandFromBodyInt() {
        return Integer.parseInt(byteArrayToString(getSubCommandIdFromBody()),
                16);
    }

    public byte[] getContentBody() {
        // contentLength counts the 8 header bytes too; a value below 8 makes copyOfRange throw,
        // and unreceived bytes come back as zeros.
        return Arrays.copyOfRange(data, 8, contentLength);
    }

    public byte[] getSequenceId() {
        return Arrays.copyOfRange(data, 6, 8);
    }

    // byte[2,3]
    private int parserContentLength() {
        byte[] bs = Arrays.copyOfRange(data, 0, 8);
        byte[] lent = { bs[2], bs[3] };
        return Integer.parseInt(byteArrayToString(lent), 16);
    }

    public int getContentLength() {
        return contentLength;
    }

    private static String byteArrayToString(byte[] a) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < a.length; i++) {
            sb.append(String.format("%02X", a[i]));
        }
        return sb.toString();
    }

    public boolean hasMoreFrame() {
        // For example, a declared length of 40 with 20 bytes received so far returns true.
        return data.length < contentLength;
    }

    /**
     * True when the frame's bytes occur contiguously anywhere in the buffer; an empty frame
     * matches at index 0.
     */
    public boolean containsFrame(byte[] frame) {
        return findArray(data, frame) != -1;
    }

    // index of the first occurrence of subArray's bytes within array, or -1
    private static int findArray(byte[] array, byte[] subArray) {
        if (subArray == null) {
            return -1;
        }
        // On a mismatch, the labelled continue moves to the next start offset.
        outer:
        for (int i = 0; i <= array.length - subArray.length; i++) {
            for (int j = 0; j < subArray.length; j++) {
                if (array[i + j] != subArray[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void print(String prefix, byte[] bs) {
        Trace.i(prefix + " ======> \n" + BluetoothRequest.byteArrayToString(bs));
    }

}
