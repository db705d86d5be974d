/*
 * Keeps one Bluetooth SPP session with a scanner and turns its byte stream into events and
 * responses. scannerOpen connects an RFCOMM socket and calls onDataReceived, which starts a
 * receive thread and a keep-alive thread that sends an empty command every three seconds while the
 * session is open. The receive thread rebuilds packets framed as STX, six hex length digits, a
 * four-character type, payload, four hex CRC digits and ETX. It checks the CRC and routes each
 * packet by type: RFID and barcode records go to their delegates, trigger changes go to key
 * listeners, and other responses are queued for getResponse to match by key. While updateState is
 * UPDATING, framing stops and each byte is handed to getXmodemResponse for the XMODEM-1K sender;
 * any send or read IOException closes the session as a disconnect.
 */
package com.mellerix.scannersdk.Common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.mellerix.scannersdk.Barcode.BarcodeData;
import com.mellerix.scannersdk.Barcode.BarcodeDataReceivedEvent;
import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseErrorCode;
import com.mellerix.scannersdk.Listener.BarcodeDataDelegate;
import com.mellerix.scannersdk.Listener.RFIDDataDelegate;
import com.mellerix.scannersdk.Listener.ScannerKeyStatusListener;
import com.mellerix.scannersdk.Listener.ScannerStatusListener;
import com.mellerix.scannersdk.RFID.RFIDData;
import com.mellerix.scannersdk.RFID.RFIDDataReceivedEvent;
import com.mellerix.scannersdk.RFID.RFIDScanner;
import com.mellerix.scannersdk.Util.CRC16;
import com.mellerix.scannersdk.Util.CommandBuilder;
import com.mellerix.scannersdk.Util.LogUtil;
import com.mellerix.scannersdk.Util.Xmodem1k;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the socket, the stream, the receive queues and the listener lists shared by the caller's
 * threads, the receive thread and the keep-alive thread.
 */
public class SDKCommon {



    /**
     * Bluetooth Device
     */
    public BluetoothDevice device = null;

    /**
     * BluetoothSocket
     */
    public BluetoothSocket serverSocket = null;

    /**
     * InputStream
     */
    private InputStream inputStream = null;
    /**
     * Every packet starts with this byte, and bytes before it are skipped while waiting for a
     * packet.
     */
    private static final byte STX = 0x02;
    /**
     * A packet whose byte at its declared last position is not this value is dropped whole.
     */
    private static final byte ETX = 0x03;
    /**
     * The ASCII letter 'C'; seen as a first byte while updateState is READY, it switches the
     * receive thread into raw XMODEM mode.
     */
    private static final byte ASCII_C = 0x43;

    /**
     * RFIDData
     */
    private List<RFIDData> rfidList = new ArrayList<RFIDData>();

    /**
     * Scan result(barcode)
     */
    private List<BarcodeData> barcodeList = new ArrayList<BarcodeData>();

    /**
     * scanner key name
     */
    private  CommConst.ScannerKeyName scannerKeyName = null;

    /**
     * scanner key status
     */
    private  CommConst.ScannerKeyStatus scannerKeyStatus = null;

    /**
     * List to store the response data from the scanner(other)
     */
    private ArrayList<ResponceDto> listResponceData = null;

    /**
     * RFIDDelegate
     */
    public RFIDDataDelegate rfidDataDelegate = null;

    /**
     * BarcodeDelegate
     */
    public BarcodeDataDelegate barcodeDataDelegate = null;

    /**
     * RFIDDelegate Lock
     */
    public Object rfidDataDelegateLock = new Object();

    /**
     * Lock for BarcodeDelegate
     */
    public Object barcodeDataDelegateLock = new Object();

    /**
     * Lock for listResponceData
     */
    public Object listResponceDataLock = new Object();

    /**
     * Lock for scannerKeyStatusListenerList
     */
    public final Object listScannerKeyStatusListenerLock = new Object();

    /**
     * RFIDScanner
     */
    private RFIDScanner rfidScanner = null;

    /**
     * BarcodeScanner
     */
    private BarcodeScanner barcodeScanner = null;

    /**
     * CommScanner
     */
    private CommScanner commScanner = null;

    /**
     * onDataReceived started or not
     */
    private boolean startOnDataReceived = false;

    /**
     * Connection status
     */
    private ScannerState scannerState = ScannerState.CLOSE;

    /**
     * Status of updating
     */
    public volatile UpdateState updateState = UpdateState.IDLE;

    /**
     * Listener for scanner state change
     */
    public List<ScannerStatusListener> scannerStatusListenerList = new ArrayList<>();

    /**
     * Listener for KeyStatusListener state change
     */
    public List<ScannerKeyStatusListener> scannerKeyStatusListenerList = new ArrayList<>();

    /**
     * Minimum Packet Length
     * STX(1) + PacketLength(6) + PacketType(4) + CRC16(4) + ETX(1)
     */
    private static final int minPacketLength = 1 + 6 + 4 + 4 + 1;

    /**
     * Size of the receive working buffer (maximum packet length)
     */
    private static final int workBufferSize = 1024 * 96;

    /**
     * XMODEM Response
     */
    private volatile byte xmodemResponse;

    /**
     * set RFIDScanner
     */
    public void setRFIDScanner(RFIDScanner rfidScanner) {

        // RFID packet handling reads this scanner's response flags to find the fields and passes
        // its commonScanner to the RFID delegate, so it needs to be set before RFID packets come
        // in.
        this.rfidScanner = rfidScanner;
    }

    /**
     * set BarcodeScanner
     */
    public void setBarcodeScanner(BarcodeScanner barcodeScanner) {
        // Its commonScanner is passed as the source to the barcode delegate when barcode records
        // are delivered.
        this.barcodeScanner = barcodeScanner;
    }

    /**
     * set CommScanner
     */
    public void setCommScanner(CommScanner commScanner) {
        // Passed as the source object to every scanner status listener and key status listener.
        this.commScanner = commScanner;
    }

    /**
     * Open Scanner to start session.
     */
    public boolean scannerOpen() {

        // Both OPEN and OPENING return true without doing anything, so a second call never creates
        // a second socket or starts extra threads.
        if (ScannerState.OPEN == scannerState) {
            LogUtil.d("scannerOpen", "The session has already opened.");
            return true;
        } else if (ScannerState.OPENING == scannerState) {
            LogUtil.d("scannerOpen", "The session is being opened.");
            return true;
        }
        // While the state is OPENING, scannerClose refuses and returns false, so nothing can close
        // the session halfway through opening.
        scannerState = ScannerState.OPENING;

        boolean result = true;
        try {
            // A socket kept from before is reused; otherwise one is created for the SPP service
            // UUID, and connect blocks until the link is up or throws.
            if (serverSocket == null) {
                serverSocket = device.createRfcommSocketToServiceRecord(CommConst.SPP_UUID);
                serverSocket.connect();
            }

            // This fetches the input stream, sets the state to OPEN and starts both threads; a
            // stream failure comes back here as an IllegalStateException and lands in the catch
            // below.
            onDataReceived();
            // scannerClose clears this flag again.
            startOnDataReceived = true;

            // Generate event
            CommStatusChangedEvent event = new CommStatusChangedEvent(CommConst.ScannerStatus.CLAIMED);
            // Listeners are called while the list itself is locked, so adding or removing
            // listeners waits until the CLAIMED event has been delivered.
            synchronized (scannerStatusListenerList) {
                for (ScannerStatusListener listener : scannerStatusListenerList) {
                    listener.onScannerStatusChanged(commScanner, event);
                }
            }
        } catch (Exception e) {
            LogUtil.e("Exception", "scannerOpen error");
            // A socket that did not connect is dropped, and an open that did not finish leaves the
            // scanner closed, so the next open tries again.
            if (null != serverSocket && !serverSocket.isConnected()) {
                try {
                    serverSocket.close();
                } catch (IOException closeEx) {
                    LogUtil.e("scannerOpen", closeEx.getMessage());
                }
                serverSocket = null;
            }
            // If onDataReceived had already set OPEN before the failure, the state is left as it
            // is.
            if (ScannerState.OPENING == scannerState) {
                scannerState = ScannerState.CLOSE;
            }
            result = false;
        }

        return result;
    }

    /**
     * Close the Scanner to terminate the session.
     */
    public boolean scannerClose() {
        // A close asked for by the caller is reported to listeners as CLOSED, while a close caused
        // by a link failure is reported as CLOSE_WAIT.
        return scannerClose(ScannerCloseCause.CALL_API);
    }

    /**
     * Send a command.
     */
    public boolean sendCommand(String command) {
        // CommandBuilder wraps the text into a frame; the keep-alive thread sends the empty string
        // through here.
        return sendFrame(CommandBuilder.sendCommond(command));
    }

    /**
     * Send a framed command.
     */
    private boolean sendFrame(byte[] frame) {

        // This is the shared write path for sendCommand and sendBinaryCommandWithCrc, and it
        // returns false on any failure.
        boolean result = true;

        try {
            // With no socket yet, this fails with a non-IO exception, which is caught below and
            // only returns false.
            OutputStream outStream = serverSocket.getOutputStream();

            // Add data
            outStream.write(frame);

            // Transfer Data
            outStream.flush();

        } catch (IOException e) {
            // An IOException means the link is broken, so the session is closed as a disconnect
            // and listeners get CLOSE_WAIT; the keep-alive loop then stops because the state is no
            // longer OPEN.
            LogUtil.e("Failed to send command. ", e.getMessage());

            // Close process
            scannerClose(ScannerCloseCause.DISCONNECT);
            result = false;
        } catch (Exception e) {
            LogUtil.e("Failed to send command. ", e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Send a binary command.
     */
    public boolean sendBinaryCommand(byte[] command) {
        // Unlike sendFrame, a write failure here only returns false and leaves the session open.
        boolean result = true;

        try {
            OutputStream outStream = serverSocket.getOutputStream();

            // Add data
            outStream.write(CommandBuilder.sendBinaryCommand(command));

            // Transfer Data
            outStream.flush();
        } catch (IOException e) {
            LogUtil.e("Failed to send command. ", e.getMessage());
            result = false;
        } catch (Exception e) {
            LogUtil.e("Failed to send command. ", e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Send binary data as a framed command: STX, six hex length digits, the bytes unchanged, four
     * hex CRC digits over the length digits and the bytes, ETX.
     */
    public boolean sendBinaryCommandWithCrc(byte[] command) {
        // The length field counts the whole frame, STX and ETX included, which is the same rule
        // the receive side checks. For example, 10 data bytes give 1+6+10+4+1 = 22, sent as
        // "000016".
        byte[] length = String.format("%06X", 1 + 6 + command.length + 4 + 1).getBytes(Charset.forName("UTF-8"));
        byte[] body = new byte[length.length + command.length];
        System.arraycopy(length, 0, body, 0, length.length);
        System.arraycopy(command, 0, body, length.length, command.length);
        // The CRC covers the length digits and the data, which is the same span responseCheck
        // recomputes (from position 1 up to length-5). It is written as upper-case hex digits.
        byte[] crc = String.format("%04X", CRC16.CRC16CCITT(body)).getBytes(Charset.forName("UTF-8"));

        // The frame's size equals the number written in its length field.
        byte[] frame = new byte[1 + body.length + crc.length + 1];
        frame[0] = STX;
        System.arraycopy(body, 0, frame, 1, body.length);
        System.arraycopy(crc, 0, frame, 1 + body.length, crc.length);
        frame[frame.length - 1] = ETX;
        return sendFrame(frame);
    }

    /**
     * Send data with the XMODEM-1K protocol.
     */
    public  boolean sendXmodem1k(byte[] bytesData) {

        // The sender is built around this object; the send counts as a success only when
        // xmodemSendData returns 0.
        Xmodem1k xmodem1k = new Xmodem1k(this);

        return xmodem1k.xmodemSendData(bytesData) == 0;
    }

    /**
     * Get status of the connection to the Scanner.
     */
    public ScannerState getScannerState() {
        return scannerState;
    }

    /**
     * Start receiving data from the scanner.
     */
    public void onDataReceived() {

        // Receive setup runs when it has not run yet for this session, or when a response queue
        // already exists.
        if (false == startOnDataReceived || null != listResponceData) {

            try {
                // A failure to get the stream is treated as a lost link; other exceptions, such as
                // a missing socket, return quietly without starting threads and leave the state
                // unchanged.
                inputStream = serverSocket.getInputStream();

            } catch (IOException e) {
                LogUtil.e("onDataReceived()", e.getMessage());
                // Close process
                scannerClose(ScannerCloseCause.DISCONNECT);
                // While opening, the close above is refused, so the open fails instead.
                throw new IllegalStateException(e);

            } catch (Exception e) {
                LogUtil.e("onDataReceived()", e.getMessage());
                return;
            }

            // A fresh queue drops any responses left from an earlier session, so getResponse can't
            // return stale data.
            synchronized (listResponceDataLock) {
                listResponceData = new ArrayList<ResponceDto>();
            }

            // connection established
            scannerState = ScannerState.OPEN;

            acceptThread th = new acceptThread();
            th.start();
            // The keep-alive runs while the session is open.
            new connectThread().start();
        }
    }

    /**
     * Close the Scanner to terminate the session.
     */
    private synchronized boolean scannerClose(ScannerCloseCause cause) {

        // Closing an already closed session counts as success, but a session that is still opening
        // can't be closed and returns false.
        if (ScannerState.CLOSE == scannerState) {
            LogUtil.d("scannerClose", "The session has already closed.");
            return true;
        } else if (ScannerState.OPENING == scannerState) {
            LogUtil.d("scannerClose", "The session is being opened.");
            return false;
        }

        boolean result = true;

        // With no socket there is no event to send, but the state still ends as CLOSE.
        if (serverSocket != null) {
            try {
                // A closed socket cannot be connected again, so the next open creates a new one.
                if (serverSocket.isConnected()) {
                    // Close socket
                    serverSocket.close();
                    serverSocket = null;
                }

                // Cleared so the next scannerOpen runs the receive setup again.
                startOnDataReceived = false;
            } catch (Exception e) {
                LogUtil.e("Exception", "scannerClose error");
                result = false;
            }

            // Generate event
            CommConst.ScannerStatus status = CommConst.ScannerStatus.UNKNOWN;
            // The cause decides which status listeners see; the initial UNKNOWN stays only for a
            // cause not listed here.
            switch (cause) {
                case CALL_API:
                    status = CommConst.ScannerStatus.CLOSED;
                    break;
                case DISCONNECT:
                    status = CommConst.ScannerStatus.CLOSE_WAIT;
                    break;
            }
            CommStatusChangedEvent event = new CommStatusChangedEvent(status);
            synchronized (scannerStatusListenerList) {
                for (ScannerStatusListener listener : scannerStatusListenerList) {
                    listener.onScannerStatusChanged(commScanner, event);
                }
            }
        }
        scannerState = ScannerState.CLOSE;

        return result;
    }

    /**
     * connect thread
     */
    private class connectThread extends Thread {

        /**
         * Sends an empty command every 3000 ms while the session is open. A failed send closes the
         * session, which ends the loop; an interrupted sleep also closes it as a disconnect.
         */
        public void run() {

            try {
                while (ScannerState.OPEN == scannerState) {
                    sendCommand("");
                    sleep(3000);
                }

            } catch (Exception e) {
                scannerClose(ScannerCloseCause.DISCONNECT);
            }
        }

    }

    /**
     * Thread to listen for data received from server
     */
    private class acceptThread extends Thread {

        /**
         * Runs a three-state parser (READ_STX, READ_LENGTH, READ_ALL) over the stream. It reads
         * single bytes until the length is known, then reads the rest of the packet in blocks,
         * checks ETX and the CRC, and sends notifications. Only an IOException ends the thread.
         */
        public void run() {

            boolean result = false;

            // The buffer holds one whole packet of 98304 bytes; packetLengthCheck rejects any
            // larger length, so the block reads below stay within it.
            byte[] workBuffer = new byte[workBufferSize];

            int receiveDataLen = 0;

            // count is the number of bytes stored so far for the current packet, which is also the
            // index where the next byte goes.
            int count = 0;

            int numBytes;

            ReadStatus readStatus = ReadStatus.READ_STX;

            long debugLastOutput = System.currentTimeMillis();
            int debugByteCounts = 0;

            while (true) {
                try {

                    // get single packet
                    numBytes = inputStream.read(workBuffer, count, 1);
                    // Byte totals for the read-speed log are kept only for output; they play no
                    // part in parsing.
                    debugByteCounts += numBytes;

                    if (numBytes >= 1) {

                        // In update mode every byte skips framing and overwrites the shared
                        // response byte, and count does not advance.
                        if (updateState == UpdateState.UPDATING) {

                            xmodemResponse = workBuffer[count];

                        } else {

                            if (readStatus == ReadStatus.READ_STX) {

                                // Determine the beginning of the packet from the value of STX.

                                /* If the status is UpdateState.READY and ASCII_C is receiving,
                                   Considered to be updating. */
                                if (updateState == UpdateState.READY && workBuffer[count] == ASCII_C) {
                                    updateState = UpdateState.UPDATING;
                                } else {
                                    updateState = UpdateState.IDLE;
                                }

                                // A byte that is not STX is skipped: count stays 0, so the next
                                // read overwrites it.
                                if (workBuffer[count] == STX) {
                                    count++;
                                    readStatus = ReadStatus.READ_LENGTH;
                                }

                            } else if (readStatus == ReadStatus.READ_LENGTH) {
                                // Get the total length of the packet.

                                count++;

                                // Seven stored bytes means STX plus the six length digits have
                                // arrived.
                                if (count == 7) {
                                    /* The length within response is between position 1 and position 6. */
                                    byte[] lengthBuff = Arrays.copyOfRange(workBuffer, 1, 7);
                                    String len = new String(lengthBuff, Charset.forName("UTF-8"));

                                    receiveDataLen = packetLengthCheck(len);

                                    // A bad length throws the partial packet away and goes back to
                                    // looking for STX, so the parser can find the next packet
                                    // boundary.
                                    if (receiveDataLen > 0) {
                                        LogUtil.d("Packet Length", String.valueOf(receiveDataLen));
                                        readStatus = ReadStatus.READ_ALL;
                                    } else {
                                        // Discard responses with an invalid length.
                                        readStatus = ReadStatus.READ_STX;
                                        count = 0;
                                        workBuffer[0] = 0;
                                        receiveDataLen = 0;
                                    }
                                }

                            } else if (readStatus == ReadStatus.READ_ALL) {

                                // Get packets for the specified length.
                                count++;
                                while (count < receiveDataLen) { // receiveDataLen = packetLength
                                    // Calculate how many bytes to get based on the stored length and the length of the data required.
                                    numBytes = inputStream.read(workBuffer, count, receiveDataLen - count);
                                    count += numBytes;
                                    debugByteCounts += numBytes;
                                }
                                // The byte at the declared last position must be ETX; otherwise
                                // the packet is dropped without a CRC check or notification.
                                if (workBuffer[receiveDataLen - 1] == ETX) { // receiveDataLen = packetLength

                                    // Response checking
                                    byte[] packet = Arrays.copyOfRange(workBuffer, 0, receiveDataLen);
                                    LogUtil.d("packet", String.valueOf(packet));
                                    // responseCheck fills the RFID, barcode and key status fields;
                                    // those are delivered only when it returns true.
                                    result = responseCheck(packet);
                                    LogUtil.d("result", String.valueOf(result));


                                    if (result) {
                                        // Notification of reception events for RFID data.
                                        if (null != rfidList && rfidList.size() > 0) {
                                            // The delegate gets a copy, so clearing the shared
                                            // list right after doesn't change the event it holds.
                                            List<RFIDData> list = new ArrayList<RFIDData>(rfidList);
                                            RFIDDataReceivedEvent event =
                                                    new RFIDDataReceivedEvent(list);
                                            // The delegate is called under its lock, so replacing
                                            // the delegate waits until delivery ends.
                                            synchronized (rfidDataDelegateLock) {
                                                if (null != rfidDataDelegate) {
                                                    rfidDataDelegate.onRFIDDataReceived(
                                                            rfidScanner.commonScanner, event);
                                                }
                                            }
                                            // The list is cleared even when no delegate is set, so
                                            // records that arrive with no delegate are lost.
                                            rfidList.clear();
                                        }

                                        // Notification of reception events for barcode data.
                                        if (null != barcodeList && barcodeList.size() > 0) {
                                            List<BarcodeData> list = new ArrayList<BarcodeData>(barcodeList);
                                            BarcodeDataReceivedEvent event =
                                                    new BarcodeDataReceivedEvent(list);
                                            synchronized (barcodeDataDelegateLock) {
                                                if (null != barcodeDataDelegate) {
                                                    barcodeDataDelegate.onBarcodeDataReceived(barcodeScanner.commonScanner, event
                                                    );
                                                }
                                            }
                                            barcodeList.clear();
                                        }

                                        // Process for scanner status
                                        if (scannerKeyStatus != null && scannerKeyName != null) {
                                            CommKeyStatusChangedEvent event = new CommKeyStatusChangedEvent(scannerKeyName, scannerKeyStatus);
                                            synchronized (listScannerKeyStatusListenerLock) {
                                                if (null != scannerKeyStatusListenerList) {
                                                    for (ScannerKeyStatusListener listener : scannerKeyStatusListenerList) {
                                                        listener.onScannerKeyStatusChanged(commScanner, event);
                                                    }
                                                }
                                            }
                                            scannerKeyStatus = null;
                                            scannerKeyName = null;
                                        }

                                    } else {
                                        LogUtil.e("Data receive error.", "Invalid data.");
                                    }

                                } else {
                                    LogUtil.e("Data receive error.", "End of received packet was not ETX.");
                                }

                                // Initialize status.
                                readStatus = ReadStatus.READ_STX;
                                count = 0;
                                workBuffer[0] = 0;
                                receiveDataLen = 0;

                            } else {
                                LogUtil.e("Data receive error.", "Unknown error.");

                                // Initialize status.
                                readStatus = ReadStatus.READ_STX;
                                count = 0;
                                workBuffer[0] = 0;
                                receiveDataLen = 0;
                            }

                        }
                    }

                } catch (IOException e) {

                    // A read failure means the link is gone: the session is closed as a disconnect
                    // and the thread ends.
                    LogUtil.e("Data receive error.", e.getMessage());

                    // Close process
                    scannerClose(ScannerCloseCause.DISCONNECT);
                    return;
                }

                if (LogUtil.enableLog()) {
                    long dur = System.currentTimeMillis() - debugLastOutput;
                    if (dur >= 1000) {
                        // Bytes per millisecond times 1000; for example, 4800 bytes over 1200 ms
                        // logs 4000 byte/sec.
                        LogUtil.d("Read speed", String.valueOf(((float) debugByteCounts / (float) dur) * 1000.0f) + " byte/sec");
                        debugLastOutput = System.currentTimeMillis();
                        debugByteCounts = 0;
                    }
                }
            }
        }

        /**
         * Response checking
         */
        private boolean responseCheck(byte[] readBuffer) {


            // Returns false when the CRC is bad or the payload can't be used; RFID, barcode and
            // KSTA results are left in the outer fields for the caller to deliver.
            boolean result = true;

            byte[] copybuf = Arrays.copyOfRange(readBuffer, 0, readBuffer.length);
            // The whole packet as text is logged and, for OTHR packets, parsed into the response
            // queue.
            String command = new String(copybuf, Charset.forName("UTF-8"));

            // Output debug logs
            if (LogUtil.enableLog()) {


                LogUtil.d("Response", command);

                StringBuilder dump = new StringBuilder();
                for (int loop = 0; loop < readBuffer.length; loop++) {
                    dump.append(String.format("%02X ", readBuffer[loop]));
                    if (0 == (loop + 1) % 16) {
                        dump.append("\n");
                    }
                }
                LogUtil.d("receive data", dump.toString());
            }

            /* type is between position 7 and position 10. */
            copybuf = Arrays.copyOfRange(readBuffer, 7, 11);
            // Packet layout: 0 is STX, 1-6 the length, 7-10 the type, then the payload up to
            // length-6, then four CRC digits and ETX. The minimum length of 16 keeps all these
            // indices inside the array.
            String responseType = new String(copybuf, Charset.forName("UTF-8"));

            /* The CRC 16 value within response is located between length-5 and length-2. */
            copybuf = Arrays.copyOfRange(readBuffer, readBuffer.length - 5, readBuffer.length - 1);
            String crc16 = new String(copybuf, Charset.forName("UTF-8"));
            int recvCRC16;
            try {
                // CRC digits that are not valid hex fail the packet before any payload is looked
                // at.
                recvCRC16 = Integer.parseInt(crc16, 16);
            } catch (NumberFormatException e) {
                LogUtil.e("Data receive error.", "CRC-16 format was invalid.");
                return false;
            }

            /* Calculate the CRC-16 from packetLength to the end of the data */
            int calCRC16 = CRC16.CRC16CCITT(Arrays.copyOfRange(readBuffer, 1, readBuffer.length - 5));

            LogUtil.d("CRC-16(Response)", crc16);
            LogUtil.d("CRC-16(Calculated)", String.format("%04X", (short) calCRC16));

            // The parsed value and the computed value are compared as ints.
            if (recvCRC16 != calCRC16) {
                LogUtil.e("Data receive error.", "CRC-16 values did not match.");
                return false;
            }

            // RFID carries text payloads and RFIB binary ones; both go through the same
            // command-name check.
            switch (responseType) {
                case "RFID":
                case "RFIB": {

                    /* command is between position 11 and position 15. */
                    byte[] commandNameBytes = Arrays.copyOfRange(readBuffer, 11, 16);
                    String commandName = new String(commandNameBytes, Charset.forName("UTF-8"));

                    // These three commands carry a tag access result, which is stored on the RFID
                    // scanner instead of being queued as tag data; the packet still counts as
                    // good.
                    if (commandName.equals("RFUGW") || commandName.equals("RFUGL") || commandName.equals("RFUGK")) {
                        // reception process of getTagResponse()
                        rfidScanner.getTagResponse = getTagResponse(readBuffer);
                    } else {
                        // Any other RFID command becomes one RFIDData, which is queued only when
                        // it has a non-empty UII; otherwise the packet fails.
                        RFIDData rfidData = getRFIDInfo(responseType, Arrays.copyOfRange(readBuffer, 0, readBuffer.length));

                        if (null != rfidData.getUII() && rfidData.getUII().length > 0) {
                            rfidList.add(rfidData);
                        } else {
                            result = false;
                        }
                    }
                    break;
                }
                case "BARC": {
                    BarcodeData barcodeData = getBarcodeInfo(Arrays.copyOfRange(readBuffer, 0, readBuffer.length));
                    // getBarcodeInfo has already appended every whole record to barcodeList. An
                    // empty symbology on the last (broken) record fails the packet, but the whole
                    // records before it stay queued for the next successful packet.
                    if (true == barcodeData.getSymbologyDenso().equals("")) {
                        result = false;
                    }
                    break;
                }
                case "KSTA": {
                    scannerKeyStatus = getScannerKeyStatusInfo(Arrays.copyOfRange(readBuffer, 0, readBuffer.length));
                    // Any trigger byte other than press or release makes getScannerKeyStatusInfo
                    // return null, which fails the packet and leaves scannerKeyName unset.
                    if (null == scannerKeyStatus) {
                        result = false;
                    } else {
                        scannerKeyName = CommConst.ScannerKeyName.TRIGGER;
                    }
                    break;
                }
                case "OTHR": {
                    // Store the received response in a list.
                    synchronized (listResponceDataLock) {
                        // The whole packet text is queued for getResponse to match by key, with the
                        // payload bytes kept raw. This is the only producer for listResponceData.
                        ResponceDto dto = CommandBuilder.receptionCommand(command);
                        // responseBinary is the raw payload between the type field and the CRC
                        // digits.
                        dto.responseBinary = Arrays.copyOfRange(readBuffer, 11, readBuffer.length - 5);
                        listResponceData.add(dto);
                    }
                    break;
                }
                // Unknown types pass once the CRC matches, with nothing stored.
                default: {
                    break;
                }
            }

            return result;
        }

        /*
         * Convert the response to an rfidData object and return it.
         */
        private RFIDData getRFIDInfo(String responseType, byte[] readBuffer) {
            // For RFID packets, the payload text is parsed with the scanner's PC, RSSI, antenna
            // and polarization flags. For RFIB packets, the whole packet bytes are parsed, adding
            // the index, channel and phase flags.
            RFIDData rfidData = null;

            /* command is between position 11 and position 15. */
            byte[] cmd = Arrays.copyOfRange(readBuffer, 11, 16);
            String commandName = new String(cmd, Charset.forName("UTF-8"));

            if (responseType.equals("RFID")) {
                String str = new String(readBuffer, Charset.forName("UTF-8"));
                // The payload text runs from the end of the type field up to the CRC digits.
                String response = str.substring(11, readBuffer.length - 5);

                rfidData = new RFIDData(
                        response,
                        rfidScanner.responsePc,
                        rfidScanner.responseRssi,
                        rfidScanner.responseAntenna,
                        rfidScanner.responsePolarization);
            } else {
                rfidData = new RFIDData(readBuffer,
                        rfidScanner.responseIndex,
                        rfidScanner.responsePc,
                        rfidScanner.responseRssi,
                        rfidScanner.responseAntenna,
                        rfidScanner.responsePolarization,
                        rfidScanner.responseCh,
                        rfidScanner.responsePhase);
            }

            // Logging only; the RFIDData is returned the same either way.
            if (LogUtil.enableLog()) {

                //Logcat output
                LogUtil.d("getRSSI()", String.format("%04X", (short) rfidData.getRSSI()));
                LogUtil.d("getPC()", String.format("%04X", (short) rfidData.getPC()));
                LogUtil.d("getAntenna()", String.format("%02X", (short) rfidData.getAntenna()));
                LogUtil.d("getPolarization()", String.format("%02X", rfidData.getPolarization()));
                LogUtil.d("getResult()", rfidData.getResult().toString());

                byte[] uii = rfidData.getUII();
                StringBuilder dsp = new StringBuilder();
                for (int loop = 0; null != uii && loop < uii.length; loop++) {
                    dsp.append(String.format("%02X ", uii[loop]));
                }
                LogUtil.d("getUII()", dsp.toString());

                LogUtil.d("getIndex()", String.format("%d", rfidData.getIndex()));


                if (rfidData.getData().length > 0) {
                    byte[] rd = rfidData.getData();
                    dsp = new StringBuilder();
                    for (int loop = 0; loop < rfidData.getData().length; loop++) {
                        dsp.append(String.format("%02X ", rd[loop]));
                    }
                    LogUtil.d("getData()", dsp.toString());
                }
            }

            return rfidData;
        }

        /*
         * Convert the response to a barcodeData object and return it.
         */
        private BarcodeData getBarcodeInfo(byte[] readBuffer) {

            // The loop runs at least once, because packets are at least 16 bytes long and 0 <
            // 16-5, so barcodeData is never null at the logging step or on return.
            BarcodeData barcodeData = null;
            int nextPos = 0;
            // Parses records back to back until the CRC field at length-5 is reached. Each
            // BarcodeData reports where the next record starts, and only whole records (with a
            // symbology) are kept; a broken one ends the loop.
            while (nextPos < readBuffer.length - 5) {
                // The BarcodeData constructor parses one record starting at nextPos and reports in
                // readStartPosition where the following record begins.
                barcodeData = new BarcodeData(readBuffer, nextPos);

                nextPos = barcodeData.readStartPosition;
                if (!barcodeData.getSymbologyDenso().equals("")) {
                    barcodeList.add(barcodeData);
                }
            }

            // Only the last parsed record is logged, and that is also the one returned to
            // responseCheck.
            if (LogUtil.enableLog()) {

                /*Logcat output*/
                LogUtil.d("getSymbologyDenso()", barcodeData.getSymbologyDenso());
                LogUtil.d("symbologyAim()", barcodeData.getSymbologyAim());
                LogUtil.d("privateDataLength()", String.valueOf(barcodeData.getPrivateDataLength()));
                StringBuilder dsp = new StringBuilder();

                if (barcodeData.getData().length > 0) {
                    byte[] rd = barcodeData.getData();
                    dsp = new StringBuilder();
                    for (int loop = 0; loop < barcodeData.getData().length; loop++) {
                        dsp.append(String.format("%02X ", rd[loop]));
                    }
                    LogUtil.d("getData()", dsp.toString());
                }
            }

            return barcodeData;
        }

        /*
         *  Convert the response to a scannerKeyStatus object and return it.
         */
        private CommConst.ScannerKeyStatus getScannerKeyStatusInfo(byte[] readBuffer) {

            // Reads the first payload byte (position 11): 0x00 means release, 0x01 means press,
            // and every other value, 0xFF included, falls to the default and returns null.
            CommConst.ScannerKeyStatus status = null;
            final byte triggerStateNoChange = (byte) 0xFF;
            final byte triggerStatePress = (byte) 0x01;
            final byte triggerStateRelease = (byte) 0x00;

            int triggerStatePosition = 11;
            LogUtil.d("triggerStatePosition", String.valueOf(readBuffer[triggerStatePosition]));

            switch (readBuffer[triggerStatePosition]) {
                case triggerStateRelease:
                    status = CommConst.ScannerKeyStatus.RELEASE;
                    break;

                case triggerStatePress:
                    status = CommConst.ScannerKeyStatus.PRESS;
                    break;

                default:
                    status = null;
                    break;
            }

            return status;
        }

        /*
        *  get Tag response
        */
        private ErrorCode getTagResponse(byte[] readBuffer) {

            // Calculate the end position of response data
            int crc16Index = readBuffer.length - 5;
            // Initial value of the beginning position of response data
            int nextPos = 17;

            // Calculate the start position of the response data
            if (rfidScanner.responseIndex) {
                // Skip the index
                nextPos += 4;
            }
            // If the position doesn't exist, return null.
            if (nextPos + 1 >= crc16Index) {
                return null;
            }

            // Get UII length
            int uiiLength = (readBuffer[nextPos] & 255) + (readBuffer[nextPos + 1] & 255) * 256;
            // Adjust position to RSSI
            nextPos += 2;
            // Discard UII
            nextPos += uiiLength;

            // Discard RSSI
            if (rfidScanner.responseRssi) {
                nextPos += 2;
            }
            // Discard PC
            if (rfidScanner.responsePc) {
                nextPos += 2;
            }
            // Discard Antenna
            if (rfidScanner.responseAntenna) {
                nextPos += 1;
            }
            // Discard Polarization
            if (rfidScanner.responsePolarization) {
                nextPos += 1;
            }
            // Discard region channel
            if (rfidScanner.responseCh) {
                nextPos += 1;
            }
            // Discard phase
            if (rfidScanner.responsePhase) {
                nextPos += 1;
            }

            // If the position doesn't exist, return null.
            if (nextPos + 1 >= crc16Index) {
                return null;
            }

            // Get communication result code
            int communicationResult = (readBuffer[nextPos] & 255) + ((readBuffer[nextPos + 1] & 255) << 8);

            // Convert communication result code to ErrorCode
            ErrorCode tagResponse;
            // Three known codes map to specific errors, and any other non-zero code maps to the
            // generic write/lock/kill error.
            switch (communicationResult) {
                case 0x0000:
                    tagResponse = ErrorCode.NONE;
                    break;
                case 0x0203:
                    tagResponse = ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY;
                    break;
                case 0x0204:
                    tagResponse = ErrorCode.SCANNER_ACCESS_LOCK_MEMORY;
                    break;
                case 0x020B:
                    tagResponse = ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY;
                    break;
                default:
                    tagResponse = ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN;
                    break;
            }

            // In case of abnormality, output a log.
            if (null != tagResponse && !tagResponse.equals(ErrorCode.NONE)) {
                LogUtil.d("The result of RFID tag communication.", tagResponse.toString());
            }

            return tagResponse;
        }

    }

    /**
     * Get the response data from the scanner(other)
     */
    public ResponceDto getResponse(String key) {
        // Waits up to 3000 ms by default.
        return getResponse(key, 3000L);
    }

    /**
     * Get the response data from the scanner(other), waiting up to timeoutMillis.
     */
    public ResponceDto getResponse(String key, long timeoutMillis) {

        // Polls every 60 ms and gives up after about timeoutMillis, e.g. 3000 ms is roughly 50
        // checks plus the time spent holding the lock.
        long timeout = 0;
        long interval = 60;

        // Scans the queue under its lock, then sleeps outside the lock so the receive thread can
        // add responses in between.
        while (true) {
            try {

                synchronized (listResponceDataLock) {

                    if (null != listResponceData) {

                        for (int i = 0; i < listResponceData.size(); i++) {
                            if (null != listResponceData.get(i)) {


                                // Responses are checked in arrival order, and a response
                                // containing NOT_SUPPORT is returned for any key, so one
                                // unsupported reply ends whichever wait reaches it first.
                                if(listResponceData.get(i).responce.indexOf("NOT_SUPPORT") >= 0)
                                {
                                    LogUtil.e("Data receive.","Unsupported response.");

                                    ResponceDto response = listResponceData.get(i);
                                    listResponceData.remove(i);
                                    return response;
                                }
                                // Matching is by substring, so the first queued response whose
                                // text contains key is returned, and it is removed so it is handed
                                // out only once.
                                if (listResponceData.get(i).responce.indexOf(key) > -1) {
                                    //success
                                    ResponceDto response = listResponceData.get(i);

                                    listResponceData.remove(i);
                                    return response;
                                }
                            }
                        }
                    }
                }

                // --------------------------
                // For timeout process
                // --------------------------

                //time out
                if (timeout >= timeoutMillis) {

                    LogUtil.e("getResponse()", "Time Out");

                    //make error code
                    ResponceDto response = new ResponceDto();
                    response.errorCode = ResponseErrorCode.TIMEOUT.getCode();

                    //timeOut
                    return response;
                }

                try {
                    Thread.sleep(interval);
                    // An interrupted sleep does not add to the elapsed time, so that round does
                    // not count toward the timeout.
                    timeout += interval;
                } catch (Exception e) {
                    LogUtil.e("Thread.sleep", e.getMessage());
                }

            } catch (NullPointerException e) {
                // Errors are logged and the wait goes on polling.
                LogUtil.e("NullPointerException", e.getMessage());
            } catch (Exception e) {
                LogUtil.e("Exception", e.getMessage());
            }

        }
    }


    /**
     * Check the value of the packet length.
     */
    private int packetLengthCheck(String strPacketLength) {

        try {

            // The six digits are read as hex, and only 16 to 98304 are accepted. For example,
            // "000016" gives 22 and is accepted, "00000F" gives 15 and is rejected, and non-hex
            // text gives 0.
            int resLen = Integer.parseInt(strPacketLength, 16);
            if (resLen > workBufferSize || resLen < minPacketLength ) {
                LogUtil.e("Packet Length","Invalid packet length. : " + resLen);
                return 0;
            }

            return resLen;
        }
        catch (NumberFormatException e) {
            LogUtil.e("Packet Length","Packet length format was invalid.");
            return 0;
        }

    }

    /**
     * Get XMODEM Response from ReadThread.
     */
    public byte getXmodemResponse(int timeout) {
        // Spins without sleeping until the receive thread stores a non-zero byte or more than
        // timeout ms pass. It then resets the shared byte to 0, so the next call waits for a new
        // byte, and returns 0 on timeout.
        byte response = xmodemResponse;
        long start = System.currentTimeMillis();

        //not get
        while (response == 0x00) {

            response = xmodemResponse;

            if ((System.currentTimeMillis() - start) > timeout) {
                //time out
                break;
            }
        }

        //Initialize the value
        xmodemResponse = 0x00;

        return response;
    }


    /**
     * OPENING lasts only while scannerOpen runs; during it, scannerClose refuses to act.
     */
    public enum ScannerState {
        OPEN, OPENING, CLOSE
    }

    /**
     * CALL_API is reported to status listeners as CLOSED, and DISCONNECT as CLOSE_WAIT.
     */
    private enum ScannerCloseCause {
        CALL_API, DISCONNECT
    }

    /**
     * Parser stages: wait for STX, collect the six length digits, then read up to the declared
     * length.
     */
    private enum ReadStatus {
        READ_STX, READ_LENGTH, READ_ALL
    }

    /**
     * UpdateState
     */
    enum UpdateState {
        IDLE,
        /* Status changes to UPDATING when the UI requests the update to start
         * and receives 'C' from the receive thread. */
        READY,
        /**
         * The receive thread treats this like IDLE and resets it to IDLE at the next byte it reads
         * at the start of a packet.
         */
        FINISHING,
        /**
         * In this state the receive thread sends every byte to the XMODEM response and never
         * leaves the state by itself.
         */
        UPDATING,
    }
}
