/*
 * Publishes the socket whose accept() is waiting in a static field under the class lock;
 * accepting() waits on that lock for it, and close() clears it.
 */
package standin;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

/**
 * Robolectric's listening socket, with two changes: close() ends an accept() that is waiting, as
 * on Android, and the socket the SDK waits on is kept for the stand-in to connect in to. Tests that
 * accept scanners register it with {@code @Config(shadows = ServerSocketShadow.class)}.
 */
@Implements(BluetoothServerSocket.class)
public class ServerSocketShadow extends ShadowBluetoothServerSocket {

    private static ServerSocketShadow accepting;
    private Thread acceptThread;

    @Implementation
    protected BluetoothSocket accept(int timeout) throws IOException {
        synchronized (ServerSocketShadow.class) {
            acceptThread = Thread.currentThread();
            accepting = this;
            ServerSocketShadow.class.notifyAll();
        }
        try {
            return super.accept(timeout);
        } finally {
            synchronized (ServerSocketShadow.class) {
                acceptThread = null;
            }
        }
    }

    @Implementation
    protected void close() throws IOException {
        super.close();
        synchronized (ServerSocketShadow.class) {
            if (this == accepting) {
                accepting = null;
            }
            if (null != acceptThread) {
                acceptThread.interrupt();
            }
        }
    }

    /** The socket the SDK waits on, once it waits; null if it does not within the timeout. */
    static synchronized ServerSocketShadow accepting(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (null == accepting && System.currentTimeMillis() < end) {
            ServerSocketShadow.class.wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return accepting;
    }
}
