package com.mellerix.scannersdk.Dto;

/**
 * Scan defaults: read and write power 24, which is 240 mW in 10 mW units, and oneshot 0, which
 * means continuous reading.
 */
public class RFIDScannerSettings {

    /**
     * Scan
     */
    public Scan scan = new Scan();

    /**
     * RFID Scan setting.
     */
    public static class Scan {

        /**
         * CONTINUOUS1 is the default trigger mode.
         */
        public enum TriggerMode {
            AUTO_OFF,
            MOMENTARY,
            ALTERNATE,
            CONTINUOUS1,
            CONTINUOUS2,
        }
        /**
         * Select trigger mode.
         */
        public TriggerMode  triggerMode = TriggerMode.CONTINUOUS1;
        /**
         * Continuous reading operation.
         * <ul>
         *  <li>0: Continuous
         *  <li>any value: Number of time.
         * </ul>
         * <br>
         * 0 - 255: （default: 0）
         */
        public short oneshot = 0;
        /**
         * Power level for Reading(10mW units).
         */
        public int powerLevelRead = 24;
        /**
         * Power level for Writing(10mW units).
         */
        public int powerLevelWrite = 24;
        /**
         * Frequency channel(1=902.75MHz, 16=927.75MHz).
         */
        public long channel = 8184L;
        /**
         * Q Parameter(0-15: 初期値 = 4).
         */
        public short qParam = 4;
        /**
         * Session flag
         * <ul>
         *  <li>S0
         *  <li>S1
         *  <li>S2
         *  <li>S3
         * </ul>
         * <br>
         */
        public enum SessionFlag {
            /**
             * The declaration order matches sessions 0 to 3 in the field comment below. Reordering
             * would break that correspondence.
             */
            S0,
            S1,
            S2,
            S3,
        }
        /**
         * Session flag(0,1,2,3).
         */
        public SessionFlag sessionFlag = SessionFlag.S0;
        /**
         * The flag to init session(0: do not init).
         * <ul>
         *  <li>true : A: B: Reversal
         *  <li>false: Do not Reversal
         * </ul>
         */
        public boolean sessionInit = false;
        /**
         * Polarization
         * <ul>
         *  <li>V: 垂直偏波(Vertical
         *  <li>H: 水平偏波(Horizontal)
         *  <li>Both: 円偏波(Both)
         * </ul>
         */
        public enum Polarization {
            /**
             * The declaration order gives V=0, H=1 and Both=2, as the field comment below states.
             * Keep that order.
             */
            V,
            H,
            Both,
        }
        /**
         * Polarization（V=0, H=1, Both=2))
         */
        public Polarization polarization =Polarization.Both;
        /**
         * Power save.
         * <ul>
         *  <li>true: Power saved.
         * </ul>
         */
        public boolean powerSave = true;
        /**
         * prevent double reading for the UHF scanner unit.
         * <ul>
         *  <li>0: Free reading.
         *  <li>1: Prevent reading the same tag twice. (value of the parameter returns to normal when the same tag detected)
         *  <li>2: Prevent reading the same tag twice. (value of the parameter keeps rising twice)
         */
        public enum DoubleReading {
            /**
             * Free, PREVENT1 and PREVENT2 match modes 0, 1 and 2 described above, in that order.
             */
            Free,
            PREVENT1,
            PREVENT2
        }
        /**
         * Prevent double reading for the UHF scanner unit.
         */
        public DoubleReading doubleReading = DoubleReading.Free;
        /**
         * ライト＆ベリファイ(false=1, true=2）
         */
        public boolean writeVeri = false;
        /**
         * プロファイル(0=MODE0, 1=MODE1, 2=MODE2, 3=MODE3, 4=MODE4)
         */
        public short linkProfile = 4;

        /**
         * DISABLE takes the place of MODE0 in the 0, 1, 2 numbering given for powerSaveExt.
         */
        public enum PowerSaveExt{
            DISABLE,
            MODE1,
            MODE2
        }
        /**
         * パワーセーブエクステンド(0=MODE0, 1=MODE1, 2=MODE2)
         */
        public PowerSaveExt powerSaveExt = PowerSaveExt.DISABLE;
    }

    /**
     * Memory banks in the order RESERVED, UII, TID, USER.
     */
    public enum RFIDBank {
        RESERVED,
        UII,
        TID,
        USER,
    }

    public enum RFIDLock {
        UNLOCK,
        LOCK,
        PERMANENT_UNLOCK,
        PERMANENT_LOCK,
    }
}
