/*
 * Runs a blocking accept loop on its own thread. close() from another thread ends the loop by
 * setting closed and closing the listening socket. The pending accept then fails with an
 * IOException, which run() logs before returning. The listener list is stored as the caller passed
 * it and copied afresh for each accepted connection.
 */
package com.mellerix.scannersdk.Common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Listener.ScannerAcceptStatusListener;
import com.mellerix.scannersdk.Util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Waits for scanners that connect to this device over the serial port profile. Each accepted
 * connection is handed to the listeners as a CommScanner joined to the accepted socket, on which
 * claim() opens the session.
 */
public class BluetoothServerThread extends Thread {

    /**
     * Service name of the listening socket.
     */
    private static final String SERVICE_NAME = "ScannerSDK";

    private final BluetoothAdapter bluetoothAdapter;

    private final List<ScannerAcceptStatusListener> listeners;

    private BluetoothServerSocket serverSocket = null;

    /**
     * Volatile because run() reads it outside the lock while close() sets it from another thread.
     */
    private volatile boolean closed = false;

    public BluetoothServerThread(BluetoothAdapter bluetoothAdapter, List<ScannerAcceptStatusListener> listeners) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.listeners = listeners;
    }

    public void run() {
        try {
            // Uses the same lock as close(). If close() came first, run() returns before
            // listening. If close() comes later, serverSocket is already set, so close() closes
            // it.
            synchronized (this) {
                if (closed) {
                    return;
                }
                serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, CommConst.SPP_UUID);
            }
            while (!closed) {
                BluetoothSocket socket = serverSocket.accept();
                CommScanner scanner = new CommScanner();
                scanner.sdkCommon.device = socket.getRemoteDevice();
                scanner.sdkCommon.serverSocket = socket;
                // Iterates over a copy, so listeners added or removed meanwhile, even by a
                // callback, don't disturb this pass.
                for (ScannerAcceptStatusListener listener : new ArrayList<>(listeners)) {
                    listener.onScannerAcceptStatusChanged(scanner);
                }
            }
        } catch (IOException e) {
            // close() ends accept with an IOException.
            LogUtil.d("BluetoothServerThread", e.getMessage());
        }
    }

    /**
     * Stops waiting: closes the listening socket so that accept returns.
     */
    public synchronized void close() {
        closed = true;
        // serverSocket is null when close() runs before run() has created the socket; closed alone
        // then keeps run() from listening.
        if (null != serverSocket) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                LogUtil.e("BluetoothServerThread", e.getMessage());
            }
        }
    }
}
