/*
 * Holds the Bluetooth connection settings as public mutable fields. mode picks the behavior, and
 * the Slave and Master groups are both created with the instance, so switching mode keeps the
 * other group's values.
 */
package com.mellerix.scannersdk.Dto;

/**
 * Bluetooth connection settings of the scanner. Every nested object is created with the instance.
 */
public class CommScannerBtSettings {
    /**
     * Connection mode.
     */
    public Mode mode = Mode.SLAVE;
    /**
     * Slave mode settings.
     */
    public Slave slave = new Slave();
    /**
     * Master mode settings.
     */
    public Master master = new Master();

    /**
     * Connection mode.
     */
    public enum Mode {
        /**
         * Slave and Master keep separate pincode fields, so setting one leaves the other as it
         * was.
         */
        SLAVE,
        MASTER,
        AUTO
    }

    /**
     * Settings used while the scanner waits for a connection.
     */
    public static class Slave {
        /**
         * Time to wait for a connection.
         */
        public enum WaitingTime {
            /**
             * By default the slave waits T2MIN with stealth off; NONE is a separate choice from
             * the four timed values.
             */
            T2MIN,
            T4MIN,
            T10MIN,
            T30MIN,
            NONE
        }
        /**
         * Time to wait for a connection.
         */
        public WaitingTime waitingTime = WaitingTime.T2MIN;
        /**
         * Stealth mode.
         */
        public boolean stealth = false;
        /**
         * PIN code (1 to 8 characters).
         */
        public String pincode = "0000";
    }

    /**
     * Settings used while the scanner connects to a host.
     */
    public static class Master {
        /**
         * How the host is found.
         */
        public enum ConnectedTo {
            /**
             * The default BtAddress selects btAddress. localName keeps its default "HOST", 4
             * characters within the 1 to 16 allowed.
             */
            BtAddress,
            LocalName
        }
        /**
         * How the host is found.
         */
        public ConnectedTo connectedTo = ConnectedTo.BtAddress;
        /**
         * Bluetooth address of the host (12 characters).
         */
        public String btAddress = "000000000000";
        /**
         * Local name of the host (1 to 16 characters).
         */
        public String localName = "HOST";
        /**
         * PIN code (1 to 8 characters).
         */
        public String pincode = "0000";
        /**
         * Time to try to connect.
         */
        public enum TryingTime {
            /**
             * The master tries for T30SEC by default; NONE is the only other choice.
             */
            T30SEC,
            NONE
        }
        /**
         * Time to try to connect.
         */
        public TryingTime tryingTime = TryingTime.T30SEC;
    }
}
