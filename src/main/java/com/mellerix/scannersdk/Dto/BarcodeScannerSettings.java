/*
 * Holds, as a tree of mutable objects, every barcode reader setting an app can change. That covers
 * scan behavior, decoding with its per-symbology switches and length or version ranges, multi-line
 * slots, and editing of the reported data. Each level creates its children in its field
 * initializers, so even sibling fields of the same type, such as ean8 and upcE, get separate
 * objects. The class checks nothing itself: every field is public and not final, any short value
 * is accepted, and nothing here keeps lengthMin at or below lengthMax.
 */
package com.mellerix.scannersdk.Dto;

/**
 * Barcode scanner settings. Public fields with defaults; every nested object is created with its
 * parent, enums are never null and Strings default to "". Every range default lies inside its
 * limits, so a new instance is accepted by BarcodeScanner.setSettings as it is.
 */
public class BarcodeScannerSettings {

    /**
     * Scan settings.
     */
    public Scan scan = new Scan();
    /**
     * Decode settings.
     */
    public Decode decode = new Decode();
    /**
     * Editing of the reported data.
     */
    public Editing editing = new Editing();

    /**
     * Scan settings.
     */
    public static class Scan {

        /**
         * Trigger mode.
         */
        public enum TriggerMode {
            /**
             * The default on triggerMode is AUTO_OFF. The constants carry no values, so adding or
             * reordering them changes their ordinals.
             */
            AUTO_OFF,
            MOMENTARY,
            ALTERNATE,
            CONTINUOUS,
            TRIGGER_RELEASE
        }

        /**
         * Marker mode.
         */
        public enum MarkerMode {
            /**
             * The defaults are NORMAL for markerMode and AUTO for lightMode.
             */
            NORMAL,
            AHEAD,
            OFF
        }

        /**
         * Light mode.
         */
        public enum LightMode {
            AUTO,
            ALWAYS_ON,
            OFF
        }

        /**
         * Trigger mode.
         */
        public TriggerMode triggerMode = TriggerMode.AUTO_OFF;
        /**
         * Marker mode.
         */
        public MarkerMode markerMode = MarkerMode.NORMAL;
        /**
         * Light mode.
         */
        public LightMode lightMode = LightMode.AUTO;
    }

    /**
     * Decode settings.
     */
    public static class Decode {

        /**
         * Decoding of inverted (light on dark) codes.
         */
        public enum InvertMode {
            /**
             * invertMode defaults to DISABLED; pointScanMode, reverseMode and mirrorReflection
             * also start DISABLED.
             */
            DISABLED,
            AUTO,
            INVERSION_ONLY
        }

        /**
         * Point scan mode.
         */
        public enum PointScanMode {
            DISABLED,
            ENABLED
        }

        /**
         * Reverse mode.
         */
        public enum ReverseMode {
            DISABLED,
            ENABLED
        }

        /**
         * Mirror reflection.
         */
        public enum MirrorReflection {
            DISABLED,
            ENABLED
        }

        /**
         * Interval before the same barcode is read again.
         */
        public short sameBarcodeIntervalTime = 0;
        /**
         * Inverted code decoding.
         */
        public InvertMode invertMode = InvertMode.DISABLED;
        /**
         * Decoding level.
         */
        public short decodeLevel = 5;
        /**
         * Minimum length parameter for ITF.
         */
        public short lengthMinItfParam = 4;
        /**
         * Minimum length parameter for STF.
         */
        public short lengthMinStfParam = 3;
        /**
         * Minimum length parameter for Codabar.
         */
        public short lengthMinCodabarParam = 4;
        /**
         * Point scan mode.
         */
        public PointScanMode pointScanMode = PointScanMode.DISABLED;
        /**
         * Reverse mode.
         */
        public ReverseMode reverseMode = ReverseMode.DISABLED;
        /**
         * Mirror reflection.
         */
        public MirrorReflection mirrorReflection = MirrorReflection.DISABLED;
        /**
         * Symbologies to read.
         */
        public Symbologies symbologies = new Symbologies();
        /**
         * Multi-line mode.
         */
        public MultiLineMode multiLineMode = new MultiLineMode();

        /**
         * Symbologies to read. Common 1D codes, QR, DataMatrix and PDF417 are on by default.
         */
        public static class Symbologies {
            /**
             * The three EAN/UPC fields each hold their own EanUpc and AddOn, all enabled with no
             * character filter and add-ons off. Changing ean8.addOn leaves upcE.addOn untouched.
             */
            public EanUpc ean13upcA = new EanUpc();
            public EanUpc ean8 = new EanUpc();
            public EanUpc upcE = new EanUpc();
            public Itf itf = new Itf();
            public Stf stf = new Stf();
            public Codabar codabar = new Codabar();
            public Code39 code39 = new Code39();
            public Code93 code93 = new Code93();
            /**
             * All the linear codes above start enabled, each with its type's full length range,
             * for example Codabar 3-99 and Code 39 1-99.
             */
            public Code128 code128 = new Code128();
            /**
             * MSI, Plessey and Aztec are not sent to the scanner.
             */
            public Basic msi = new Basic(false);
            /**
             * Basic takes its starting state as an argument: plessey and aztec start off, like
             * msi.
             */
            public Basic plessey = new Basic(false);
            public Basic aztec = new Basic(false);
            public Gs1DataBar gs1DataBar = new Gs1DataBar();
            /**
             * gs1DataBarLimited starts on through Basic(true), while gs1Composite below starts
             * off.
             */
            public Basic gs1DataBarLimited = new Basic(true);
            public Gs1DataBarExpanded gs1DataBarExpanded = new Gs1DataBarExpanded();
            public Basic gs1Composite = new Basic(false);
            /**
             * QR starts on, with model 1 (versions 1-22) and model 2 (versions 1-40) enabled and
             * no split handling.
             */
            public QrCode qrCode = new QrCode();
            /**
             * Micro QR, versions 1-4. Read only when qrCode is enabled too.
             */
            public Version microQr = new Version(true, 1, 4);
            /**
             * SQRC, versions 1-40.
             */
            public Version sqrc = new Version(false, 1, 40);
            /**
             * iqrCode.enabled starts false while its square and rectangle ranges start enabled.
             * The outer flag and the inner ones are separate fields, and setting one leaves the
             * others as they are.
             */
            public IqrCode iqrCode = new IqrCode();
            public DataMatrix dataMatrix = new DataMatrix();
            /**
             * pdf417 and microPdf417 start on; maxiCode starts off.
             */
            public Basic pdf417 = new Basic(true);
            public Basic microPdf417 = new Basic(true);
            public Basic maxiCode = new Basic(false);

            /**
             * A symbology with only an on/off switch.
             */
            public static class Basic {
                /**
                 * Has no default; each Basic field above chooses it through the constructor.
                 */
                public boolean enabled;

                public Basic(boolean enabled) {
                    this.enabled = enabled;
                }
            }

            /**
             * EAN-13/UPC-A, EAN-8 or UPC-E. The characters are "0".."9" or "?", "" for any.
             */
            public static class EanUpc {
                public boolean enabled = true;
                /**
                 * Both characters are one-character strings. The class neither trims nor checks
                 * them, so a longer string is stored as given.
                 */
                public String firstCharacter = "";
                public String secondCharacter = "";
                public AddOn addOn = new AddOn();

                /**
                 * Add-on reading. Any flag on is sent as add-on on.
                 */
                public static class AddOn {
                    /**
                     * Because any flag that is on counts as add-on on, enabled false with
                     * addOn5Digit true is still sent as on.
                     */
                    public boolean enabled = false;
                    public boolean addOn2Digit = false;
                    public boolean addOn5Digit = false;
                }
            }

            /**
             * Interleaved 2 of 5, lengths 2-99.
             */
            public static class Itf {
                public boolean enabled = true;
                /**
                 * The defaults span the whole 2-99 range; verifyCheckDigit starts off.
                 */
                public short lengthMin = 2;
                public short lengthMax = 99;
                public boolean verifyCheckDigit = false;
            }

            /**
             * Standard 2 of 5, lengths 2-99. Start/stop character "", "S" or "N".
             */
            public static class Stf {
                /**
                 * Has the same length range and check digit default as Itf, plus a start/stop
                 * character that starts as "".
                 */
                public boolean enabled = true;
                public short lengthMin = 2;
                public short lengthMax = 99;
                public boolean verifyCheckDigit = false;
                public String startStopCharacter = "";
            }

            /**
             * Codabar, lengths 3-99. Start/stop characters "" or two of ? A B C D a b c d.
             */
            public static class Codabar {
                public boolean enabled = true;
                /**
                 * Codabar's lower length limit is 3, one more than that of ITF and STF.
                 */
                public short lengthMin = 3;
                public short lengthMax = 99;
                public boolean verifyCheckDigit = false;
                /**
                 * A non-empty value has two characters from that set, for example "AD".
                 */
                public String startStopCharacter = "";
            }

            /**
             * Code 39, lengths 1-99.
             */
            public static class Code39 {
                public boolean enabled = true;
                public short lengthMin = 1;
                public short lengthMax = 99;
                public boolean verifyCheckDigit = false;
            }

            /**
             * Code 93, lengths 1-99.
             */
            public static class Code93 {
                /**
                 * Unlike Code39, Code93 and Code128 have no verifyCheckDigit field, only the
                 * switch and the length range.
                 */
                public boolean enabled = true;
                public short lengthMin = 1;
                public short lengthMax = 99;
            }

            /**
             * Code 128, lengths 1-99.
             */
            public static class Code128 {
                public boolean enabled = true;
                public short lengthMin = 1;
                public short lengthMax = 99;
            }

            /**
             * GS1 DataBar (omnidirectional).
             */
            public static class Gs1DataBar {
                public boolean enabled = true;
                /**
                 * stacked starts false here and in Gs1DataBarExpanded.
                 */
                public boolean stacked = false;
            }

            /**
             * GS1 DataBar Expanded, lengths 1-99.
             */
            public static class Gs1DataBarExpanded {
                /**
                 * Expanded adds a 1-99 length range to the on/off and stacked switches.
                 */
                public boolean enabled = true;
                public boolean stacked = false;
                public short lengthMin = 1;
                public short lengthMax = 99;
            }

            /**
             * An enabled flag with a version range.
             */
            public static class Version {
                public boolean enabled;
                public short versionMin;
                public short versionMax;

                /**
                 * Takes int arguments but stores them as short, so a value outside -32768 to 32767
                 * wraps: 70000 becomes 4464 (70000 - 65536).
                 */
                public Version(boolean enabled, int versionMin, int versionMax) {
                    this.enabled = enabled;
                    this.versionMin = (short) versionMin;
                    this.versionMax = (short) versionMax;
                }
            }

            /**
             * QR code: model 1 versions 1-22, model 2 versions 1-40.
             */
            public static class QrCode {

                /**
                 * Handling of split (structured append) QR codes.
                 */
                public enum SplitModeQr {
                    /**
                     * BATCH_EDIT exists only for QR; SplitModeIqr has only the other three values.
                     */
                    DISABLED,
                    EDIT,
                    NON_EDIT,
                    BATCH_EDIT
                }

                public boolean enabled = true;
                public SplitModeQr splitMode = SplitModeQr.DISABLED;
                /**
                 * Each model has its own Version object, so the two ranges change independently.
                 */
                public Version model1 = new Version(true, 1, 22);
                public Version model2 = new Version(true, 1, 40);
            }

            /**
             * iQR code: square versions 1-61, rectangle versions 1-15.
             */
            public static class IqrCode {

                /**
                 * Handling of split iQR codes.
                 */
                public enum SplitModeIqr {
                    DISABLED,
                    EDIT,
                    NON_EDIT
                }

                public boolean enabled = false;
                public SplitModeIqr splitMode = SplitModeIqr.DISABLED;
                public Version square = new Version(true, 1, 61);
                public Version rectangle = new Version(true, 1, 15);
            }

            /**
             * DataMatrix: square code numbers 1-24, rectangle code numbers 1-6.
             */
            public static class DataMatrix {
                public boolean enabled = true;
                public CodeNumber square = new CodeNumber(true, 1, 24);
                /**
                 * Square and rectangle are CodeNumber objects, not Version, and hold code numbers
                 * 1-24 and 1-6 rather than versions.
                 */
                public CodeNumber rectangle = new CodeNumber(true, 1, 6);

                /**
                 * An enabled flag with a code number range.
                 */
                public static class CodeNumber {
                    public boolean enabled;
                    public short codeNumberMin;
                    public short codeNumberMax;

                    /**
                     * Narrows to short the same way as Version, so 70000 would also be stored as
                     * 4464.
                     */
                    public CodeNumber(boolean enabled, int codeNumberMin, int codeNumberMax) {
                        this.enabled = enabled;
                        this.codeNumberMin = (short) codeNumberMin;
                        this.codeNumberMax = (short) codeNumberMax;
                    }
                }
            }
        }

        /**
         * Multi-line mode: up to three symbologies read together.
         */
        public static class MultiLineMode {
            /**
             * Multi-line reading starts off and all three slots start as NONE, so turning on
             * enabled without filling a slot leaves every slot empty.
             */
            public boolean enabled = false;
            public Symbology symbology1st = new Symbology();
            public Symbology symbology2nd = new Symbology();
            public Symbology symbology3rd = new Symbology();

            /**
             * One multi-line slot. A lengthMin of 0 stands for the type's lower limit; lengthMax
             * 99 fits every type.
             */
            public static class Symbology {

                /**
                 * Symbology of a slot; NONE leaves it empty.
                 */
                public enum MultiLineSymbologyType {
                    NONE,
                    EAN13UPCA,
                    EAN8,
                    UPCE,
                    INTERLEAVED2OF5,
                    STANDARD2OF5,
                    CODABAR,
                    CODE39,
                    CODE93,
                    CODE128
                }

                public MultiLineSymbologyType symbologyType = MultiLineSymbologyType.NONE;
                public String firstCharacter = "";
                public String secondCharacter = "";
                public String startStopCharacter = "";
                /**
                 * With lengthMin 0, a slot set to CODABAR uses Codabar's lower limit of 3, taken
                 * from the Codabar range of 3-99.
                 */
                public short lengthMin = 0;
                public short lengthMax = 99;
                /**
                 * verifyCheckDigit starts off, matching the per-symbology defaults.
                 */
                public boolean verifyCheckDigit = false;
            }
        }
    }

    /**
     * Editing of the reported data.
     */
    public static class Editing {
        /**
         * EAN-13 (the EAN/UPC field).
         */
        public CheckDigit ean13 = new CheckDigit();
        /**
         * Each editing field holds its own object; ean13, itf and stf share the CheckDigit type
         * but not an instance.
         */
        public UpcA upcA = new UpcA();
        public Ean8 ean8 = new Ean8();
        public UpcE upcE = new UpcE();
        public Code39 code39 = new Code39();
        public Codabar codabar = new Codabar();
        public CheckDigit itf = new CheckDigit();
        public CheckDigit stf = new CheckDigit();
        public Sqrc sqrc = new Sqrc();

        /**
         * Check digit reporting only.
         */
        public static class CheckDigit {
            /**
             * Every editing group starts with reportCheckDigit true, so check digits are reported
             * unless turned off per symbology.
             */
            public boolean reportCheckDigit = true;
        }

        public static class UpcA {
            public boolean reportCheckDigit = true;
            /**
             * addLeadingZero starts off here and in UpcE.
             */
            public boolean addLeadingZero = false;
        }

        public static class Ean8 {
            public boolean reportCheckDigit = true;
            public boolean convertToEan13 = false;
        }

        public static class UpcE {
            public boolean reportCheckDigit = true;
            public boolean addLeadingZero = false;
            /**
             * All three UpcE options besides reportCheckDigit start off, including reporting the
             * number system character of a converted UPC-A.
             */
            public boolean convertToUpcA = false;
            public boolean reportNumberSystemCharacterOfConvertedUpcA = false;
        }

        public static class Code39 {
            public boolean reportCheckDigit = true;
            /**
             * Start/stop characters are not reported by default, for Code39 and Codabar alike;
             * Codabar also leaves case conversion off.
             */
            public boolean reportStartStopCharacter = false;
        }

        public static class Codabar {
            public boolean reportCheckDigit = true;
            public boolean reportStartStopCharacter = false;
            public boolean convertToUpperCase = false;
        }

        /**
         * SQRC decoding.
         */
        public static class Sqrc {

            /**
             * Data reported when the key matches.
             */
            public enum CorrectKeyDecode {
                PUBLIC_AND_PRIVATE_DATA,
                ONLY_PRIVATE_DATA
            }

            /**
             * Data reported when the key does not match.
             */
            public enum IncorrectKeyDecode {
                NONE,
                ONLY_PUBLIC_DATA
            }

            /**
             * By default a matching key reports both public and private data and a non-matching
             * key reports nothing. BarcodeData.getPrivateDataLength gives how much of a record's
             * data is private.
             */
            public CorrectKeyDecode correctKeyDecode = CorrectKeyDecode.PUBLIC_AND_PRIVATE_DATA;
            public IncorrectKeyDecode incorrectKeyDecode = IncorrectKeyDecode.NONE;
        }
    }
}
