package com.mellerix.scannersdk.Dto;

/**
 * Settings are public, mutable fields with defaults. Every nested object is created with the
 * instance, so none is null unless a caller assigns null.
 */
public class CommScannerParams {
    /**
     * Power save.
     */
    public boolean powerSave = false;
    /**
     * Power on buzzer.
     */
    public boolean ponBuzzer = true;
    /**
     * Battery configuration.
     */
    public boolean batteryConf = true;
    /**
     * Buzzer volume.
     */
    public BuzzerVolume buzzerVolume = BuzzerVolume.LOUD;
    /**
     * Buzzer tone.
     */
    public BuzzerTone   buzzerTone = BuzzerTone.MEDIUM;
    /**
     * Buzzer duration.
     */
    public BuzzerDuration buzzerDuration = BuzzerDuration.MIDDLE;
    /**
     * Autopoweroff setting.
     */
    public Autopoweroff autopoweroff = new Autopoweroff();
    /**
     * Bluetooth button setting.
     */
    public Btbutton btbutton = new Btbutton();
    /**
     * Volume.
     */
    public enum BuzzerVolume{
        /**
         * Listed from quietest to loudest. LOUD is the default.
         */
        LOW,
        MIDDLE,
        LOUD
    }
    /**
     * Tone.
     */
    public enum BuzzerTone{
        /**
         * Listed from lowest to highest pitch. MEDIUM is the default; note that the volume and
         * duration enums call their middle value MIDDLE.
         */
        LOW,
        MEDIUM,
        HIGH
    }
    /**
     * Duration.
     */
    public enum BuzzerDuration{
        /**
         * Listed from shortest to longest. MIDDLE is the default.
         */
        SHORT,
        MIDDLE,
        LONG;

    }

    /**
     * Autopoweroff setting
     */
    public static class Autopoweroff{
        /**
         * Autopoweroff enable setting.
         */
        public boolean settings = false;
        /**
         * Time to power off.
         */
        public int duration = 60;
    }

    /**
     * Bluetooth button setting.
     */
    public static class Btbutton {
        /**
         * Free connect setting.
         */
        public boolean disconnectPermit = true;
        /**
         * Reconnect authentication method.
         */
        public ReConnect reConnect = ReConnect.WAITHOST;

        /**
         * Reconnect authentication method.
         */
        public enum ReConnect {
            /**
             * WAITHOST is the default for reConnect.
             */
            REPAIRING,
            WAITHOST,
            ANY
        }
    }

    /**
     * Notification sound settings.
     */
    public Notification notification = new Notification();

    /**
     * Notification sound settings.
     */
    public static class Notification {
        /**
         * By default both the buzzer and the LED notification are on.
         */
        public Sound sound = new Sound();
        public boolean led = true;

        public static class Sound{
            public Buzzer buzzer = Buzzer.ENABLE;

            /**
             * Sound setting.
             */
            public enum Buzzer {
                ENABLE,
                DISABLE
            }
        }
    }
}
