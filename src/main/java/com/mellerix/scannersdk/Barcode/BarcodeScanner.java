package com.mellerix.scannersdk.Barcode;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.SDKCommon;
import com.mellerix.scannersdk.Dto.BarcodeScannerSettings;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseDtoErrorInfo;
import com.mellerix.scannersdk.Listener.BarcodeDataDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * The barcode scanner class. <br>
 * The connection is then confirmed with openReader(), and the connection is closed with closeReader().
 */
public class BarcodeScanner {

    /** CommScanner class using base */
    public CommScanner commonScanner;
    /** SDKCommon class using base */
    private SDKCommon sdkCommon;

    /**
     * Generates a barcode scanner class.
     * @param commonScanner　CommScanner class using base
     */
    public BarcodeScanner(CommScanner commonScanner) {
        // Only stores the scanner. setSdkCommon must be called before any command method, since
        // every one of them goes through sdkCommon.
        this.commonScanner = commonScanner;
    }

    /**
     * Set SDKCommon
     * @param sdkCommon SDKCommon
     */
    public void setSdkCommon(SDKCommon sdkCommon) {
        this.sdkCommon = sdkCommon;
    }

    /**
     * Confirmation of connection with barcode scanner(CMB and BAR_OPEN)
     * @throws BarcodeException Error during scanner connection verification
     */
    public void openReader() throws BarcodeException {
        // CMB goes out before BAR_OPEN in the same try, so a failure of either is mapped below,
        // and BAR_OPEN is not sent if CMB fails.
        try {
            // Since it shifts to the barcode readout mode by CMB , CMB is executed
            setBarCodeScanMode();

            // Run the BAR_OPEN command
            final String OPEN_COMMAND = "BAR_OPEN";
            // A false return is reported as INVALID_STATUS whatever its cause; the same mapping is
            // used for every command in this class.
            boolean result = sdkCommon.sendCommand(OPEN_COMMAND);
            if (!result) {
                throw new BarcodeException(ErrorCode.INVALID_STATUS);
            }

            // Acquire a response to the BAR_OPEN command
            ResponceDto responceDto = sdkCommon.getResponse(OPEN_COMMAND);
            ResponseDtoErrorInfo info = new ResponseDtoErrorInfo(responceDto);
            ErrorCode errorCode = info.getErrorCode();

            // Result check
            if (errorCode != ErrorCode.NONE) {
                throw new BarcodeException(errorCode);
            }
        }catch (BarcodeException e) {
            // Exception handling
            ErrorCode errorCode = e.getErrorCode();
            // Only these three codes reach the caller unchanged. Every other code, including one
            // raised by the CMB step, becomes UNKNOWN.
            if (errorCode == ErrorCode.COMMUNICATION_TIMEOUT
                    || errorCode == ErrorCode.INVALID_STATUS
                    || errorCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw e;
            } else {
                throw new BarcodeException(ErrorCode.UNKNOWN);
            }
        }
    }

     /**
     * Disconnection from barcode scanner(CMB and BAR_CLOSE)
     * @throws BarcodeException Error during scanner connection verification
     */
    public void closeReader() throws BarcodeException {
        // CMB is sent before BAR_CLOSE as well, so closeReader does not depend on openReader
        // having run.
        try {
            // Since it shifts to the barcode readout mode by CMB , CMB is executed
            setBarCodeScanMode();

            // Run the BAR_CLOSE command
            final String CLOSE_COMMAND = "BAR_CLOSE";
            boolean result = sdkCommon.sendCommand(CLOSE_COMMAND);
            if (!result) {
                throw new BarcodeException(ErrorCode.INVALID_STATUS);
            }

            // Acquire a response to the BAR_CLOSE command
            ResponceDto responceDto = sdkCommon.getResponse(CLOSE_COMMAND);
            ResponseDtoErrorInfo info = new ResponseDtoErrorInfo(responceDto);
            ErrorCode errorCode = info.getErrorCode();

            // Result check
            if (errorCode != ErrorCode.NONE) {
                throw new BarcodeException(errorCode);
            }
        }catch (BarcodeException e) {
            // Exception handling
            ErrorCode errorCode = e.getErrorCode();
            // Same mapping as openReader: the three listed codes pass through and the rest become
            // UNKNOWN.
            if (errorCode == ErrorCode.COMMUNICATION_TIMEOUT
                    || errorCode == ErrorCode.INVALID_STATUS
                    || errorCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw e;
            } else {
                throw new BarcodeException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * Set barcode receive delegate.
     * @param barcodeDataDelegate Reference name of the BarcodeDataDelegate class compatible with this class
     */
    public void setDataDelegate(BarcodeDataDelegate barcodeDataDelegate) {
        // The delegate is assigned under barcodeDataDelegateLock, ordering it with any code that
        // reads it under the same lock. A null delegate is stored as given.
        synchronized (sdkCommon.barcodeDataDelegateLock) {
            sdkCommon.barcodeDataDelegate = barcodeDataDelegate;
        }
    }

    /**
     * Sets barcode scanner Settings.(BAR_SETTING, BAR_CODE, BAR_OPTION and multi)
     * @param settings barcode scanner settings
     * @throws BarcodeException Exception class managed by this class
     * @throws NullPointerException Error when "settings" are null
     */
    public void setSettings(BarcodeScannerSettings settings) throws BarcodeException {
        // Checked first, so nothing is sent when settings is null.
        if (null == settings) {
            throw new NullPointerException();
        }

        // BAR_SETTING, BAR_CODE and BAR_OPTION go out in this order. A failure stops the remaining
        // commands; earlier ones already sent are not undone.
        try {
            // Set barcode parameters
            setSettingsBarcodeParams(settings);

            // Set the readout method
            setSettingsReadMode(settings);

            // Set the barcode results
            setSettingsOption(settings);


        }catch (BarcodeException e) {
            // Exception handling
            ErrorCode errorCode = e.getErrorCode();
            // INVALID_COMMAND also passes through here, because setMinValMaxVal raises it for
            // out-of-range lengths and versions.
            if (errorCode == ErrorCode.COMMUNICATION_TIMEOUT
                    || errorCode == ErrorCode.INVALID_COMMAND
                    || errorCode == ErrorCode.INVALID_STATUS
                    || errorCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw e;
            } else {
                throw new BarcodeException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * Set barcode parameters with the BAR_SETTING command
     * @param settings barcode scanner settings
     * @throws BarcodeException Error when sending the BAR_SETTING command
     */
    private void setSettingsBarcodeParams(BarcodeScannerSettings settings) throws BarcodeException {
        // Sending the BAR_SETTING command
        final String SETTING_COMMAND = "BAR_SETTING";                        // Command
        // Each field is comma-separated two-digit uppercase hex, e.g. an interval of 20 becomes
        // ",14". The field order must stay in step with indexes 2-12 in
        // splitResponseBarcodeParams.
        StringBuilder arg = new StringBuilder(SETTING_COMMAND);              // Create an argument

        // Issue an argument character
        arg.append(String.format(",%02X", settings.decode.sameBarcodeIntervalTime)); // interval
        // An enum constant without a code appends a lone comma, so later fields keep their
        // positions. A null enum field raises NullPointerException in the switch.
        switch (settings.decode.invertMode) {
            case DISABLED:
                arg.append(",00");
                break;
            case AUTO:
                arg.append(",01");
                break;
            case INVERSION_ONLY:
                arg.append(",02");
                break;
            default:
                arg.append(",");
                break;
        }
        // %02X pads but never truncates: 12 becomes "0C" and 300 becomes "12C".
        arg.append(String.format(",%02X", settings.decode.decodeLevel)); // Decoding level
        arg.append(String.format(",%02X", settings.decode.lengthMinItfParam)); // MinValueITF
        arg.append(String.format(",%02X", settings.decode.lengthMinStfParam)); // MinValueSTF
        arg.append(String.format(",%02X", settings.decode.lengthMinCodabarParam)); // MinValueCodbar
        switch (settings.decode.pointScanMode) {
            case DISABLED:
                arg.append(",00");
                break;
            case ENABLED:
                arg.append(",01");
                break;
            default:
                arg.append(",");
                break;
        }
        switch (settings.scan.markerMode) {
            case NORMAL:
                arg.append(",00");
                break;
            case AHEAD:
                arg.append(",01");
                break;
            case OFF:
                arg.append(",02");
                break;
            default:
                arg.append(",");
                break;
        }
        switch (settings.scan.lightMode) {
            case AUTO:
                arg.append(",00");
                break;
            case ALWAYS_ON:
                arg.append(",01");
                break;
            case OFF:
                arg.append(",02");
                break;
            default:
                arg.append(",");
                break;
        }

        switch (settings.decode.reverseMode) {
            case DISABLED:
                arg.append(",00");
                break;
            case ENABLED:
                arg.append(",01");
                break;
            default:
                arg.append(",");
                break;
        }

        switch (settings.decode.mirrorReflection) {
            case DISABLED:
                arg.append(",00");
                break;
            case ENABLED:
                arg.append(",01");
                break;
            default:
                arg.append(",");
                break;
        }


        // Send the BAR_SETTING command
        boolean result = sdkCommon.sendCommand(arg.toString());
        if (!result) {
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }

        // Acquire a response to the BAR_SETTING command
        ResponceDto responceDto = sdkCommon.getResponse(SETTING_COMMAND);
        ResponseDtoErrorInfo info = new ResponseDtoErrorInfo(responceDto);
        ErrorCode errorCode = info.getErrorCode();

        // Result check
        if (errorCode != ErrorCode.NONE) {
            throw new BarcodeException(errorCode);
        }
    }

    /**
     * Set the readout method with the BAR_CODE command.
     * @param settings barcode scanner settings
     * @throws BarcodeException Error when sending the BAR_CODE command
     */
    private void setSettingsReadMode(BarcodeScannerSettings settings) throws BarcodeException {
        // Sending the BAR_CODE command
        final String SETMODE_COMMAND = "BAR_CODE";                                // Command
        // The trigger letters F, M, A, C and R are the ones splitResponseReadMode maps back.
        // Disabled symbologies add an empty string, so the command lists only enabled ones. The
        // whole argument is built before sending, so an INVALID_COMMAND from any builder means no
        // BAR_CODE is sent. The multi-line block stays last, because on read back every token
        // after "&" is taken as a multi-line slot.
        StringBuilder arg = new StringBuilder(SETMODE_COMMAND);                   // Create an argument

        // Issue an argument character
        switch (settings.scan.triggerMode) {
            case AUTO_OFF:
                arg.append(",F");  //Auto-shutdown
                break;
            case MOMENTARY:
                arg.append(",M");  //Trigger trigger
                break;
            case ALTERNATE:
                arg.append(",A");  // Trigger swing
                break;
            case CONTINUOUS:
                arg.append(",C");  // Trigger continuation
                break;
            case TRIGGER_RELEASE:
                arg.append(",R");  // Trigger release
                break;
            default:
                arg.append(",");
                break;
        }

        //　Build the EAN/UPC for the argument of the BAR_CODE command
        arg.append(setEanUpc(settings));

        // Build the ITF for the argument of the BAR_CODE command
        arg.append(setITF(settings));

        // Build the STF for the argument of the BAR_CODE command
        arg.append(setSTF(settings));

        // Build the CODABAR for the argument of the BAR_CODE command
        arg.append(setCodabar(settings));

        // Build the CODE39 for the argument of the BAR_CODE command
        arg.append(setCode39(settings));

        // Build the CODE93 for the argument of the BAR_CODE command
        arg.append(setCode93(settings));

        // Build the CODE128 for the argument of the BAR_CODE command
        arg.append(setCode128(settings));

        // Build the GS1Databar for the argument of the BAR_CODE command
        arg.append(setGS1DataBar(settings));

        // Build the QRコード for the argument of the BAR_CODE command
        arg.append(setQRcode(settings));

        // Build the IQRコード for the argument of the BAR_CODE command
        arg.append(setIQRcode(settings));

        // Build the DataMatrix for the argument of the BAR_CODE command
        arg.append(setDataMatrix(settings));

        // Build the PDF417 for the argument of the BAR_CODE command
        arg.append(setPDF417code(settings));

        // Build the MaxiCode for the argument of the BAR_CODE command
        arg.append(setMaxiCode(settings));

        // Build the GS1Composite for the argument of the BAR_CODE command
        arg.append(setGs1Composite(settings));

        // Build the multi-settings for the argument of the BAR_CODE command
        arg.append(multiLineSettings(settings));

        // Run the BAR_CODE command
        boolean result = sdkCommon.sendCommand(arg.toString());
        if (!result) {
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }

        // Acquire a response to the BAR_CODE command
        ResponceDto responceDto = sdkCommon.getResponse(SETMODE_COMMAND);
        ResponseDtoErrorInfo info = new ResponseDtoErrorInfo(responceDto);
        ErrorCode errorCode = info.getErrorCode();

        // Result check
        if (errorCode != ErrorCode.NONE) {
            throw new BarcodeException(errorCode);
        }
    }


    /**
     * Build of QRコード argument.
     * @param settings barcode scanner settings
     * @return QRコード argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setQRcode(BarcodeScannerSettings settings) throws BarcodeException {
        StringBuilder arg = new StringBuilder();
        String argQR1 = "";
        String argQR2 = "";
        String argMicroQr = "";
        String argSqrc = "";
        String splitMode = "";

        // Operator precedence groups this as (qrCode.enabled && (model1 || model2 || microQr)) ||
        // sqrc.enabled. So SQRC alone is enough to emit a ",Q" token, while the QR models need
        // qrCode.enabled as well.
        if (false == (settings.decode.symbologies.qrCode.enabled &&
                      (settings.decode.symbologies.qrCode.model1.enabled
                       || settings.decode.symbologies.qrCode.model2.enabled
                       || settings.decode.symbologies.microQr.enabled)
                      || settings.decode.symbologies.sqrc.enabled)) {
            return arg.toString();
        }

        // Aggregation of information to which the arguments of the BAR_CODE command are issued
        switch (settings.decode.symbologies.qrCode.splitMode) {
            // Only these three modes add a letter. Any other mode leaves splitMode empty, and
            // getQRcode reads that back as DISABLED.
            case EDIT: // Consolidate QR symbol (with control character)
                splitMode = "E";
                break;
            case NON_EDIT: // Divide QR symbol (without control characters)
                splitMode = "C";
                break;
            case BATCH_EDIT: // Concatenate separate QR symbol (with control character)
                splitMode = "B";
                break;
            default:
                break;
        }

        // Build the individual types of argument characters
        if (settings.decode.symbologies.qrCode.model1.enabled
            && settings.decode.symbologies.qrCode.enabled) {
            // Model 1 versions are 1-22, e.g. "M3-7". A zero or out-of-range version throws
            // INVALID_COMMAND.
            argQR1 = "M".concat(setMinValMaxVal(settings.decode.symbologies.qrCode.model1.versionMin, settings.decode.symbologies.qrCode.model1.versionMax, (short)1, (short)22));
        }

        if (settings.decode.symbologies.qrCode.model2.enabled
            && settings.decode.symbologies.qrCode.enabled) {
            // Model 2 versions are 1-40, e.g. "L10-14".
            argQR2 = "L".concat(setMinValMaxVal(settings.decode.symbologies.qrCode.model2.versionMin, settings.decode.symbologies.qrCode.model2.versionMax, (short)1, (short)40));
        }

        if (settings.decode.symbologies.microQr.enabled
            && settings.decode.symbologies.qrCode.enabled) {
            // Micro QR versions are 1-4. Like the models, it also needs qrCode.enabled.
            argMicroQr = "S".concat(setMinValMaxVal(settings.decode.symbologies.microQr.versionMin, settings.decode.symbologies.microQr.versionMax, (short)1, (short)4));
        }

        // SQRC does not need qrCode.enabled. It is written "UD" for any incorrectKeyDecode other
        // than NONE, with versions 1-40.
        if (settings.decode.symbologies.sqrc.enabled) {
            if (settings.editing.sqrc.incorrectKeyDecode == BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.NONE) {
                argSqrc = "U";
            }
            else {
                argSqrc = "UD";
            }
            argSqrc = argSqrc.concat(setMinValMaxVal(settings.decode.symbologies.sqrc.versionMin, settings.decode.symbologies.sqrc.versionMax, (short)1, (short)40));
        }

        // Build the QR code arguments of the BAR_CODE command
        arg.append(",Q");

        // The first entry present gets ":" and the split-mode letter. Later entries get ";" and no
        // letter. Example: model 1 versions 3-7, model 2 versions 10-14, EDIT gives
        // ",Q:M3-7E;L10-14".
        if (false == argQR1.equals("")) {
            arg.append(":".concat(argQR1).concat(splitMode));
        }

        if (false == argQR2.equals("")) {
            if (false == argQR1.equals("")) {
                arg.append(";".concat(argQR2));
            } else {
                arg.append(":".concat(argQR2).concat(splitMode));
            }
        }

        if (false == argMicroQr.equals("")) {
            if (true == argQR1.equals("") && true == argQR2.equals("")) {
                arg.append(":".concat(argMicroQr).concat(splitMode));
            } else {
                arg.append(";".concat(argMicroQr));
            }
        }

        if (false == argSqrc.equals("")) {
            // SQRC on its own leads the list. Example: versions 1-40, incorrect-key decode NONE,
            // NON_EDIT gives ",Q:U1-40C".
            if (argQR1.equals("") && argQR2.equals("") && argMicroQr.equals("")) {
                arg.append(":".concat(argSqrc).concat(splitMode));
            } else {
                arg.append(";".concat(argSqrc));
            }
        }

        return arg.toString();
    }

    /**
     * Build IQRコード argument.
     * @param settings barcode scanner settings
     * @return IQRコード argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setIQRcode(BarcodeScannerSettings settings) throws BarcodeException {
        StringBuilder arg = new StringBuilder();
        String argS = "";
        String argR = "";


        // Only iqrCode.enabled gates the token. With neither shape enabled, just ",G" is sent, and
        // getIQRcode reads a bare "G" as both shapes enabled.
        if (false == settings.decode.symbologies.iqrCode.enabled) {
            return arg.toString();
        }


        String splitMode = "";
        // IQR has no batch mode; only EDIT and NON_EDIT add a letter.
        switch (settings.decode.symbologies.iqrCode.splitMode) {
            case EDIT: // Consolidate IQR　symbol (with control character)
                splitMode = "E";
                break;
            case NON_EDIT: // Divide IQR　symbol (without control characters)
                splitMode = "C";
                break;
            default:
                break;
        }


        // Build the individual types of argument characters
        if (true == settings.decode.symbologies.iqrCode.square.enabled) {
            argS = "S".concat(setMinValMaxVal(settings.decode.symbologies.iqrCode.square.versionMin, settings.decode.symbologies.iqrCode.square.versionMax, (short)1, (short)61));
        }

        if (true == settings.decode.symbologies.iqrCode.rectangle.enabled) {
            argR = "R".concat(setMinValMaxVal(settings.decode.symbologies.iqrCode.rectangle.versionMin, settings.decode.symbologies.iqrCode.rectangle.versionMax, (short)1, (short)15));
        }

        arg.append(",G");

        // Same joining rule as QR. Square 10-20, rectangle 1-15, EDIT gives ",G:S10-20E;R1-15".
        if (false == argS.equals("")) {
            arg.append(":".concat(argS).concat(splitMode));
        }

        if (false == argR.equals("")) {
            if (false == argS.equals(""))  {
                arg.append(";".concat(argR));
            } else {
                arg.append(":".concat(argR).concat(splitMode));
            }
        }

        return arg.toString();
    }

    /**
     * Build PDF417code argument.
     * @param settings barcode scanner settings
     * @return PDF417code argument
     */
    private String setPDF417code(BarcodeScannerSettings settings) {
        // Both enabled is sent as bare ",Y", which getPDF417code reads as both. With neither
        // enabled, no Y token is sent.
        String arg = "";

        // Build argument
        if (true == settings.decode.symbologies.pdf417.enabled &&
            true == settings.decode.symbologies.microPdf417.enabled) {
            arg = ",Y";
        } else if (true == settings.decode.symbologies.pdf417.enabled &&
            false == settings.decode.symbologies.microPdf417.enabled) {
            arg = ",Y:M";
        } else if (false == settings.decode.symbologies.pdf417.enabled &&
            true == settings.decode.symbologies.microPdf417.enabled) {
            arg = ",Y:S";
        }

        return arg;
    }

    /**
     * Build MaxiCode argument.
     * @param settings barcode scanner settings
     * @return MaxiCode argument
     */
    private String setMaxiCode(BarcodeScannerSettings settings) {
        String arg = "";

        // Build argument
        if (true == settings.decode.symbologies.maxiCode.enabled) {
            arg = ",X";
        }

        return arg;
    }

    /**
     * Build DataMatrix argument.
     * @param settings barcode scanner settings
     * @return DataMatrix argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setDataMatrix(BarcodeScannerSettings settings) throws BarcodeException {
        StringBuilder arg = new StringBuilder();
        String argS = "";
        String argR = "";


        // With dataMatrix on but neither shape enabled, only ",Z" is sent, which getDataMatrix
        // reads back as both shapes.
        if (false == settings.decode.symbologies.dataMatrix.enabled) {
            return arg.toString();
        }


        // Build the individual types of argument characters
        if (true == settings.decode.symbologies.dataMatrix.square.enabled) {
            argS = "S".concat(setMinValMaxVal(settings.decode.symbologies.dataMatrix.square.codeNumberMin, settings.decode.symbologies.dataMatrix.square.codeNumberMax, (short)1, (short)24));
        }

        if (true == settings.decode.symbologies.dataMatrix.rectangle.enabled) {
            argR = "R".concat(setMinValMaxVal(settings.decode.symbologies.dataMatrix.rectangle.codeNumberMin, settings.decode.symbologies.dataMatrix.rectangle.codeNumberMax, (short)1, (short)6));
        }

        // No split-mode letter for DataMatrix. Square 1-24 and rectangle 1-6 give ",Z:S1-24;R1-6".
        arg.append(",Z");

        if (false == argS.equals("")) {
            arg.append(":".concat(argS));
        }

        if (false == argR.equals("")) {
            if (false == argS.equals(""))  {
                arg.append(";".concat(argR));
            } else {
                arg.append(":".concat(argR));
            }
        }

        return arg.toString();
    }

    /**
     * Build GS1Composite argument.
     * @param settings barcode scanner settings
     * @return GS1Composite argument
     */
    private String setGs1Composite(BarcodeScannerSettings settings) {
        String arg = "";

        // Build argument
        if (true == settings.decode.symbologies.gs1Composite.enabled) {
            arg = ",V";
        }

        return arg;
    }

    /**
     * Build EAN/UPC argument.
     * @param settings barcode scanner settings
     * @return EAN/UPC argument
     */
    private String setEanUpc(BarcodeScannerSettings settings) {
        // Each enabled type is its own token, so all three enabled gives ",A:A,A:B,A:C" plus any
        // digits and "S". getEanUpc reads each token separately.
        StringBuilder arg = new StringBuilder();


        // When using EAN-13/UPC-A
        if (true == settings.decode.symbologies.ean13upcA.enabled) {
            // add an argument
            arg.append(",A:A");

            // Build the individual types of argument characters
            arg.append(setEanUpc(false,
                                 settings.decode.symbologies.ean13upcA.firstCharacter,
                                 settings.decode.symbologies.ean13upcA.secondCharacter,
                                 settings.decode.symbologies.ean13upcA.addOn.enabled,
                                 settings.decode.symbologies.ean13upcA.addOn.addOn2Digit,
                                 settings.decode.symbologies.ean13upcA.addOn.addOn5Digit));
        }


        // When using EAN-8
        if (true == settings.decode.symbologies.ean8.enabled) {
            // add an argument
            arg.append(",A:B");

            // Build the individual types of arguments
            arg.append(setEanUpc(false,
                                 settings.decode.symbologies.ean8.firstCharacter,
                                 settings.decode.symbologies.ean8.secondCharacter,
                                 settings.decode.symbologies.ean8.addOn.enabled,
                                 settings.decode.symbologies.ean8.addOn.addOn2Digit,
                                 settings.decode.symbologies.ean8.addOn.addOn5Digit));
        }

        // When using UPC-E
        if (true == settings.decode.symbologies.upcE.enabled) {
            // Add an argument
            arg.append(",A:C");

            // Build the individual types of arguments
            arg.append(setEanUpc(false,
                                 settings.decode.symbologies.upcE.firstCharacter,
                                 settings.decode.symbologies.upcE.secondCharacter,
                                 settings.decode.symbologies.upcE.addOn.enabled,
                                 settings.decode.symbologies.upcE.addOn.addOn2Digit,
                                 settings.decode.symbologies.upcE.addOn.addOn5Digit));
        }

        return arg.toString();
    }


    /**
     * Build of EAN/UPC argument.
     * @param multi multi-setting('&')
     * @param firstCharacter first digit of code when reading
     * @param secondCharacter second digit of code when reading
     * @param addOn Addon settings format
     * @param addOn2D Does it read up to 2 addon
     * @param addOn5D Does it read up to 5 addon
     * @return EAN/UPC argument
     */
    private String setEanUpc(boolean multi, String firstCharacter,
                             String secondCharacter, boolean addOn, boolean addOn2D, boolean addOn5D) {
        // Builds the digit part. ("4","9") gives "49", ("","9") gives "?9" and ("4","") gives "4".
        // Both strings must be non-null, because equals is called on them.
        StringBuilder arg = new StringBuilder();
        if (!firstCharacter.equals("")) {
            arg.append(firstCharacter);
            if (!secondCharacter.equals("")) {
                arg.append(secondCharacter);
            }
        } else {
            // "?" fills the first position when only the second digit is set. This keeps the digit
            // in second place, and getCountryFlag accepts "?" there on read back.
            if (!secondCharacter.equals("")) {
                arg.append("?");
                arg.append(secondCharacter);
            }
        }
        // Any of the three add-on flags adds a single "S", so the 2-digit/5-digit distinction is
        // not sent. Multi-line entries never carry "S".
        if ( (false == multi) && (true == addOn || true == addOn2D || true == addOn5D) ) {
            arg.append("S");
        }

        return arg.toString();
    }


    /**
     * Build ITF argument.
     * @param settings barcode scanner settings
     * @return ITF argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setITF(BarcodeScannerSettings settings) throws BarcodeException {
        // When using INTERLEAVED2OF5
        if (true == settings.decode.symbologies.itf.enabled) {
            // Single mode passes empty first and second characters; those are used only in
            // multi-line mode.
            return setITF(false,
                          settings.decode.symbologies.itf.lengthMin,
                          settings.decode.symbologies.itf.lengthMax,
                          settings.decode.symbologies.itf.verifyCheckDigit,
                          "",
                          "");
        }

        return "";
    }

    /**
     * Build of ITF argument.
     * @param multi multi-setting('&')
     * @param lengthMin minimum length of barcode
     * @param lengthMax maximum length of barcode
     * @param verifyCheckDigit Need to confirm the check digit?
     * @param firstCharacter first digit of code when reading
     * @param secondCharacter second digit of code when reading
     * @return ITF argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setITF(boolean multi, short lengthMin, short lengthMax, boolean verifyCheckDigit,
                            String firstCharacter, String secondCharacter) throws BarcodeException {
        StringBuilder arg = new StringBuilder();


        // ITF lengths are 2-99. setMinValMaxVal either returns "min-max" or throws, so the ":"
        // range part is always written.
        String argVal = setMinValMaxVal(lengthMin, lengthMax, (short)2, (short)99);


        String argCD = "";
        if (true == verifyCheckDigit) {
            argCD = "C";
        }

        arg.append(",I");

        if (false == argVal.equals("")
            || false == argCD.equals("")) {
            arg.append(":".concat(argVal).concat(argCD));
        }

        // In multi-line mode the characters follow ";". Example: min 2, max 20, check digit, first
        // "1" gives ",I:2-20C;1"; first "" and second "5" gives ",I:2-20C;?5".
        if (true == multi &&
            (false == firstCharacter.equals("")
            || false == secondCharacter.equals(""))) {

            if (true == argVal.equals("")
                && true == argCD.equals("")) {
                arg.append(":");
            }

            if (true == firstCharacter.equals("")
                && false == secondCharacter.equals("")) {
                arg.append(";?".concat(secondCharacter));
            } else {
                arg.append(";".concat(firstCharacter).concat(secondCharacter));
            }

        }

        return arg.toString();
    }


    /**
     * Build STF argument.
     * @param settings barcode scanner settings
     * @return STF argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setSTF(BarcodeScannerSettings settings) throws BarcodeException {
        // When using STANDARD2OF5
        if (true == settings.decode.symbologies.stf.enabled) {
            return setSTF(false,
                          settings.decode.symbologies.stf.lengthMin,
                          settings.decode.symbologies.stf.lengthMax,
                          settings.decode.symbologies.stf.verifyCheckDigit,
                          settings.decode.symbologies.stf.startStopCharacter);
        }

        return "";
    }


    /**
     * Build of STF argument.
     * @param multi multi-setting('&')
     * @param lengthMin minimum length of barcode
     * @param lengthMax maximum length of barcode
     * @param verifyCheckDigit Need to confirm the check digit?
     * @param startStopCharacter Start/stop character settings
     * @return STF argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setSTF(boolean multi, short lengthMin, short lengthMax, boolean verifyCheckDigit,
                            String startStopCharacter) throws BarcodeException {
        StringBuilder arg = new StringBuilder();


        // STF lengths are 2-99.
        String argVal = setMinValMaxVal(lengthMin, lengthMax, (short)2, (short)99);


        String argCD = "";
        if (true == verifyCheckDigit) {
            argCD = "C";
        }

        arg.append(",H");

        // Single mode appends the start/stop after the check-digit flag, e.g. ",H:2-10CS".
        // Multi-line mode leaves the start/stop out even when one is given.
        if (false == multi) {

            if (false == argVal.equals("")
                || false == argCD.equals("")
                || false == startStopCharacter.equals("")) {

                arg.append(":".concat(argVal).concat(argCD).concat(startStopCharacter));

            }

        } else {

            if (false == argVal.equals("")
                || false == argCD.equals("")) {

                arg.append(":".concat(argVal).concat(argCD));

            }

        }

        return arg.toString();
    }


    /**
     * Build of CODABAR argument.
     * @param settings barcode scanner settings
     * @return CODABAR argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setCodabar(BarcodeScannerSettings settings) throws BarcodeException {
        // When using CODABAR
        if (true == settings.decode.symbologies.codabar.enabled) {
            return setCodabar(settings.decode.symbologies.codabar.lengthMin,
                              settings.decode.symbologies.codabar.lengthMax,
                              settings.decode.symbologies.codabar.startStopCharacter,
                              settings.decode.symbologies.codabar.verifyCheckDigit);
        }

        return "";
    }


    /**
     * Build of CODABAR argument.
     * @param lengthMin minimum length of barcode
     * @param lengthMax maximum length of barcode
     * @param startStopCharacter Value of start/stop character
     * @param verifyCheckDigit Need to confirm the check digit?
     * @return CODABAR argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setCodabar(short lengthMin, short lengthMax, String startStopCharacter,
                                boolean verifyCheckDigit) throws BarcodeException {
        StringBuilder arg = new StringBuilder();


        // Codabar lengths are 3-99, one higher than ITF and STF.
        String argVal = setMinValMaxVal(lengthMin, lengthMax, (short)3, (short)99);


        String argCD = "";
        if (true == verifyCheckDigit) {
            argCD = "C";
        }

        arg.append(",N");

        if (false == argVal.equals("")
            || false == argCD.equals("")
            || false == startStopCharacter.equals("")) {

            // Codabar puts the start/stop before the check-digit flag, the reverse of STF.
            // Example: min 3, max 20, start/stop "ab", check digit gives ",N:3-20abC". getCodabar
            // decodes in this order from the end.
            arg.append(":".concat(argVal).concat(startStopCharacter).concat(argCD));

        }

        return arg.toString();
    }


    /**
     * Build of CODE39 argument.
     * @param settings barcode scanner settings
     * @return CODE39 argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setCode39(BarcodeScannerSettings settings) throws BarcodeException {
        // When using CODE39
        if (true == settings.decode.symbologies.code39.enabled) {
            return setCode39(false,
                             settings.decode.symbologies.code39.lengthMin,
                             settings.decode.symbologies.code39.lengthMax,
                             settings.decode.symbologies.code39.verifyCheckDigit,
                             "",
                             "");
        }

        return "";
    }


    /**
     * Build of CODE39 argument.
     * @param multi multi-setting('&')
     * @param lengthMin minimum length of barcode
     * @param lengthMax maximum length of barcode
     * @param verifyCheckDigit Need to confirm the check digit?
     * @param firstCharacter first digit of code when reading
     * @param secondCharacter second digit of code when reading
     * @return CODE39 argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setCode39(boolean multi, short lengthMin, short lengthMax, boolean verifyCheckDigit,
                               String firstCharacter, String secondCharacter) throws BarcodeException {
        StringBuilder arg = new StringBuilder();


        // CODE39 lengths are 1-99. Multi-line characters are appended as in setITF.
        String argVal = setMinValMaxVal(lengthMin, lengthMax, (short)1, (short)99);


        String argCD = "";
        if (true == verifyCheckDigit) {
            argCD = "C";
        }

        arg.append(",M");

        if (false == argVal.equals("")
            || false == argCD.equals("")) {
            arg.append(":".concat(argVal).concat(argCD));
        }

        if (true == multi &&
            (false == firstCharacter.equals("")
             || false == secondCharacter.equals(""))) {

            if (true == argVal.equals("")
                && true == argCD.equals("")) {
                arg.append(":");
            }

            if (true == firstCharacter.equals("")
                && false == secondCharacter.equals("")) {
                arg.append(";?".concat(secondCharacter));
            } else {
                arg.append(";".concat(firstCharacter).concat(secondCharacter));
            }

        }

        return arg.toString();
    }


    /**
     * Build CODE93 argument.
     * @param settings barcode scanner settings
     * @return CODE93 argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setCode93(BarcodeScannerSettings settings) throws BarcodeException {
        // When using CODE93
        if (true == settings.decode.symbologies.code93.enabled) {
            return setCode93(false,
                             settings.decode.symbologies.code93.lengthMin,
                             settings.decode.symbologies.code93.lengthMax,
                             "",
                             "");
        }

        return "";
    }


    /**
     * Build of CODE93 argument.
     * @param multi multi-setting('&')
     * @param lengthMin minimum length of barcode
     * @param lengthMax maximum length of barcode
     * @param firstCharacter first digit of code when reading
     * @param secondCharacter second digit of code when reading
     * @return CODE93 argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setCode93(boolean multi, short lengthMin, short lengthMax,
                             String firstCharacter, String secondCharacter) throws BarcodeException {
        StringBuilder arg = new StringBuilder();


        // CODE93 lengths are 1-99 and there is no check-digit flag.
        String argVal = setMinValMaxVal(lengthMin, lengthMax, (short)1, (short)99);


        arg.append(",L");

        if (false == argVal.equals("")) {
            arg.append(":".concat(argVal));
        }

        if (true == multi &&
            (false == firstCharacter.equals("")
             || false == secondCharacter.equals(""))) {

            if (true == argVal.equals("")) {
                arg.append(":");
            }

            if (true == firstCharacter.equals("")
                && false == secondCharacter.equals("")) {
                arg.append(";?".concat(secondCharacter));
            } else {
                arg.append(";".concat(firstCharacter).concat(secondCharacter));
            }

        }

        return arg.toString();
    }


    /**
     * Build CODE128 argument.
     * @param settings barcode scanner settings
     * @return CODE128 argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setCode128(BarcodeScannerSettings settings) throws BarcodeException {
        // When using CODE128
        if (true == settings.decode.symbologies.code128.enabled) {
            return setCode128(false,
                              settings.decode.symbologies.code128.lengthMin,
                              settings.decode.symbologies.code128.lengthMax,
                              "",
                              "");
        }

        return "";
    }


    /**
     * Build of CODE128 argument.
     * @param multi multi-setting('&')
     * @param lengthMin minimum length of barcode
     * @param lengthMax maximum length of barcode
     * @param firstCharacter first digit of code when reading
     * @param secondCharacter second digit of code when reading
     * @return CODE128 argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setCode128(boolean multi, short lengthMin, short lengthMax,
                              String firstCharacter, String secondCharacter) throws BarcodeException {
        StringBuilder arg = new StringBuilder();


        // CODE128 lengths are 1-99 and there is no check-digit flag.
        String argVal = setMinValMaxVal(lengthMin, lengthMax, (short)1, (short)99);


        arg.append(",K");

        if (false == argVal.equals("")) {
            arg.append(":".concat(argVal));
        }

        if (true == multi &&
            (false == firstCharacter.equals("")
             || false == secondCharacter.equals(""))) {

            if (true == argVal.equals("")) {
                arg.append(":");
            }

            if (true == firstCharacter.equals("")
                && false == secondCharacter.equals("")) {
                arg.append(";?".concat(secondCharacter));
            } else {
                arg.append(";".concat(firstCharacter).concat(secondCharacter));
            }

        }

        return arg.toString();
    }


    /**
     * Build GS1Databar argument.
     * @param settings barcode scanner settings
     * @return GS1Databar argument
     * @throws BarcodeException Exception class managed by this class
     */
    private String setGS1DataBar(BarcodeScannerSettings settings) throws BarcodeException {
        String arg = "";


        // In case of GS1 DataBar omnidirected
        if (true == settings.decode.symbologies.gs1DataBar.enabled) {

            // DataBar tokens are ",R:S" ("S" appended when stacked), ",R:L", and ",R:E" with the
            // range and an optional "S" directly after the "E". Example: ",R:E1-99S", which
            // getGS1DataBar reads from the fourth character on.
            arg = ",R:S";

            if (true == settings.decode.symbologies.gs1DataBar.stacked) {
                arg = arg.concat("S");
            }

        }


        // In case of GS1 DataBer limit
        if (true == settings.decode.symbologies.gs1DataBarLimited.enabled) {

            arg = arg.concat(",R:L");

        }


        // In case of GS1 DataBer extension
        if (true == settings.decode.symbologies.gs1DataBarExpanded.enabled) {

            String argVal = setMinValMaxVal(settings.decode.symbologies.gs1DataBarExpanded
                .lengthMin, settings.decode.symbologies.gs1DataBarExpanded.lengthMax, (
                short)1, (short)99);

            String argStack = "";
            if (true == settings.decode.symbologies.gs1DataBarExpanded.stacked) {
                argStack = "S";
            }

            arg = arg.concat(",R:E").concat(argVal).concat(argStack);

        }

        return arg;
    }


    /**
     * Argument character performs character conversion to be used.
     * @param minVal lower limit
     * @param maxVal upper limit
     * @param lowerLimit Specify lower limit value
     * @param upperLimit Specify upper limit value
     * @return Argument characters that are used when generating commands
     * @throws BarcodeException Exception class managed by this class
     */
    private String setMinValMaxVal(short minVal, short maxVal, short lowerLimit, short upperLimit) throws BarcodeException {
        // Both bounds must be non-zero, within [lowerLimit, upperLimit], and minVal must not
        // exceed maxVal; otherwise INVALID_COMMAND is thrown. Example: (4, 20, 2, 99) gives
        // "4-20", and (5, 5, 1, 99) gives "5-5". On success the result is never empty.
        boolean result = true;
        StringBuilder arg = new StringBuilder();


        if (minVal > maxVal) {
            result = false;

        } else {


            // Zero is not read as "unset"; it fails like any out-of-range value. This is why
            // makeCommand replaces a zero minimum with the symbology's lower limit.
            if (0 != minVal) {
                if (minVal >= lowerLimit && minVal <= upperLimit) {
                    arg.append(String.format("%d", minVal));
                } else {
                    result = false;
                }
            } else {
                result = false;
            }


            if (0 != maxVal) {
                if (maxVal >= lowerLimit && maxVal <= upperLimit) {
                    arg.append(String.format("-%d", maxVal));
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }


        if (false == result) {
            throw new BarcodeException(ErrorCode.INVALID_COMMAND);
        }


        return arg.toString();
    }

    /**
     * Set the Multi line symbology
     * @param settings barcode scanner settings
     * @return Multi line symbology
     * @throws BarcodeException Invalid Setting
     */
    private String multiLineSettings(BarcodeScannerSettings settings) throws BarcodeException {
        // Layout is ",&" followed by one token per slot. A slot that builds nothing is sent as a
        // lone "," so later slots keep their positions, and the third slot is left out entirely
        // when its type is NONE. Example: first slot CODE39 with min 0, max 20, second slot NONE,
        // third NONE gives ",&,M:1-20,".
        if (settings.decode.multiLineMode.enabled) {
            String command1 = makeCommand(
                settings.decode.multiLineMode.symbology1st.symbologyType,
                settings.decode.multiLineMode.symbology1st.firstCharacter,
                settings.decode.multiLineMode.symbology1st.secondCharacter,
                settings.decode.multiLineMode.symbology1st.startStopCharacter,
                settings.decode.multiLineMode.symbology1st.lengthMin,
                settings.decode.multiLineMode.symbology1st.lengthMax,
                settings.decode.multiLineMode.symbology1st.verifyCheckDigit);

            if (command1.isEmpty()) {
                command1 = ",";
            }

            String command2 = makeCommand(
                settings.decode.multiLineMode.symbology2nd.symbologyType,
                settings.decode.multiLineMode.symbology2nd.firstCharacter,
                settings.decode.multiLineMode.symbology2nd.secondCharacter,
                settings.decode.multiLineMode.symbology2nd.startStopCharacter,
                settings.decode.multiLineMode.symbology2nd.lengthMin,
                settings.decode.multiLineMode.symbology2nd.lengthMax,
                settings.decode.multiLineMode.symbology2nd.verifyCheckDigit);

            if (command2.isEmpty()) {
                command2 = ",";
            }

            String command3 = "";
            // equals on a null symbologyType raises NullPointerException, as does the switch in
            // makeCommand for the first two slots.
            if (!settings.decode.multiLineMode.symbology3rd.symbologyType.equals(BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.NONE)) {
                command3 = makeCommand(
                    settings.decode.multiLineMode.symbology3rd.symbologyType,
                    settings.decode.multiLineMode.symbology3rd.firstCharacter,
                    settings.decode.multiLineMode.symbology3rd.secondCharacter,
                    settings.decode.multiLineMode.symbology3rd.startStopCharacter,
                    settings.decode.multiLineMode.symbology3rd.lengthMin,
                    settings.decode.multiLineMode.symbology3rd.lengthMax,
                    settings.decode.multiLineMode.symbology3rd.verifyCheckDigit);

                if (command3.isEmpty()) {
                    command3 = ",";
                }

            }

            return ",&" + command1 + command2 + command3;
        } else {
            return "";
        }
    }

    /**
     * Conversion of symbology type to character
     * @param symbologyType symbology type specified for multi-line mode
     * @return Characters corresponding to the specified symbology type
     */
    private String getCode(BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType symbologyType) {
        String code = "";

        switch (symbologyType) {
            case EAN13UPCA:
                code = ",A";
                break;
            case EAN8:
                code = ",A";
                break;
            case UPCE:
                code = ",A";
                break;
            case INTERLEAVED2OF5:
                code = ",I";
                break;
            case STANDARD2OF5:
                code = ",H";
                break;
            case CODABAR:
                code = ",N";
                break;
            case CODE39:
                code = ",M";
                break;
            case CODE93:
                code = ",L";
                break;
            case CODE128:
                code = ",K";
                break;
            default:
                break;
        }

        return code;
    }

    /**
     * Add multiLine symbology
     * @param symbologyType symbology type specified for multi-line mode
     * @param firstCharacter first digit of code when reading
     * @param secondCharacter second digit of code when reading
     * @param startStopCharacter start-stop character
     * @param lengthMin minimum length of barcode
     * @param lengthMax maximum length of barcode
     * @param verifyCheckDigit Need to confirm the check digit?
     * @return argument of the specified symbology
     * @throws BarcodeException Invalid Setting
     */
    private String makeCommand(BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType symbologyType,
                               String firstCharacter, String secondCharacter,
                               String startStopCharacter, short lengthMin, short lengthMax,
                               boolean verifyCheckDigit) throws BarcodeException {
        StringBuilder arg = new StringBuilder();
        // A zero minimum is replaced by the lowest length that setMinValMaxVal accepts for each
        // type (ITF and STF 2, Codabar 3, CODE39, CODE93 and CODE128 1). A zero maximum is not
        // replaced and still throws INVALID_COMMAND.
        short newLengthMin = lengthMin;

        switch (symbologyType) {
            // EAN/UPC slots ignore lengths and check digit. multi=true means no add-on "S" is ever
            // written.
            case EAN13UPCA:
                // Add an argument
                arg.append(",A:A");

                // Build the individual types of argument characters
                arg.append(setEanUpc(true,
                    firstCharacter,
                    secondCharacter,
                    false,
                    false,
                    false));
                break;
            case EAN8:
                // Add an argument
                arg.append(",A:B");
                // Build the individual types of argument characters
                arg.append(setEanUpc(true,
                    firstCharacter,
                    secondCharacter,
                    false,
                    false,
                    false));
                break;
            case UPCE:
                // Add an argument
                arg.append(",A:C");
                // Build the individual types of argument characters
                arg.append(setEanUpc(true,
                    firstCharacter,
                    secondCharacter,
                    false,
                    false,
                    false));
                break;
            case INTERLEAVED2OF5:
                if (newLengthMin == 0) {
                    newLengthMin = 2;
                }
                arg.append(setITF(
                    true,
                    newLengthMin,
                    lengthMax,
                    verifyCheckDigit,
                    firstCharacter,
                    secondCharacter));
                break;
            case STANDARD2OF5:
                if (newLengthMin == 0) {
                    newLengthMin = 2;
                }
                // The start/stop is passed empty; setSTF omits it in multi-line mode in any case.
                arg.append(setSTF(
                    true,
                    newLengthMin,
                    lengthMax,
                    verifyCheckDigit,
                    ""));
                break;
            case CODABAR:
                if (newLengthMin == 0) {
                    newLengthMin = 3;
                }
                // Codabar takes no multi flag: its start/stop is written as in single mode, and
                // first/second characters are not used.
                arg.append(setCodabar(
                    newLengthMin,
                    lengthMax,
                    startStopCharacter,
                    verifyCheckDigit));
                break;
            case CODE39:
                if (newLengthMin == 0) {
                    newLengthMin = 1;
                }
                arg.append(setCode39(
                    true,
                    newLengthMin,
                    lengthMax,
                    verifyCheckDigit,
                    firstCharacter,
                    secondCharacter));
                break;
            case CODE93:
                if (newLengthMin == 0) {
                    newLengthMin = 1;
                }
                arg.append(setCode93(
                    true,
                    newLengthMin,
                    lengthMax,
                    firstCharacter,
                    secondCharacter));
                break;
            case CODE128:
                if (newLengthMin == 0) {
                    newLengthMin = 1;
                }
                arg.append(setCode128(
                    true,
                    newLengthMin,
                    lengthMax,
                    firstCharacter,
                    secondCharacter));
                break;
            // NONE, and any type not listed, builds nothing here; multiLineSettings then
            // substitutes a lone ",".
            default:
                break;
        }

        return arg.toString();
    }


    /**
     * Set the barcode results with the BAR_OPTION command
     * @param settings barcode scanner settings
     * @throws BarcodeException Error when sending the BAR_OPTION command
     */
    private void setSettingsOption(BarcodeScannerSettings settings) throws BarcodeException {
        // Variable declarations in order to use the bit handling process more easily
        byte bitField = 0x00;
        // Each BAR_OPTION field is one byte of flags printed as two hex digits. Bit 0x01 is
        // check-digit reporting in every symbology field that has it.
        byte bit1 = 0x01;
        byte bit2 = 0x02;
        byte bit4 = 0x04;
        byte bit8 = 0x08;


        // Sending the BAR_OPTION command
        final String OPTION_COMMAND = "BAR_OPTION";                        // Command
        // Field order must match indexes 2-10 in splitResponseBarcodeOption.
        StringBuilder arg = new StringBuilder(OPTION_COMMAND);              // Create an argument


        // EAN/UPC
        bitField = 0x00;
        if (settings.editing.ean13.reportCheckDigit) {
            bitField |= bit1;
        }
        arg.append(String.format(",%02X", bitField));


        // UPC-A
        bitField = 0x00;
        if (settings.editing.upcA.reportCheckDigit) {
            bitField |= bit1;
        }
        if (settings.editing.upcA.addLeadingZero) {
            bitField |= bit2;
        }
        arg.append(String.format(",%02X", bitField));


        // EAN-8
        bitField = 0x00;
        if (settings.editing.ean8.reportCheckDigit) {
            bitField |= bit1;
        }
        if (settings.editing.ean8.convertToEan13) {
            bitField |= bit2;
        }
        arg.append(String.format(",%02X", bitField));


        // UPC-E
        bitField = 0x00;
        // UPC-E uses four bits. Reporting the check digit plus converting to UPC-A gives 0x01 |
        // 0x04 = 0x05, sent as ",05".
        if (settings.editing.upcE.reportCheckDigit) {
            bitField |= bit1;
        }
        if (settings.editing.upcE.addLeadingZero) {
            bitField |= bit2;
        }
        if (settings.editing.upcE.convertToUpcA) {
            bitField |= bit4;
        }
        if (settings.editing.upcE.reportNumberSystemCharacterOfConvertedUpcA) {
            bitField |= bit8;
        }
        arg.append(String.format(",%02X", bitField));


        // CODE39
        bitField = 0x00;
        if (settings.editing.code39.reportCheckDigit) {
            bitField |= bit1;
        }
        if (settings.editing.code39.reportStartStopCharacter) {
            bitField |= bit2;
        }
        arg.append(String.format(",%02X", bitField));


        // CODABAR
        bitField = 0x00;
        if (settings.editing.codabar.reportCheckDigit) {
            bitField |= bit1;
        }
        if (settings.editing.codabar.reportStartStopCharacter) {
            bitField |= bit2;
        }
        if (settings.editing.codabar.convertToUpperCase) {
            bitField |= bit4;
        }
        arg.append(String.format(",%02X", bitField));


        // INTERLEAVED2OF5
        bitField = 0x00;
        if (settings.editing.itf.reportCheckDigit) {
            bitField |= bit1;
        }
        arg.append(String.format(",%02X", bitField));


        // STANDARD2OF5
        bitField = 0x00;
        if (settings.editing.stf.reportCheckDigit) {
            bitField |= bit1;
        }
        arg.append(String.format(",%02X", bitField));


        // sqrc
        bitField = 0x00;
        // Only ONLY_PRIVATE_DATA sets the bit. On read back a clear bit becomes
        // PUBLIC_AND_PRIVATE_DATA, so any other value returns as that.
        if (settings.editing.sqrc.correctKeyDecode == BarcodeScannerSettings.Editing.Sqrc.CorrectKeyDecode.ONLY_PRIVATE_DATA) {
            bitField |= bit1;
        }
        arg.append(String.format(",%02X", bitField));


        // Send the BAR_OPTION command
        boolean result = sdkCommon.sendCommand(arg.toString());
        if (!result) {
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }


        // Acquire a response to the BAR_OPTION command
        ResponceDto responceDto = sdkCommon.getResponse(OPTION_COMMAND);
        ResponseDtoErrorInfo info = new ResponseDtoErrorInfo(responceDto);
        ErrorCode errorCode = info.getErrorCode();


        // Result check
        if (errorCode != ErrorCode.NONE) {
            throw new BarcodeException(errorCode);
        }
    }


    /**
     * Barcode scanner from the current value of each parameter read
     * @return barcode scanner settings
     * @throws BarcodeException Failed to retrieve barcode scanner settings
     */
    public BarcodeScannerSettings getSettings() throws BarcodeException {
        // A fresh settings object: anything not present in the three responses keeps its
        // constructor default. Those defaults also act as the "current" values when a token omits
        // a range.
        BarcodeScannerSettings settings = new BarcodeScannerSettings();

        try {
            // Get the barcode parameters
            getSettingsBarcodeParams(settings);

            // Get the readout method
            getSettingsReadMode(settings);

            // Acquisition settings of the barcode results
            getSettingsOption(settings);

        }catch (BarcodeException e) {
            // Exception handling
            ErrorCode errorCode = e.getErrorCode();
            // INVALID_RESPONSE from a failed parse, and INVALID_COMMAND, both reach the caller as
            // UNKNOWN here.
            if (errorCode == ErrorCode.COMMUNICATION_TIMEOUT
                    || errorCode == ErrorCode.INVALID_STATUS
                    || errorCode == ErrorCode.NOT_SUPPORT_COMMAND) {
                throw e;
            } else {
                throw new BarcodeException(ErrorCode.UNKNOWN);
            }
        }

        return settings;
    }


    /**
     * Get barcode parameters using the BAR_SETTING_GET command
     * @param settings barcode scanner settings
     * @throws BarcodeException Error when sending the BAR_SETTING_GET command
     */
    private void getSettingsBarcodeParams(BarcodeScannerSettings settings) throws BarcodeException {
        // Sending the BAR_SETTING_GET command
        final String SETTING_COMMAND_GET = "BAR_SETTING_GET";                   // Command

        // Send the BAR_SETTING_GET command
        boolean result = sdkCommon.sendCommand(SETTING_COMMAND_GET);
        if (!result) {
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }

        // Acquire a response to the BAR_SETTING_GET command
        ResponceDto responceDto = sdkCommon.getResponse(SETTING_COMMAND_GET);
        ResponseDtoErrorInfo info = new ResponseDtoErrorInfo(responceDto);
        ErrorCode errorCode = info.getErrorCode();

        // Result check
        if (errorCode != ErrorCode.NONE) {
            throw new BarcodeException(errorCode);
        }

        // Process response
        result = splitResponseBarcodeParams(responceDto.responce, settings);

        // Result
        if (false == result) {
            throw new BarcodeException(ErrorCode.INVALID_RESPONSE);
        }
    }


    /**
     * Get each barcode parameter from the BAR_SETTING_GET command response
     * @param response Response value of the BAR_SETTING_GET command
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean splitResponseBarcodeParams(String response, BarcodeScannerSettings settings) {
        boolean result = true;
        // Fields 0 and 1 are not read. Fields 2-12 follow the BAR_SETTING order, extra fields are
        // ignored, and absent ones keep their defaults.
        String resArray[] = response.split(",");


        for (int i = 0; i < resArray.length; i++) {

            switch (i) {
                case 2: // Interval
                    // Parsed as hex, matching %02X on the way out: "14" gives 20. A non-hex value
                    // raises NumberFormatException, which is not a BarcodeException and leaves
                    // getSettings unmapped.
                    settings.decode.sameBarcodeIntervalTime = Short.parseShort(resArray[i], 16); // hexadecimal support
                    break;
                case 3: // Reversal print
                    switch (resArray[i]) {
                        case "00":
                            settings.decode.invertMode = BarcodeScannerSettings.Decode.InvertMode.DISABLED;
                            break;
                        case "01":
                            settings.decode.invertMode = BarcodeScannerSettings.Decode.InvertMode.AUTO;
                            break;
                        case "02":
                            settings.decode.invertMode = BarcodeScannerSettings.Decode.InvertMode.INVERSION_ONLY;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
                case 4: // Decode level
                    settings.decode.decodeLevel = Short.parseShort(resArray[i]); // digitize
                    break;
                case 5: // MinValueITF
                    settings.decode.lengthMinItfParam = Short.parseShort(resArray[i]); // digitize
                    break;
                case 6: // MinValueSTF
                    settings.decode.lengthMinStfParam = Short.parseShort(resArray[i]); // digitize
                    break;
                case 7: // MinValueCodbar
                    settings.decode.lengthMinCodabarParam = Short.parseShort(resArray[i]); // digitize
                    break;
                case 8: // Point lead mode
                    switch (resArray[i]) {
                        case "00":
                            settings.decode.pointScanMode = BarcodeScannerSettings.Decode.PointScanMode.DISABLED;
                            break;
                        case "01":
                            settings.decode.pointScanMode = BarcodeScannerSettings.Decode.PointScanMode.ENABLED;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
                case 9: // Marker mode
                    switch (resArray[i]) {
                        case "00":
                            settings.scan.markerMode = BarcodeScannerSettings.Scan.MarkerMode.NORMAL;
                            break;
                        case "01":
                            settings.scan.markerMode = BarcodeScannerSettings.Scan.MarkerMode.AHEAD;
                            break;
                        case "02":
                            settings.scan.markerMode = BarcodeScannerSettings.Scan.MarkerMode.OFF;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
                case 10: // Lighting mode
                    switch (resArray[i]) {
                        case "00":
                            settings.scan.lightMode = BarcodeScannerSettings.Scan.LightMode.AUTO;
                            break;
                        case "01":
                            settings.scan.lightMode = BarcodeScannerSettings.Scan.LightMode.ALWAYS_ON;
                            break;
                        case "02":
                            settings.scan.lightMode = BarcodeScannerSettings.Scan.LightMode.OFF;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
                case 11: // Reverse print enabled
                    switch (resArray[i]) {
                        case "00":
                            settings.decode.reverseMode = BarcodeScannerSettings.Decode.ReverseMode.DISABLED;
                            break;
                        case "01":
                            settings.decode.reverseMode = BarcodeScannerSettings.Decode.ReverseMode.ENABLED;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
                case 12: // Mirror reflection enabled
                    switch (resArray[i]) {
                        case "00":
                            settings.decode.mirrorReflection = BarcodeScannerSettings.Decode.MirrorReflection.DISABLED;
                            break;
                        case "01":
                            settings.decode.mirrorReflection = BarcodeScannerSettings.Decode.MirrorReflection.ENABLED;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    break;
            }

            // Parsing stops at the first unknown code. Fields before it are already written into
            // settings, but getSettings then throws, so that object is not returned.
            if (false == result) {
                break;
            }

        }


        return result;
    }


    /**
     * Get the readout method using the BAR_CODE_GET command
     * @param settings barcode scanner settings
     * @throws BarcodeException Error when sending the BAR_CODE_GET command
     */
    private void getSettingsReadMode(BarcodeScannerSettings settings) throws BarcodeException {
        // Sending the BAR_CODE_GET command
        final String SETTING_COMMAND_GET = "BAR_CODE_GET";                       // Command


        // Send the BAR_CODE_GET command
        boolean result = sdkCommon.sendCommand(SETTING_COMMAND_GET);
        if (!result) {
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }


        // Acquire a response to the BAR_CODE_GET command
        ResponceDto responceDto = sdkCommon.getResponse(SETTING_COMMAND_GET);
        ResponseDtoErrorInfo info = new ResponseDtoErrorInfo(responceDto);
        ErrorCode errorCode = info.getErrorCode();


        // Result check
        if (errorCode != ErrorCode.NONE) {
            throw new BarcodeException(errorCode);
        }

        // Symbology enabled クリア
        clearSymbologyEnabled(settings);

        // Process responce
        result = splitResponseReadMode(responceDto.responce, settings);


        // Result
        if (false == result) {
            throw new BarcodeException(ErrorCode.INVALID_RESPONSE);
        }


    }

    /**
     * Only enabled symbologies are sent in BAR_CODE, so every flag is cleared before parsing and a
     * symbology absent from the response reads as disabled. This must run before
     * splitResponseReadMode. MSI, Plessey and Aztec are cleared here and never set by the parser,
     * so they always read back as disabled.
     */
    private void clearSymbologyEnabled(BarcodeScannerSettings settings) {

        settings.decode.symbologies.ean13upcA.enabled = false;
        settings.decode.symbologies.ean8.enabled = false;
        settings.decode.symbologies.upcE.enabled = false;

        settings.decode.symbologies.itf.enabled = false;
        settings.decode.symbologies.stf.enabled = false;
        settings.decode.symbologies.codabar.enabled = false;
        settings.decode.symbologies.code39.enabled = false;
        settings.decode.symbologies.code93.enabled = false;
        settings.decode.symbologies.code128.enabled = false;
        settings.decode.symbologies.msi.enabled = false;

        settings.decode.symbologies.gs1DataBar.enabled = false;
        settings.decode.symbologies.gs1DataBarLimited.enabled = false;
        settings.decode.symbologies.gs1DataBarExpanded.enabled = false;
        settings.decode.symbologies.gs1Composite.enabled = false;

        settings.decode.symbologies.qrCode.enabled = false;
        settings.decode.symbologies.qrCode.model1.enabled = false;
        settings.decode.symbologies.qrCode.model2.enabled = false;
        settings.decode.symbologies.microQr.enabled = false;
        settings.decode.symbologies.sqrc.enabled = false;

        settings.decode.symbologies.iqrCode.enabled = false;
        settings.decode.symbologies.iqrCode.square.enabled = false;
        settings.decode.symbologies.iqrCode.rectangle.enabled = false;

        settings.decode.symbologies.dataMatrix.enabled = false;
        settings.decode.symbologies.dataMatrix.square.enabled = false;
        settings.decode.symbologies.dataMatrix.rectangle.enabled = false;

        settings.decode.symbologies.pdf417.enabled = false;
        settings.decode.symbologies.microPdf417.enabled = false;
        settings.decode.symbologies.maxiCode.enabled = false;

        settings.decode.symbologies.plessey.enabled = false;
        settings.decode.symbologies.aztec.enabled = false;

    }

    /**
     * Read settings from the BAR_CODE_GET command responce
     * @param response Response value of the BAR_CODE_GET command
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean splitResponseReadMode(String response, BarcodeScannerSettings settings) {
        boolean result = true;
        // Fields 0 and 1 of the response are not read. Field 2 is the trigger mode and the
        // symbology tokens start at field 3. A response with fewer than three fields raises
        // ArrayIndexOutOfBoundsException at the trigger switch. Multi-line mode is recognised by
        // "&," anywhere in the response, the same sequence multiLineSettings writes, because its
        // first slot always starts with a comma.
        String resArray[] = response.split(",");

        // Check multi settings
        settings.decode.multiLineMode.enabled = response.indexOf("&,") >= 0;
        int skipIndex = -1; // Skip multiple settings
        if (settings.decode.multiLineMode.enabled){
            for (int loop = 3; loop < resArray.length; loop++) {
                if (true == resArray[loop].equals("&")) {
                    skipIndex = loop;
                    break;
                }
            }

        }


        // Trigger mode
        switch (resArray[2]) {
            case "F":
                settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.AUTO_OFF;
                break;
            case "M":
                settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.MOMENTARY;
                break;
            case "A":
                settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.ALTERNATE;
                break;
            case "C":
                settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.CONTINUOUS;
                break;
            case "R":
                settings.scan.triggerMode = BarcodeScannerSettings.Scan.TriggerMode.TRIGGER_RELEASE;
                break;
            default:
                result = false;
                break;
        }

        // Acquisition of barcode conditions other than trigger timing
        short multiMode = 0;
        // Parsing stops at the first token that fails. Tokens are dispatched on their first
        // letter, and a letter not listed is passed over without error.
        for (int i = 3; i < resArray.length && true == result; i++) {
            // Skip multiple settings
            if (skipIndex >= 0 && i >= skipIndex) {
                if ('&' == resArray[i].charAt(0)) {
                    skipIndex = -1;
                } else {
                    continue;
                }
            }

            // An empty token is a multi-line slot left empty; it only advances the slot count.
            switch (resArray[i].isEmpty() ? ',' : resArray[i].charAt(0)) {
                // EAN-13/UPC-A/EAN-8/UPC-E
                case 'A':
                    result = getEanUpc(multiMode, resArray[i], settings);
                    break;
                // INTERLEAVED2OF5
                case 'I':
                    result = getITF(multiMode, resArray[i], settings);
                    break;
                // STANDARD2OF5
                case 'H':
                    result = getSTF(multiMode, resArray[i], settings);
                    break;
                // CODABAR
                case 'N':
                    result = getCodabar(multiMode, resArray[i], settings);
                    break;
                // CODE39
                case 'M':
                    result = getCode39(multiMode, resArray[i], settings);
                    break;
                // CODE93
                case 'L':
                    result = getCode93(multiMode, resArray[i], settings);
                    break;
                // CODE128
                case 'K':
                    result = getCode128(multiMode, resArray[i], settings);
                    break;
                // GS1DataBar
                case 'R':
                    result = getGS1DataBar(resArray[i], settings);
                    break;
                // QR code
                case 'Q':
                    result = getQRcode(resArray[i], settings);
                    break;
                // IQR code
                case 'G':
                    result = getIQRcode(resArray[i], settings);
                    break;
                // DataMatrix
                case 'Z':
                    result = getDataMatrix(resArray[i], settings);
                    break;
                // PDF417 code
                case 'Y':
                    result = getPDF417code(resArray[i], settings);
                    break;
                // MaxiCode
                case 'X':
                    result = getMaxiCode(resArray[i], settings);
                    break;
                // GS1Composite
                case 'V':
                    result = getGs1Composite(resArray[i], settings);
                    break;
                // "&" itself carries no settings. It only switches the following tokens from
                // single-symbology fields to multi-line slots.
                case '&':
                    multiMode = 1;
                    break;
            }

            // multiMode numbers the symbologies after "&". The first is parsed with 1, the second
            // with 2, the third with 3. A fourth gets 4, and getMultiSettings rejects it. The
            // counter advances after the token is handled and never for the "&" token itself.
            if (multiMode > 0 && !resArray[i].startsWith("&")) {
                // Setting of multi-line mode (only maximum of 3 symbologies)
                multiMode++;
            }
        }

        return result;
    }


    /**
     * Get EAN/UPC parameters from BAR_CODE_GET responses
     * @param multiMode GET multi-line settings
     * @param response BAR_CODE_GET responses
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getEanUpc(short multiMode, String response, BarcodeScannerSettings settings) {
        boolean result = true;
        boolean enabled = false;
        boolean addOn = false;
        boolean addOn2D = false;
        boolean addOn5D = false;
        String char1st = "";
        String char2nd = "";
        BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType symbologyType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.NONE;
        String code = "";

        switch (response) {
            // Falls through into the "A" case after setting the add-on flag. "A:S" therefore
            // enables all three EAN/UPC types with add-on, as the bare forms do.
            case "A:S":
                addOn = true;
            case "A":
            case "A:":
                // A and A: are the same; all EAN/UPC types are enabled when detailed settings are omitted (all options are unspecified)
                getEanUpcSub("A", true, addOn, addOn2D, addOn5D, "", "", settings);
                getEanUpcSub("B", true, addOn, addOn2D, addOn5D, "", "", settings);
                getEanUpcSub("C", true, addOn, addOn2D, addOn5D, "", "", settings);
                break;
            case "A:A":
                enabled = true;
                code = "A";
                symbologyType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN13UPCA;
                break;
            case "A:B":
                enabled = true;
                code = "B";
                symbologyType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN8;
                break;
            case "A:C":
                enabled = true;
                code = "C";
                symbologyType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.UPCE;
                break;
            case "A:AS":
                addOn = true;
                enabled = true;
                code = "A";
                symbologyType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN13UPCA;
                break;
            case "A:BS":
                addOn = true;
                enabled = true;
                code = "B";
                symbologyType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN8;
                break;
            case "A:CS":
                addOn = true;
                enabled = true;
                code = "C";
                symbologyType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.UPCE;
                break;
            default:
                if (true == response.endsWith("S")) {
                    addOn = true;
                }
                // Tokens such as "A:A49S". The first three characters choose the type and the rest
                // goes to getCountryFlag and getAddOn. "A:A49S" gives first "4", second "9",
                // add-on on.
                String codeType = response.substring(0, 3);
                switch (codeType) {
                    case "A:A":
                        code = "A";
                        symbologyType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN13UPCA;
                        enabled = true;

                        String countryChar[] = getCountryFlag(response.substring(3));
                        if (null != countryChar[0]) {
                            char1st = countryChar[0];
                            char2nd = countryChar[1];
                        } else {
                            result = false;
                        }
                        addOn = getAddOn(response.substring(3));
                        break;
                    case "A:B":
                        code = "B";
                        symbologyType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.EAN8;
                        enabled = true;
                        countryChar = getCountryFlag(response.substring(3));
                        if (null != countryChar[0]) {
                            char1st = countryChar[0];
                            char2nd = countryChar[1];
                        } else {
                            result = false;
                        }
                        addOn = getAddOn(response.substring(3));
                        break;
                    case "A:C":
                        code = "C";
                        symbologyType = BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.UPCE;
                        enabled = true;
                        countryChar = getCountryFlag(response.substring(3));
                        if (null != countryChar[0]) {
                            char1st = countryChar[0];
                            char2nd = countryChar[1];
                        } else {
                            result = false;
                        }
                        addOn = getAddOn(response.substring(3));
                        break;
                    default:
                        // "A:" followed directly by digits, e.g. "A:4S", applies the same digits
                        // and add-on to all three types. It is accepted only outside multi-line
                        // mode.
                        if (0 == multiMode) {
                            // A: settings
                            countryChar = getCountryFlag(response.substring(2));
                            if (null != countryChar[0]) {
                                char1st = countryChar[0];
                                char2nd = countryChar[1];
                            } else {
                                result = false;
                            }
                            addOn = getAddOn(response.substring(2));
                            if (true == result) {
                                // The same setting is applied to EAN-13/UPC-A, EAN-8 and UPC-E
                                getEanUpcSub("A", true, addOn, addOn2D, addOn5D,
                                             char1st, char2nd, settings);
                                getEanUpcSub("B", true, addOn, addOn2D, addOn5D,
                                             char1st, char2nd, settings);
                                getEanUpcSub("C", true, addOn, addOn2D, addOn5D,
                                             char1st, char2nd, settings);
                            }
                        } else {
                            result = false; // Invalid setting
                        }
                        break;
                }
                break;
        }

        // Set parameters
        if (true == result) {
            // In single mode only the explicit "A:A", "A:B" and "A:C" forms are written here; the
            // forms covering all three types wrote through getEanUpcSub above. Multi-line slots
            // get length 0 and 0 because EAN/UPC tokens carry no range.
            if (0 == multiMode) {
                // Set single symbology
                if (true == enabled) {
                    getEanUpcSub(code, enabled, addOn, addOn2D, addOn5D,
                                 char1st, char2nd, settings);
                }
            } else {
                // Multi-symbology configuration
                result = getMultiSettings(multiMode, symbologyType, char1st, char2nd,
                                          "", (short)0, (short)0, false, settings);
            }
        }

        return result;
    }


    /**
     * Conversion of the first and second digits of the codes read by EAN/UPC
     * @param target First and second digits of the code read by EAN/UPC
     * @return An array of the first and second digits of the readout codes converted from EAN/UPC
     */
    private String[] getCountryFlag(String target) {
        // Returns {null, null} on any rejection, and callers test only element 0. Accepted shapes
        // are 1 character, 2 characters, or 3 characters ending in "S". Each digit position holds
        // 0-9 or "?". Examples: "49S" gives {"4","9"}, "4S" gives {"4",""}, "?9" gives {"?","9"}.
        // target must be non-empty, because charAt(0) runs before the length switch.
        boolean result = true;
        String countryChar[] = {null, null}; // [0]:First one digit, [1]:Second one digit

        // Dictionary for matching characters that can be used in EAN/UPCs
        Map<String, String> charDic = new HashMap<String, String>() {{
            put("?", "?");
            put("0", "0");
            put("1", "1");
            put("2", "2");
            put("3", "3");
            put("4", "4");
            put("5", "5");
            put("6", "6");
            put("7", "7");
            put("8", "8");
            put("9", "9");
        }};

        // 1st digit
        String char1st = String.valueOf(target.charAt(0));
        // 2nd digit
        String char2nd = "";

        // The fall-through is deliberate. A 3-character value is checked for its trailing "S",
        // then for its second character, then for its first.
        switch (target.length()) {
            case 3:
                if (false == target.endsWith("S")) {
                    result = false;
                    break;
                }
            case 2:
                char2nd = String.valueOf(target.charAt(1));
                // An "S" in second place is the add-on flag, not a digit, so the second digit
                // becomes empty.
                if (true == char2nd.equals("S")) {
                    // Reset to blank if Add-on flag is detected
                    char2nd = "";
                } else {
                    if (false == charDic.containsValue(char2nd)) {
                        result = false;
                        break;
                    }
                }
            case 1:
                if (false == charDic.containsValue(char1st)) {
                    result = false;
                }
                break;
            default:
                result = false;
                break;
        }

        if (true == result) {
            countryChar[0] = char1st;
            countryChar[1] = char2nd;
        }

        return countryChar;

    }

    /**
     * Add-on flag extraction for EAN/UPC
     * @param target BAR_CODE_GET response for EAN/UPC
     * @return Add-on flag
     */
    private boolean getAddOn(String target) {
        // Only a trailing "S" is detected. The 2-digit and 5-digit add-on flags are never read
        // from a response, so they always come back false.
        return target.endsWith("S");
    }

    /**
     * EAN/UPC parameters Settings
     * @param code EAN/UPC type
     * @param enabled Enables EAN/UPC
     * @param addOn Add-on flag
     * @param addOn2D　2-digit add-on flag
     * @param addOn5D　5-digit add-on flag
     * @param firstCharacter The first digit of readout EAN/UPC
     * @param secondCharacter The second digit of readout EAN/UPC
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getEanUpcSub(String code, boolean enabled, boolean addOn, boolean addOn2D, boolean addOn5D,
                                 String firstCharacter, String secondCharacter, BarcodeScannerSettings settings) {
        boolean result = true;
        switch (code) {
            case "A":
                settings.decode.symbologies.ean13upcA.enabled = enabled;
                settings.decode.symbologies.ean13upcA.addOn.enabled = addOn;
                settings.decode.symbologies.ean13upcA.addOn.addOn2Digit = addOn2D;
                settings.decode.symbologies.ean13upcA.addOn.addOn5Digit = addOn5D;
                settings.decode.symbologies.ean13upcA.firstCharacter = firstCharacter;
                settings.decode.symbologies.ean13upcA.secondCharacter = secondCharacter;
                break;
            case "B":
                settings.decode.symbologies.ean8.enabled = enabled;
                settings.decode.symbologies.ean8.addOn.enabled = addOn;
                settings.decode.symbologies.ean8.addOn.addOn2Digit = addOn2D;
                settings.decode.symbologies.ean8.addOn.addOn5Digit = addOn5D;
                settings.decode.symbologies.ean8.firstCharacter = firstCharacter;
                settings.decode.symbologies.ean8.secondCharacter = secondCharacter;
                break;
            case "C":
                settings.decode.symbologies.upcE.enabled = enabled;
                settings.decode.symbologies.upcE.addOn.enabled = addOn;
                settings.decode.symbologies.upcE.addOn.addOn2Digit = addOn2D;
                settings.decode.symbologies.upcE.addOn.addOn5Digit = addOn5D;
                settings.decode.symbologies.upcE.firstCharacter = firstCharacter;
                settings.decode.symbologies.upcE.secondCharacter = secondCharacter;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * ITF parameters Settings
     * @param multiMode GET multi-line settings
     * @param response BAR_CODE_GET responses for ITF
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getITF(short multiMode, String response, BarcodeScannerSettings settings) {
        boolean result = true;
        boolean enabled = false;
        // Start from the values already in settings, so a token without a range keeps them. In
        // getSettings these are the defaults of a new BarcodeScannerSettings.
        short minVal = settings.decode.symbologies.itf.lengthMin;
        short maxVal = settings.decode.symbologies.itf.lengthMax;
        boolean verifyCD = settings.decode.symbologies.itf.verifyCheckDigit;
        String char1st = "";
        String char2nd = "";

        // "I", "I:" and "I:C" enable ITF without a range, so the current min/max stay and must lie
        // within 2-99 if a multi-line slot is filled.
        if (true == response.equals("I") || true == response.equals("I:")) {
            // I and I: are the same, so even if there is no setting it will be enabled
            enabled = true;
        } else if (true == response.equals("I:C")) {
            // I:C and I:C: are the same, so even if there is no setting it will be enabled
            enabled = true;
            verifyCD = true;
        } else if (true == response.substring(0, 2).equals("I:")) {
            enabled = true;
            // Any "C" in the token turns the check digit on. Example: "I:4-20C" gives min 4, max
            // 20, check digit on.
            if (response.indexOf("C") >= 0) {
                verifyCD = true;
            }
            // In multi-line mode a token that carries only characters ("I:;12", "I:C;12") skips
            // range parsing and keeps the current range.
            if (multiMode <= 0 || (true != response.substring(0, 3).equals("I:;") && true != response.substring(0, 4).equals("I:C;"))) {
                minVal = getMinVal(response.substring(2), settings.decode.symbologies.itf.lengthMin);
                maxVal = getMaxVal(response.substring(2), "-", settings.decode.symbologies.itf.lengthMax);
                // Minimum value
                if (minVal < 2 || minVal > 99) {
                    result = false;
                }
                // Maximum value
                if (maxVal < 2 || maxVal > 99) {
                    result = false;
                }
                // The minimum value must not be greater than the maximum value
                if (minVal > maxVal) {
                    result = false;
                }
            }

            if (multiMode > 0) {
                // Multi-symbology
                String multiSetting[] = response.split(";");
                if (multiSetting.length > 1) {
                    switch (multiSetting[1].length()) {
                        case 0: // ";" where nothing follows
                            // Nothing processed
                            break;
                        case 1:
                            char1st = multiSetting[1].substring(0, 1);
                            break;
                        case 2:
                            char1st = multiSetting[1].substring(0, 1);
                            char2nd = multiSetting[1].substring(1);
                            break;
                        default:
                            result = false; // Invalid settings
                            break;
                    }
                }

            } else if (0 == multiMode && response.indexOf(";") >= 0) {
                // Single symbology
                result = false; // Invalid settings（“;”）
            }

        } else {
            result = false; // Invalid settings
        }

        if (true == result) {
            if (0 == multiMode) {
                // Set a single symbology
                settings.decode.symbologies.itf.enabled = enabled;
                settings.decode.symbologies.itf.lengthMin = minVal;
                settings.decode.symbologies.itf.lengthMax = maxVal;
                settings.decode.symbologies.itf.verifyCheckDigit = verifyCD;
            } else {
                // Multi-symbology configuration
                result = getMultiSettings(multiMode, BarcodeScannerSettings.Decode.MultiLineMode.Symbology
                    .MultiLineSymbologyType.INTERLEAVED2OF5, char1st, char2nd, "", minVal, maxVal, verifyCD, settings);
            }
        }

        return result;
    }


    /**
     * STF parameters Settings
     * @param multiMode GET multi-line settings
     * @param response BAR_CODE_GET responses for STF
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getSTF(short multiMode, String response, BarcodeScannerSettings settings) {
        boolean result = true;
        boolean enabled = false;
        short minVal = settings.decode.symbologies.stf.lengthMin;
        short maxVal = settings.decode.symbologies.stf.lengthMax;
        boolean verifyCD = settings.decode.symbologies.stf.verifyCheckDigit;
        String startStop = settings.decode.symbologies.stf.startStopCharacter;
        String char1st = "";
        String char2nd = "";

        // The start/stop letter is taken from a trailing "S" or "N" before the equality checks,
        // because they build on it. "H:CS" equals "H:C" + "S", so the check digit is on and the
        // start/stop is "S". With neither letter the current value is kept.
        if (response.endsWith("S")) {
            startStop = "S";
        } else if (response.endsWith("N")) {
            startStop = "N";
        }


        if (true == response.equals("H") || true == response.equals("H:")) {
            // H and H: are the same, so even if there is no setting it will be enabled
            enabled = true;
        } else if (true == response.equals("H:C" + startStop)) {
            // H:C and H:C: are the same, so even if there is no setting it will be enabled
            enabled = true;
            verifyCD = true;
        } else if (true == response.equals("H:" + startStop)) {
            // H:S and H:N: are the same, so even if there is no setting it will be enabled
            enabled = true;
        } else if (true == response.substring(0, 2).equals("H:")) {
            // Example: "H:2-10CS" gives min 2, max 10, check digit on, start/stop "S". STF tokens
            // have no ";" part, so multi-line slots get empty first and second characters.
            enabled = true;
            if (response.indexOf("C") >= 0) {
                verifyCD = true;
            }
            minVal = getMinVal(response.substring(2), settings.decode.symbologies.stf.lengthMin);
            maxVal = getMaxVal(response.substring(2), "-", settings.decode.symbologies.stf.lengthMax);
            // Minimum value
            if (minVal < 2 || minVal > 99) {
                result = false;
            }
            // Maximum value
            if (maxVal < 2 || maxVal > 99) {
                result = false;
            }
            // The minimum value must not be greater than the maximum value
            if (minVal > maxVal) {
                result = false;
            }
        } else {
            result = false; // Invalid settings
        }

        if (true == result) {
            if (0 == multiMode) {
                // Set a single symbology
                settings.decode.symbologies.stf.enabled = enabled;
                settings.decode.symbologies.stf.lengthMin = minVal;
                settings.decode.symbologies.stf.lengthMax = maxVal;
                settings.decode.symbologies.stf.verifyCheckDigit = verifyCD;
                settings.decode.symbologies.stf.startStopCharacter = startStop;
            } else {
                // Multi-symbology configuration
                result = getMultiSettings(multiMode, BarcodeScannerSettings.Decode.MultiLineMode.Symbology
                    .MultiLineSymbologyType.STANDARD2OF5, char1st, char2nd, startStop, minVal, maxVal,
                                          verifyCD, settings);
            }
        }

        return result;
    }

    /**
     * CODABAR parameters Settings
     * @param multiMode GET multi-line settings
     * @param response BAR_CODE_GET responses for CODABAR
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getCodabar(short multiMode, String response, BarcodeScannerSettings settings) {
        boolean result = true;
        boolean enabled = false;
        short minVal = settings.decode.symbologies.codabar.lengthMin;
        short maxVal = settings.decode.symbologies.codabar.lengthMax;
        boolean verifyCD = settings.decode.symbologies.codabar.verifyCheckDigit;
        String startStop = settings.decode.symbologies.codabar.startStopCharacter;

        // Dictionary of characters supported in start/stop characters
        Map<String, String> startStopCharDic = new HashMap<String, String>() {{
            put("?", "?");
            put("A", "A");
            put("B", "B");
            put("C", "C");
            put("D", "D");
            put("a", "a");
            put("b", "b");
            put("c", "c");
            put("d", "d");
        }};

        if (true == response.equals("N") || true == response.equals("N:")) {
            // N and N: are the same, so even if there is no setting it will be enabled
            enabled = true;
        } else if (true == response.equals("N:C")) {

            // N:C and N:C: are the same, so even if there is no setting it will be enabled
            enabled = true;
            verifyCD = true;

        } else if (true == response.substring(0, 2).equals("N:")) {
            // Analysis of start/stop characters and check digit required
            enabled = true;
            // Trailing "C" is ambiguous here, because uppercase C is both the check-digit flag and
            // a valid start/stop letter in startStopCharDic. It counts as the check digit only
            // when no start/stop letter comes before it, or when two do.
            if (false == response.endsWith("C")) {
                // Start/stop characters exist, no check digit
                verifyCD = false;
                // Without a trailing C the last two characters are the start/stop pair when the
                // last one is a start/stop letter. "N:3-20ab" gives "ab", and "N:3-20" gives "".
                String chr = response.substring(response.length() -1);
                if (false == startStopCharDic.containsValue(chr)) {
                    startStop = ""; // Start/stop character not used
                } else {
                    startStop = response.substring(response.length() -2);
                }
            } else {
                // Worked cases. "N:3-20C": the "0" before C is not a start/stop letter, so the
                // check digit is on and there is no start/stop. "N:3-20aC": only one letter before
                // C, so the start/stop is "aC" and the check digit is off. "N:3-20abC": the
                // start/stop is "ab" and the check digit is on.
                String chr = response.substring(response.length() -2, response.length() -1);
                if (false == startStopCharDic.containsValue(chr)) {
                    // Start/stop characters do not exist and check digit exists
                    startStop = "";
                    verifyCD = true;
                } else {
                    // Start/stop characters and check digit exists
                    chr = response.substring(response.length() -3, response.length() -2);
                    if (false == startStopCharDic.containsValue(chr)) {
                        startStop = response.substring(response.length() -2);
                        verifyCD = false;
                    } else {
                        startStop = response.substring(response.length() -3, response.length() -1);
                        verifyCD = true;
                    }
                }
            }

            // The range is read from the front, so the start/stop and check-digit letters at the
            // end do not disturb it. A token with start/stop but no range, such as "N:ab", gives a
            // minimum of -1 and fails.
            minVal = getMinVal(response.substring(2), settings.decode.symbologies.codabar.lengthMin);
            maxVal = getMaxVal(response.substring(2), "-", settings.decode.symbologies.codabar.lengthMax);
            // Minimum value
            if ( minVal < 3 || minVal > 99 ) {
                result = false;
            }
            // Maximum value
            if ( maxVal < 3 || maxVal > 99 ) {
                result = false;
            }
            // The minimum value must not be greater than the maximum value
            if ( minVal > maxVal ) {
                result = false;
            }

        } else {
            result = false; // Invalid settings
        }

        if ( true == result ) {
            if ( 0 == multiMode ) {
                // Set a single symbology
                settings.decode.symbologies.codabar.enabled = enabled;
                settings.decode.symbologies.codabar.lengthMin = minVal;
                settings.decode.symbologies.codabar.lengthMax = maxVal;
                settings.decode.symbologies.codabar.verifyCheckDigit = verifyCD;
                settings.decode.symbologies.codabar.startStopCharacter = startStop;
            } else {
                // Multi-symbology configuration
                result = getMultiSettings( multiMode, BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODABAR, "", "", startStop, minVal, maxVal, verifyCD, settings );
            }
        }

        return result;
    }


    /**
     * CODE39 parameters Settings
     * @param multiMode GET multi-line settings
     * @param response BAR_CODE_GET responses for CODE39
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getCode39(short multiMode, String response, BarcodeScannerSettings settings) {
        boolean result = true;
        boolean enabled = false;
        short minVal = settings.decode.symbologies.code39.lengthMin;
        short maxVal = settings.decode.symbologies.code39.lengthMax;
        boolean verifyCD = settings.decode.symbologies.code39.verifyCheckDigit;
        String char1st = "";
        String char2nd = "";

        if ( true == response.equals("M") || true == response.equals("M:") ) {
            // M and M: are the same, so even if there is no setting it will be enabled
            enabled = true;
        } else if ( true == response.equals("M:C") ) {
            // M:C and M:C: are the same, so even if there is no setting it will be enabled
            enabled = true;
            verifyCD = true;
        } else if ( true == response.substring(0, 2).equals("M:") ) {
            enabled = true;
            if ( response.indexOf("C") >= 0 ) {
                verifyCD = true;
            }

            // Same rules as getITF: character-only multi-line tokens skip the range, and any "C"
            // turns the check digit on.
            if ( multiMode <= 0 || (true != response.substring(0, 3).equals("M:;") && true != response.substring(0, 4).equals("M:C;")) ) {
                minVal = getMinVal(response.substring(2), settings.decode.symbologies.code39.lengthMin);
                maxVal = getMaxVal(response.substring(2), "-", settings.decode.symbologies.code39.lengthMax);
                // Minimum value
                if ( minVal < 1 || minVal > 99 ) {
                    result = false;
                }
                // Maximum value
                if ( maxVal < 1 || maxVal > 99 ) {
                    result = false;
                }
                // The minimum value must not be greater than the maximum value
                if ( minVal > maxVal ) {
                    result = false;
                }
            }

            if ( multiMode > 0 ) {
                // Multi-symbology
                String multiSetting[] = response.split(";");
                if ( multiSetting.length > 1 ) {
                    switch (multiSetting[1].length()) {
                        case 0: // ";" where nothing follows
                            // Nothing processed
                            break;
                        case 1:
                            char1st = multiSetting[1].substring(0, 1);
                            break;
                        case 2:
                            char1st = multiSetting[1].substring(0, 1);
                            char2nd = multiSetting[1].substring(1);
                            break;
                        default:
                            result = false; // Invalid settings
                            break;
                    }
                }

            } else if ( 0 == multiMode && response.indexOf(";") >= 0 ) {
                // Single symbology
                result = false; // Invalid settings（“;”）
            }

        } else {
            result = false; // Invalid settings
        }

        if ( true == result ) {
            if ( 0 == multiMode ) {
                // Set a single symbology
                settings.decode.symbologies.code39.enabled = enabled;
                settings.decode.symbologies.code39.lengthMin = minVal;
                settings.decode.symbologies.code39.lengthMax = maxVal;
                settings.decode.symbologies.code39.verifyCheckDigit = verifyCD;
            } else {
                // Multi-symbology configuration
                result = getMultiSettings( multiMode, BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODE39, char1st, char2nd, "", minVal, maxVal, verifyCD, settings );
            }
        }

        return result;
    }


    /**
     * CODE93 parameters Settings
     * @param multiMode GET multi-line settings
     * @param response BAR_CODE_GET responses for CODE93
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getCode93(short multiMode, String response, BarcodeScannerSettings settings) {
        boolean result = true;
        boolean enabled = false;
        short minVal = settings.decode.symbologies.code93.lengthMin;
        short maxVal = settings.decode.symbologies.code93.lengthMax;
        // CODE93 and CODE128 have no check-digit option, so a multi-line slot always gets false.
        boolean verifyCD = false;
        String char1st = "";
        String char2nd = "";


        if ( true == response.equals("L") || true == response.equals("L:") ) {
            // L and L: are the same, so even if there is no setting it will be enabled
            enabled = true;
        } else if ( true == response.substring(0, 2).equals("L:") ) {
            enabled = true;
            // Minimum value
            minVal = getMinVal(response.substring(2), settings.decode.symbologies.code93.lengthMin);
            // Maximum value
            maxVal = getMaxVal(response.substring(2), "-", settings.decode.symbologies.code93.lengthMax);

            // Parameter processing
            // Minimum value
            if ( minVal < 1 || minVal > 99 ) {
                result = false;
            }
            // Maximum value
            if ( maxVal < 1 || maxVal > 99 ) {
                result = false;
            }
            // The minimum value must not be greater than the maximum value
            if ( minVal > maxVal ) {
                result = false;
            }

            if ( multiMode > 0 ) {
                // Multi-symbology 【;】
                String multiSetting[] = response.split(";");
                if ( multiSetting.length > 1 ) {
                    switch (multiSetting[1].length()) {
                        case 0: // ";" where nothing follows
                            // Nothing processed
                            break;
                        case 1:
                            char1st = multiSetting[1].substring(0, 1);
                            break;
                        case 2:
                            char1st = multiSetting[1].substring(0, 1);
                            char2nd = multiSetting[1].substring(1);
                            break;
                        default:
                            result = false; // Invalid settings
                            break;
                    }
                }

            } else if ( 0 == multiMode && response.indexOf(";") >= 0 ) {
                // Single symbology
                result = false; // Invalid settings（“;”）
            }

        } else {
            result = false; // Invalid settings
        }

        if ( true == result ) {
            if ( 0 == multiMode ) {
                // Set a single symbology
                settings.decode.symbologies.code93.enabled = enabled;
                settings.decode.symbologies.code93.lengthMin = minVal;
                settings.decode.symbologies.code93.lengthMax = maxVal;
            } else {
                // Multi-symbology configuration
                result = getMultiSettings(multiMode, BarcodeScannerSettings.Decode.MultiLineMode.Symbology
                    .MultiLineSymbologyType.CODE93, char1st, char2nd, "", minVal, maxVal, verifyCD, settings);
            }
        }

        return result;
    }


    /**
     * CODE128 parameters Settings
     * @param multiMode GET multi-line settings
     * @param response BAR_CODE_GET responses for CODE128
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getCode128(short multiMode, String response, BarcodeScannerSettings settings) {
        boolean result = true;
        boolean enabled = false;
        short minVal = settings.decode.symbologies.code128.lengthMin;
        short maxVal = settings.decode.symbologies.code128.lengthMax;
        boolean verifyCD = false;
        String char1st = "";
        String char2nd = "";


        if ( true == response.equals("K") || true == response.equals("K:") ) {
            // K and K: are the same, so even if there is no setting it will be enabled
            enabled = true;
        } else if ( true == response.substring(0, 2).equals("K:") ) {
            enabled = true;
            // Minimum value
            minVal = getMinVal(response.substring(2), settings.decode.symbologies.code128.lengthMin);
            // Maximum value
            maxVal = getMaxVal(response.substring(2), "-", settings.decode.symbologies.code128.lengthMax);

            // Parameter processing
            // Minimum value
            if ( minVal < 1 || minVal > 99 ) {
                result = false;
            }
            // Maximum value
            if ( maxVal < 1 || maxVal > 99 ) {
                result = false;
            }
            // The minimum value must not be greater than the maximum value
            if ( minVal > maxVal ) {
                result = false;
            }

            if ( multiMode > 0 ) {
                // Multi-symbology
                String multiSetting[] = response.split(";");
                if ( multiSetting.length > 1 ) {
                    switch (multiSetting[1].length()) {
                        case 0: // ";" where nothing follows
                            // Nothing processed
                            break;
                        case 1:
                            char1st = multiSetting[1].substring(0, 1);
                            break;
                        case 2:
                            char1st = multiSetting[1].substring(0, 1);
                            char2nd = multiSetting[1].substring(1);
                            break;
                        default:
                            result = false; // Invalid settings
                            break;
                    }
                }

            } else if ( 0 == multiMode && response.indexOf(";") >= 0 ) {
                // Single symbology
                result = false; // Invalid settings（“;”）
            }

        } else {
            result = false; // Invalid settings
        }

        if ( true == result ) {
            if ( 0 == multiMode ) {
                // Set a single symbology
                settings.decode.symbologies.code128.enabled = enabled;
                settings.decode.symbologies.code128.lengthMin = minVal;
                settings.decode.symbologies.code128.lengthMax = maxVal;
            } else {
                // Multi-symbology configuration
                result = getMultiSettings( multiMode, BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType.CODE128, char1st, char2nd, "", minVal, maxVal, verifyCD, settings );
            }
        }

        return result;
    }


    /**
     * GS1DataBar parameters Settings
     * @param response BAR_CODE_GET responses for GS1DataBar
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getGS1DataBar(String response, BarcodeScannerSettings settings) {
        boolean result = true;
        // Bare "R" or "R:" enables all three DataBar types. Stacked flags and the Expanded range
        // come from the current settings; Limited has no stacked option.
        boolean stacked = settings.decode.symbologies.gs1DataBar.stacked;
        boolean stackedE = settings.decode.symbologies.gs1DataBarExpanded.stacked;
        short minVal = settings.decode.symbologies.gs1DataBarExpanded.lengthMin;
        short maxVal = settings.decode.symbologies.gs1DataBarExpanded.lengthMax;

        switch (response) {
            case "R":
            case "R:":
                // R and R: are the same, so even if there is no setting it will be enabled
                // Enable one by one (all options are unspecified)
                getGS1DataBarSub("R:S", true, stacked, (short)0, (short)0, settings);
                getGS1DataBarSub("R:L", true, false, (short)0, (short)0, settings);
                getGS1DataBarSub("R:E", true, stackedE, minVal, maxVal, settings);
                break;
            case "R:SS":
                getGS1DataBarSub("R:S", true, true, (short)0, (short)0, settings);
                break;
            case "R:S":
                getGS1DataBarSub("R:S", true, false, (short)0, (short)0, settings);
                break;
            case "R:L":
                getGS1DataBarSub("R:L", true, false, (short)0, (short)0, settings);
                break;
            case "R:ES":
                getGS1DataBarSub("R:E", true, true, minVal, maxVal, settings);
                break;
            case "R:E":
                getGS1DataBarSub("R:E", true, false, minVal, maxVal, settings);
                break;
            default:
                // Expanded with a range has no ":" after the "E", e.g. "R:E1-99S" gives min 1, max
                // 99, stacked on. Any other unlisted form fails.
                if ( true == response.substring(0, 3).equals("R:E") ) {
                    // Minimum value
                    minVal = getMinVal(response.substring(3), settings.decode.symbologies.gs1DataBarExpanded.lengthMin);
                    // Maximum value
                    maxVal = getMaxVal(response.substring(3), "-", settings.decode.symbologies.gs1DataBarExpanded.lengthMax);

                    // Parameter processing
                    // Minimum value
                    if (minVal < 1 || minVal > 99) {
                        result = false;
                    }
                    // Maximum value
                    if (maxVal < 1 || maxVal > 99) {
                        result = false;
                    }
                    // The minimum value must not be greater than the maximum value
                    if (minVal > maxVal) {
                        result = false;
                    }

                    if (true == result) {
                        if (true == response.endsWith("S")) {
                            getGS1DataBarSub("R:E", true, true, minVal, maxVal, settings);
                        } else {
                            getGS1DataBarSub("R:E", true, false, minVal, maxVal, settings);
                        }
                    }
                } else {
                    result = false; // Invalid settings
                }
                break;
        }

        return result;
    }

    /**
     * GS1DataBar parameter settings (individual processing)
     * @param code Type of GS1DataBar
     * @param enabled Enable flag
     * @param stacked Flag indicating whether it is multi-segment
     * @param minVal Minimum digit
     * @param maxVal Maximum number of digits
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getGS1DataBarSub(String code, boolean enabled, boolean stacked, short minVal, short maxVal, BarcodeScannerSettings settings) {
        boolean result = true;

        switch (code) {
            case "R:S":
                settings.decode.symbologies.gs1DataBar.enabled = enabled;
                settings.decode.symbologies.gs1DataBar.stacked = stacked;
                break;
            case "R:L":
                settings.decode.symbologies.gs1DataBarLimited.enabled = enabled;
                break;
            case "R:E":
                settings.decode.symbologies.gs1DataBarExpanded.enabled = enabled;
                settings.decode.symbologies.gs1DataBarExpanded.stacked = stacked;
                settings.decode.symbologies.gs1DataBarExpanded.lengthMin = minVal;
                settings.decode.symbologies.gs1DataBarExpanded.lengthMax = maxVal;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * QR code parameters Settings
     * @param response BAR_CODE_GET responses for QR code
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getQRcode(String response, BarcodeScannerSettings settings) {
        // All QR flags are cleared first, so the Q token alone defines which QR variants are on.
        boolean result = true;

        // Turn off the parameter
        settings.decode.symbologies.qrCode.enabled = false;
        settings.decode.symbologies.qrCode.model1.enabled = false;
        settings.decode.symbologies.qrCode.model2.enabled = false;
        settings.decode.symbologies.microQr.enabled = false;
        settings.decode.symbologies.sqrc.enabled = false;


        // Split (connection) mode given at the end of the response
        String connectionMode = "";
        BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr splitModeQr = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.DISABLED;
        // The split mode is taken from any E, B or C after index 0 anywhere in the token, tested
        // in that order. "Q:M3-7E;L10-14" gives EDIT. With none of them present the mode is
        // DISABLED, matching setQRcode writing no letter.
        if (response.lastIndexOf("E") > 0) {
            splitModeQr = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.EDIT;
            connectionMode = "E";

        } else if (response.lastIndexOf("B") > 0) {
            splitModeQr = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.BATCH_EDIT;
            connectionMode = "B";

        } else if (response.lastIndexOf("C") > 0) {
            splitModeQr = BarcodeScannerSettings.Decode.Symbologies.QrCode.SplitModeQr.NON_EDIT;
            connectionMode = "C";


        }
        // When no version is specified
        switch (response) {
            // The bare forms enable model 1, model 2 and Micro QR but not SQRC.
            case "Q":
            case "Q:":
            case "Q:E":
            case "Q:B":
            case "Q:C":
                settings.decode.symbologies.qrCode.model1.enabled = true;
                settings.decode.symbologies.qrCode.model2.enabled = true;
                settings.decode.symbologies.microQr.enabled = true;
                break;
            case "Q:S":
            case "Q:SE":
            case "Q:SB":
            case "Q:SC":
                settings.decode.symbologies.microQr.enabled = true;
                break;
            case "Q:M":
            case "Q:ME":
            case "Q:MB":
            case "Q:MC":
                settings.decode.symbologies.qrCode.model1.enabled = true;
                break;
            case "Q:L":
            case "Q:LE":
            case "Q:LB":
            case "Q:LC":
                settings.decode.symbologies.qrCode.model2.enabled = true;
                break;
            // SQRC without a version keeps its current version range. "D" selects
            // ONLY_PUBLIC_DATA.
            case "Q:U":
                settings.decode.symbologies.sqrc.enabled = true;
                settings.editing.sqrc.incorrectKeyDecode = BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.NONE;
                break;
            case "Q:UD":
                settings.decode.symbologies.sqrc.enabled = true;
                settings.editing.sqrc.incorrectKeyDecode = BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.ONLY_PUBLIC_DATA;
                break;
            default:
                // Format such as [ Q:M3-7;L10-14;S2-4 ]: remove "Q:" and split the entries by ';'
                String resArray[] = response.substring(2).split(";");
                short minVal = 0;
                short maxVal = 0;
                short currentMin = 0;
                short currentMax = 0;
                short limitMin = 0;
                short limitMax = 0;
                String sep = "";

                // QRcode version
                for ( int i = 0; i < resArray.length; i++ ) {


                    // Limits per letter match those setQRcode sends: M 1-22, L 1-40, S 1-4, U
                    // 1-40. An unknown letter fails and ends the loop, because i is set to the
                    // array length.
                    switch ( resArray[i].charAt(0) ) {
                        case 'L':
                            // current version
                            currentMin = settings.decode.symbologies.qrCode.model2.versionMin;
                            currentMax = settings.decode.symbologies.qrCode.model2.versionMax;
                            // Limit
                            limitMin = 1;
                            limitMax = 40;
                            break;
                        case 'M':
                            // current version
                            currentMin = settings.decode.symbologies.qrCode.model1.versionMin;
                            currentMax = settings.decode.symbologies.qrCode.model1.versionMax;
                            // Limit
                            limitMin = 1;
                            limitMax = 22;
                            break;
                        case 'S':
                            // current version
                            currentMin = settings.decode.symbologies.microQr.versionMin;
                            currentMax = settings.decode.symbologies.microQr.versionMax;
                            // Limit
                            limitMin = 1;
                            limitMax = 4;
                            break;
                        case 'U':
                            // current version
                            currentMin = settings.decode.symbologies.sqrc.versionMin;
                            currentMax = settings.decode.symbologies.sqrc.versionMax;
                            // Limit
                            limitMin = 1;
                            limitMax = 40;
                            break;
                        default:
                            // Invalid case
                            result = false;
                            i = resArray.length;
                            continue;
                    }

                    if (0 == i) {
                        // The connection mode belongs to the first entry
                        sep = connectionMode;
                    } else {
                        sep = "";
                    }

                    try {
                        // Skip the non-digit prefix of the entry
                        int substringIndex = 1;
                        while (!Character.isDigit(resArray[i].charAt(substringIndex))) {
                          substringIndex++;
                        }
                        minVal = getMinVal(resArray[i].substring(substringIndex), currentMin);
                        maxVal = getMaxVal(resArray[i].substring(substringIndex), "-", currentMax);
                    }catch (StringIndexOutOfBoundsException e){
                         minVal = currentMin;
                         maxVal = currentMax;
                    }
                    // Minimum value
                    if ( minVal < limitMin || minVal > limitMax ) {
                        result = false;
                    }
                    // Maximum value
                    if ( maxVal < limitMin || maxVal > limitMax ) {
                        result = false;
                    }
                    // The minimum value must not be greater than the maximum value
                    if ( minVal > maxVal ) {
                        result = false;
                    }

                    if ( true == result ) {
                        switch ( resArray[i].charAt(0) ) {
                            case 'L':
                                // QR code model 2 version
                                settings.decode.symbologies.qrCode.model2.enabled = true;
                                settings.decode.symbologies.qrCode.model2.versionMin = minVal;
                                settings.decode.symbologies.qrCode.model2.versionMax = maxVal;
                                break;
                            case 'M':
                                // QR code model 1 version
                                settings.decode.symbologies.qrCode.model1.enabled = true;
                                settings.decode.symbologies.qrCode.model1.versionMin = minVal;
                                settings.decode.symbologies.qrCode.model1.versionMax = maxVal;
                                break;
                            case 'S':
                                // Micro QR version
                                settings.decode.symbologies.microQr.enabled = true;
                                settings.decode.symbologies.microQr.versionMin = minVal;
                                settings.decode.symbologies.microQr.versionMax = maxVal;
                                break;
                            case 'U':
                                // Reading security QR code
                                settings.decode.symbologies.sqrc.enabled = true;
                                settings.decode.symbologies.sqrc.versionMin = minVal;
                                settings.decode.symbologies.sqrc.versionMax = maxVal;
                                // A 'U' entry's second character sets incorrectKeyDecode. "UD3-10"
                                // gives ONLY_PUBLIC_DATA and "U3-10" gives NONE. A lone "U" leaves
                                // the value as it was.
                                if (resArray[i].length() > 1) {
                                    if (resArray[i].charAt(1) == 'D') {
                                        settings.editing.sqrc.incorrectKeyDecode = BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.ONLY_PUBLIC_DATA;
                                    } else {
                                        settings.editing.sqrc.incorrectKeyDecode = BarcodeScannerSettings.Editing.Sqrc.IncorrectKeyDecode.NONE;
                                    }
                                }
                                break;
                            default:
                                // Invalid case
                                result = false;
                                i = resArray.length;
                                break;
                        }
                    } else {
                        i = resArray.length;
                    }
                }
                break;
        }

        // qrCode.enabled follows only model 1, model 2 and Micro QR. An SQRC-only token leaves it
        // false, which is the same state setQRcode accepts for sending SQRC alone. The split mode
        // is stored only when the whole token parsed.
        if (true == result) {
            if ((settings.decode.symbologies.qrCode.model1.enabled || settings.decode.symbologies.qrCode.model2.enabled || settings.decode.symbologies.microQr.enabled)) {
                settings.decode.symbologies.qrCode.enabled = true;
            }
            settings.decode.symbologies.qrCode.splitMode = splitModeQr;
        }

        return result;

    }


    /**
     * IQR code parameters Settings
     * @param response BAR_CODE_GET responses for IQR code
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getIQRcode(String response, BarcodeScannerSettings settings) {
        boolean result = true;

        // Turn off the parameter
        settings.decode.symbologies.iqrCode.enabled = false;
        settings.decode.symbologies.iqrCode.square.enabled = false;
        settings.decode.symbologies.iqrCode.rectangle.enabled = false;


        // Split (connection) mode given at the end of the response
        String connectionMode = "";
        BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr splitModeIqr = BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr.DISABLED;
        // IQR has only E and C, tested in that order; neither gives DISABLED.
        if (response.lastIndexOf("E") > 0) {
            splitModeIqr = BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr.EDIT;
            connectionMode = "E";
        } else if (response.lastIndexOf("C") > 0) {
            splitModeIqr = BarcodeScannerSettings.Decode.Symbologies.IqrCode.SplitModeIqr.NON_EDIT;
            connectionMode = "C";
        }


        // When no version is specified
        switch (response) {
            case "G":
            case "G:":
            case "G:E":
            case "G:C":
                settings.decode.symbologies.iqrCode.square.enabled = true;
                settings.decode.symbologies.iqrCode.rectangle.enabled = true;
                break;
            case "G:S":
            case "G:SE":
            case "G:SC":
                settings.decode.symbologies.iqrCode.square.enabled = true;
                break;
            case "G:R":
            case "G:RE":
            case "G:RC":
                settings.decode.symbologies.iqrCode.rectangle.enabled = true;
                break;
            default:
                // Format such as [G:S10;R11-13]: remove "G:" and split the entries by ';'
                String resArray[] = response.substring(2).split(";");
                short minVal = 0;
                short maxVal = 0;
                short currentMin = 0;
                short currentMax = 0;
                short limitMin = 0;
                short limitMax = 0;
                String sep = "";


                for ( int i = 0; i < resArray.length; i++ ) {

                    // Limits match setIQRcode: R 1-15, S 1-61.
                    switch ( resArray[i].charAt(0) ) {
                        case 'R':
                            // current value
                            currentMin = settings.decode.symbologies.iqrCode.rectangle.versionMin;
                            currentMax = settings.decode.symbologies.iqrCode.rectangle.versionMax;
                            // Limit
                            limitMin = 1;
                            limitMax = 15;
                            break;
                        case 'S':
                            // current value
                            currentMin = settings.decode.symbologies.iqrCode.square.versionMin;
                            currentMax = settings.decode.symbologies.iqrCode.square.versionMax;
                            // Limit
                            limitMin = 1;
                            limitMax = 61;
                            break;
                        default:
                            // Invalid case
                            result = false;
                            i = resArray.length;
                            continue;
                    }

                    if ( 0 == i ) {
                        // The connection mode belongs to the first entry
                        sep = connectionMode;
                    } else {
                        sep = "";
                    }

                    // The range is read right after the shape letter with no prefix skipping.
                    // "S10-20E" gives 10 and 20, with "E" ignored. "S" alone gives an empty
                    // target, so the current values stay.
                    minVal = getMinVal(resArray[i].substring(1), currentMin);
                    maxVal = getMaxVal(resArray[i].substring(1), "-", currentMax);

                    // Minimum value
                    if ( minVal < limitMin || minVal > limitMax ) {
                        result = false;
                    }
                    // Maximum value
                    if ( maxVal < limitMin || maxVal > limitMax ) {
                        result = false;
                    }
                    // The minimum value must not be greater than the maximum value
                    if ( minVal > maxVal ) {
                        result = false;
                    }

                    if ( true == result ) {
                        switch ( resArray[i].charAt(0) ) {
                            case 'R':
                                // Reading rectangular version
                                settings.decode.symbologies.iqrCode.rectangle.enabled = true;
                                settings.decode.symbologies.iqrCode.rectangle.versionMin = minVal;
                                settings.decode.symbologies.iqrCode.rectangle.versionMax = maxVal;
                                break;
                            case 'S':
                                // Reading square version
                                settings.decode.symbologies.iqrCode.square.enabled = true;
                                settings.decode.symbologies.iqrCode.square.versionMin = minVal;
                                settings.decode.symbologies.iqrCode.square.versionMax = maxVal;
                                break;
                            default:
                                // Invalid case
                                result = false;
                                i = resArray.length;
                                break;
                        }
                    } else {
                        i = resArray.length;
                    }
                }
                break;
        }

        // iqrCode.enabled is set on any successful parse, even if neither shape ended up enabled.
        if ( true == result ) {
            settings.decode.symbologies.iqrCode.enabled = true;
            settings.decode.symbologies.iqrCode.splitMode = splitModeIqr;
        }

        return result;

    }


    /**
     * DataMatrix parameters Settings
     * @param response BAR_CODE_GET responses for DataMatrix
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getDataMatrix(String response, BarcodeScannerSettings settings) {
        boolean result = true;


        // Turn off the parameter
        settings.decode.symbologies.dataMatrix.enabled = false;
        settings.decode.symbologies.dataMatrix.square.enabled = false;
        settings.decode.symbologies.dataMatrix.rectangle.enabled = false;


        // When no version is specified
        switch (response) {
            case "Z":
            case "Z:":
                settings.decode.symbologies.dataMatrix.square.enabled = true;
                settings.decode.symbologies.dataMatrix.rectangle.enabled = true;
                break;
            case "Z:S":
                settings.decode.symbologies.dataMatrix.square.enabled = true;
                break;
            case "Z:R":
                settings.decode.symbologies.dataMatrix.rectangle.enabled = true;
                break;
            default:
                // Format such as [Z:R1-6]: remove "Z:" and split the entries by ';'
                String resArray[] = response.substring(2).split(";");
                short minVal = 0;
                short maxVal = 0;
                short currentMin = 0;
                short currentMax = 0;
                short limitMin = 0;
                short limitMax = 0;

                // Disassembly
                for (int i = 0; i < resArray.length; i++) {

                    // Limits match setDataMatrix: R 1-6, S 1-24.
                    switch (resArray[i].charAt(0)) {
                        case 'R':
                            // current version
                            currentMin = settings.decode.symbologies.dataMatrix.rectangle.codeNumberMin;
                            currentMax = settings.decode.symbologies.dataMatrix.rectangle.codeNumberMax;
                            // Limit
                            limitMin = 1;
                            limitMax = 6;
                            break;
                        case 'S':
                            // current version
                            currentMin = settings.decode.symbologies.dataMatrix.square.codeNumberMin;
                            currentMax = settings.decode.symbologies.dataMatrix.square.codeNumberMax;
                            // Limit
                            limitMin = 1;
                            limitMax = 24;
                            break;
                        default:
                            // Invalid case
                            result = false;
                            i = resArray.length;
                            continue;
                    }

                    minVal = getMinVal(resArray[i].substring(1), currentMin);
                    maxVal = getMaxVal(resArray[i].substring(1), "-", currentMax);

                    // Minimum value
                    if ( minVal < limitMin || minVal > limitMax ) {
                        result = false;
                    }
                    // Maximum value
                    if ( maxVal < limitMin || maxVal > limitMax ) {
                        result = false;
                    }
                    // The minimum value must not be greater than the maximum value
                    if ( minVal > maxVal ) {
                        result = false;
                    }

                    if ( true == result ) {
                        switch ( resArray[i].charAt(0) ) {
                            case 'R':
                                // Reading rectangular version
                                settings.decode.symbologies.dataMatrix.rectangle.enabled = true;
                                settings.decode.symbologies.dataMatrix.rectangle.codeNumberMin = minVal;
                                settings.decode.symbologies.dataMatrix.rectangle.codeNumberMax = maxVal;
                                break;
                            case 'S':
                                // Reading square version
                                settings.decode.symbologies.dataMatrix.square.enabled = true;
                                settings.decode.symbologies.dataMatrix.square.codeNumberMin = minVal;
                                settings.decode.symbologies.dataMatrix.square.codeNumberMax = maxVal;
                                break;
                            default:
                                // Invalid case
                                result = false;
                                i = resArray.length;
                                break;
                        }
                    } else {
                        i = resArray.length;
                    }
                }
                break;
        }

        if ( true == result ) {
            // dataMatrix.enabled is set on any successful parse.
            settings.decode.symbologies.dataMatrix.enabled = true;
        }

        return result;

    }


    /**
     * PDF417code parameters Settings
     * @param response BAR_CODE_GET responses for PDF417code
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getPDF417code(String response, BarcodeScannerSettings settings) {
        boolean result = true;

        // Only these four forms are accepted; any other Y token fails the whole BAR_CODE parse.
        switch (response) {
            case "Y":
            case "Y:":
                settings.decode.symbologies.pdf417.enabled = true;
                settings.decode.symbologies.microPdf417.enabled = true;
                break;
            case "Y:M":
                settings.decode.symbologies.pdf417.enabled = true;
                settings.decode.symbologies.microPdf417.enabled = false;
                break;
            case "Y:S":
                settings.decode.symbologies.pdf417.enabled = false;
                settings.decode.symbologies.microPdf417.enabled = true;
                break;
            default:
                result = false; // Invalid settings
                break;
        }

        return result;

    }


    /**
     * MaxiCode parameters Settings
     * @param response BAR_CODE_GET responses for MaxiCode
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getMaxiCode(String response, BarcodeScannerSettings settings) {
        boolean result = true;

        // The token content is not inspected; any token starting with 'X' enables MaxiCode.
        settings.decode.symbologies.maxiCode.enabled = true;

        return result;

    }


    /**
     * GS1Composite parameters Settings
     * @param response BAR_CODE_GET responses for GS1Composite
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getGs1Composite(String response, BarcodeScannerSettings settings) {
        boolean result = true;

        // The token content is not inspected; any token starting with 'V' enables GS1 Composite.
        settings.decode.symbologies.gs1Composite.enabled = true;

        return result;

    }


    /**
     * Obtaining minimum value
     * @param target character strings to be extracted
     * @param currentVal Current minimum value
     * @return Minimum value
     */
    private short getMinVal(String target, short currentVal) {
        // getMinVal reads at most the first two characters of target as the decimal digits of the
        // minimum. "3-7" gives 3 (the "-" in second place is ignored), "12-40" gives 12, "9" gives
        // 9 and "9C" gives 9. A third digit is never read, so "123-" gives 12. An empty target
        // returns currentVal unchanged. A non-digit first character, as in "-99" or "A-9", returns
        // -1, which every caller's range check rejects.
        short val = currentVal;
        String num = "";

        // 例）1-9,02-09,009-99,009,-99

        // It is not processed if there is no set value
        if ( false == target.equals("") ) {

            // Upper-digit input
            // When it is set to 2 upper-digit: 99/09/09-99/099-99
            if ( target.length() - 1 >= 1 ) {
                // Set minimum value is 2 upper-digit
                num = target.substring(0, 1);
            } else {
                // set only minimum value (upper-digit) 例）9
                num = target;
            }

            try {
                val = Short.parseShort(num);
            } catch (NumberFormatException e) {
                // Set non-numeric value (set minimum value is invalid) 例）A-9
                val = -1;
            }
            // Process low-order digit
            if ( val >= 0 ) {

                // When the minimum value is set to 2 upper-digit: 99/09/09-99/099-99/99-99
                if ( target.length() - 1 >= 1 ) {
                    if ( target.length() -1 > 1 ) {
                        num = target.substring(1, 2);
                    } else {
                        // set only minimum value (upper-digit) 例）9
                        num = target.substring(1);
                    }

                    try {
                        short lowDigit = Short.parseShort(num);
                        // Two digits combine as tens and units: "1" then "2" gives 1 * 10 + 2 =
                        // 12. If the second character is not a digit, only the first is kept.
                        val = (short) (val * 10 + lowDigit);
                    } catch (NumberFormatException e) {
                        // Non-numeric low-order digit is ignored
                    }
                }
            }
        }

        return val;
    }


    /**
     * Obtaining maximum value
     * @param target character strings to be extracted
     * @param separator delimiters
     * @param currentVal Current maximum value
     * @return Maximum value
     */
    private short getMaxVal(String target, String separator, short currentVal) {
        // getMaxVal reads up to two digits right after the first separator. "4-20C" gives 20 and
        // "3-7E" gives 7 (the trailing letter is ignored). With no separator it returns
        // currentVal, so "I:8" keeps the maximum already in settings. A separator in first
        // position, or one with nothing after it as in "20-", returns -1.
        short val = currentVal;


        // It is not processed if there is no set value
        if ( false == target.equals("") ) {

            // Receiving "-"/"+" position
            int separatorIndex = target.indexOf(separator);
            if ( separatorIndex > 0 ) {

                // Variable listing
                String num = ""; // 数字取り出し一時格納用

                if (target.length() - 1 > separatorIndex) {
                    // Get upper digits/upper 1 digit
                    if (target.length() - 1 >= separatorIndex + 2) {
                        // Index arithmetic for "4-20C": the separator is at 1 and the length is 5,
                        // so the tens digit is at 2 ("2") and the units digit at 3 ("0"), giving
                        // 20.
                        num = target.substring(separatorIndex + 1, separatorIndex + 2);
                    } else {
                        // set only maximum value (upper-digit) 例）99-2
                        num = target.substring(separatorIndex + 1);
                    }

                    try {
                        val = Short.parseShort(num);
                    } catch (NumberFormatException e) {
                        // Set non-numeric value (set maximum value is invalid) 例）20-+
                        val = -1;
                    }
                    // Process lower digit
                    if (val >= 0) {
                        if (target.length() - 1 >= separatorIndex + 2) {

                            if (target.length() - 1 > separatorIndex + 2) {
                                num = target.substring(separatorIndex + 2, separatorIndex + 3);
                            } else {
                                // set only maximum value (upper-digit) 例）99-9
                                num = target.substring(separatorIndex + 2);
                            }

                            try {
                                short lowDigit = Short.parseShort(num);
                                val = (short) (val * 10 + lowDigit);
                            } catch (NumberFormatException e) {
                                // Non-numeric lower digit is ignored
                            }
                        }
                    }
                } else {
                    // Set non-numeric value (set maximum value is invalid) 例）20--
                    val = -1;
                }
            } else if (0 == separatorIndex) {
                // Separator at the beginning (set minimum value is missing)
                val = -1;
            }

        }

        return val;
    }


    /**
     * Multi-line settings
     * @param multiMode Multi-line mode transition
     * @param symbologyType Settings that correspond to the type of symbology
     * @param firstCharacter Set the first digit
     * @param secondCharacter Set the second digit
     * @param startStopCharacter Settings have start/stop characters
     * @param lengthMin　Minimum value
     * @param lengthMax　Maximum value
     * @param verifyCheckDigit Check the check digit required
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean getMultiSettings( short multiMode, BarcodeScannerSettings.Decode.MultiLineMode.Symbology.MultiLineSymbologyType symbologyType, String firstCharacter, String secondCharacter, String startStopCharacter, short lengthMin, short lengthMax, boolean verifyCheckDigit, BarcodeScannerSettings settings ) {
        // multiMode 1, 2 and 3 select the first, second and third slot; any other value fails the
        // parse.
        boolean result = true;

        // Parameter Settings
        switch ( multiMode ) {
            case 1: // Multi-line mode (1st symbology)
                settings.decode.multiLineMode.symbology1st.symbologyType = symbologyType;
                settings.decode.multiLineMode.symbology1st.firstCharacter = firstCharacter;
                settings.decode.multiLineMode.symbology1st.secondCharacter = secondCharacter;
                settings.decode.multiLineMode.symbology1st.startStopCharacter = startStopCharacter;
                settings.decode.multiLineMode.symbology1st.lengthMin = lengthMin;
                settings.decode.multiLineMode.symbology1st.lengthMax = lengthMax;
                settings.decode.multiLineMode.symbology1st.verifyCheckDigit = verifyCheckDigit;
                break;
            case 2: // Multi-line mode (2nd symbology)
                settings.decode.multiLineMode.symbology2nd.symbologyType = symbologyType;
                settings.decode.multiLineMode.symbology2nd.firstCharacter = firstCharacter;
                settings.decode.multiLineMode.symbology2nd.secondCharacter = secondCharacter;
                settings.decode.multiLineMode.symbology2nd.startStopCharacter = startStopCharacter;
                settings.decode.multiLineMode.symbology2nd.lengthMin = lengthMin;
                settings.decode.multiLineMode.symbology2nd.lengthMax = lengthMax;
                settings.decode.multiLineMode.symbology2nd.verifyCheckDigit = verifyCheckDigit;
                break;
            case 3: // Multi-line mode (3rd symbology)
                settings.decode.multiLineMode.symbology3rd.symbologyType = symbologyType;
                settings.decode.multiLineMode.symbology3rd.firstCharacter = firstCharacter;
                settings.decode.multiLineMode.symbology3rd.secondCharacter = secondCharacter;
                settings.decode.multiLineMode.symbology3rd.startStopCharacter = startStopCharacter;
                settings.decode.multiLineMode.symbology3rd.lengthMin = lengthMin;
                settings.decode.multiLineMode.symbology3rd.lengthMax = lengthMax;
                settings.decode.multiLineMode.symbology3rd.verifyCheckDigit = verifyCheckDigit;
                break;
            default:
                result = false; // Invalid settings
                break;
        }


        return result;
    }

    /**
     * Get the barcode result options using the BAR_OPTION_GET command
     * @param settings barcode scanner settings
     * @throws BarcodeException Error when sending the BAR_OPTION_GET command
     */

    private void getSettingsOption(BarcodeScannerSettings settings) throws BarcodeException {
        // Sending the BAR_OPTION_GET command
        final String OPTION_COMMAND_GET = "BAR_OPTION_GET";                        // Command


        // Send the BAR_OPTION_GET command
        boolean result = sdkCommon.sendCommand(OPTION_COMMAND_GET);
        if (!result) {
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }


        // Acquire a response to the BAR_OPTION_GET command
        ResponceDto responceDto = sdkCommon.getResponse(OPTION_COMMAND_GET);
        ResponseDtoErrorInfo info = new ResponseDtoErrorInfo(responceDto);
        ErrorCode errorCode = info.getErrorCode();

        // Result check
        if (errorCode != ErrorCode.NONE) {
            throw new BarcodeException(errorCode);
        }

        // Process response
        result = splitResponseBarcodeOption(responceDto.responce, settings);

        // Result
        if (false == result) {
            throw new BarcodeException(ErrorCode.INVALID_RESPONSE);
        }
    }


    /**
     * Get each option from the BAR_OPTION_GET command response
     * @param response Response value of the BAR_OPTION_GET command
     * @param settings barcode scanner settings
     * @return Normal completion:true、Error:false
     */
    private boolean splitResponseBarcodeOption(String response, BarcodeScannerSettings settings) {
        boolean result = true;
        byte optionData = 0;

        byte bit1 = 0x01;
        byte bit2 = 0x02;
        byte bit4 = 0x04;
        byte bit8 = 0x08;


        String resArray[] = response.split(",");
        for (int i = 0; i < resArray.length; i++) {


            // Hexadecimal data other than the header
            if (i > 1) {
                // Fields 0 and 1 are skipped. Every later field, including extra ones, is parsed
                // as hex into a signed byte, so values above 7F or non-hex text raise
                // NumberFormatException. Only bits 0x01 to 0x08 are read.
                optionData = Byte.parseByte(resArray[i], 16); // hexadecimal support
            }


            switch (i) {
                case 2: // EAN/UPC
                    if ((optionData & bit1) > 0) {
                        settings.editing.ean13.reportCheckDigit = true;
                    } else {
                        settings.editing.ean13.reportCheckDigit = false;
                    }
                    break;
                case 3: // UPC-A
                    if ((optionData & bit1) > 0) {
                        settings.editing.upcA.reportCheckDigit = true;
                    } else {
                        settings.editing.upcA.reportCheckDigit = false;
                    }
                    if ((optionData & bit2) > 0) {
                        settings.editing.upcA.addLeadingZero = true;
                    } else {
                        settings.editing.upcA.addLeadingZero = false;
                    }
                    break;
                case 4: // EAN-8
                    if ((optionData & bit1) > 0) {
                        settings.editing.ean8.reportCheckDigit = true;
                    } else {
                        settings.editing.ean8.reportCheckDigit = false;
                    }
                    if ((optionData & bit2) > 0) {
                        settings.editing.ean8.convertToEan13 = true;
                    } else {
                        settings.editing.ean8.convertToEan13 = false;
                    }
                    break;
                case 5: // UPC-E
                    if ((optionData & bit1) > 0) {
                        settings.editing.upcE.reportCheckDigit = true;
                    } else {
                        settings.editing.upcE.reportCheckDigit = false;
                    }
                    if ((optionData & bit2) > 0) {
                        settings.editing.upcE.addLeadingZero = true;
                    } else {
                        settings.editing.upcE.addLeadingZero = false;
                    }
                    if ((optionData & bit4) > 0) {
                        settings.editing.upcE.convertToUpcA = true;
                    } else {
                        settings.editing.upcE.convertToUpcA = false;
                    }
                    if ((optionData & bit8) > 0) {
                        settings.editing.upcE.reportNumberSystemCharacterOfConvertedUpcA = true;
                    } else {
                        settings.editing.upcE.reportNumberSystemCharacterOfConvertedUpcA = false;
                    }
                    break;
                case 6: // CODE39
                    if ((optionData & bit1) > 0) {
                        settings.editing.code39.reportCheckDigit = true;
                    } else {
                        settings.editing.code39.reportCheckDigit = false;
                    }
                    if ((optionData & bit2) > 0) {
                        settings.editing.code39.reportStartStopCharacter = true;
                    } else {
                        settings.editing.code39.reportStartStopCharacter = false;
                    }
                    break;
                case 7: // CODABAR
                    if ((optionData & bit1) > 0) {
                        settings.editing.codabar.reportCheckDigit = true;
                    } else {
                        settings.editing.codabar.reportCheckDigit = false;
                    }
                    if ((optionData & bit2) > 0) {
                        settings.editing.codabar.reportStartStopCharacter = true;
                    } else {
                        settings.editing.codabar.reportStartStopCharacter = false;
                    }
                    if ((optionData & bit4) > 0) {
                        settings.editing.codabar.convertToUpperCase = true;
                    } else {
                        settings.editing.codabar.convertToUpperCase = false;
                    }
                    break;
                case 8: // INTERLEAVED2OF5
                    if ((optionData & bit1) > 0) {
                        settings.editing.itf.reportCheckDigit = true;
                    } else {
                        settings.editing.itf.reportCheckDigit = false;
                    }
                    break;
                case 9: // STANDARD2OF5
                    if ((optionData & bit1) > 0) {
                        settings.editing.stf.reportCheckDigit = true;
                    } else {
                        settings.editing.stf.reportCheckDigit = false;
                    }
                    break;
                case 10: // SQRC
                    // A clear bit maps to PUBLIC_AND_PRIVATE_DATA, the counterpart of what
                    // setSettingsOption writes.
                    if ((optionData & bit1) > 0) {
                        settings.editing.sqrc.correctKeyDecode = BarcodeScannerSettings.Editing.Sqrc.CorrectKeyDecode.ONLY_PRIVATE_DATA;
                    } else {
                        settings.editing.sqrc.correctKeyDecode = BarcodeScannerSettings.Editing.Sqrc.CorrectKeyDecode.PUBLIC_AND_PRIVATE_DATA;
                    }
                    break;
            }

        }

        return result;
    }

    /**
     * private function Send the CMB command
     * @throws BarcodeException Error when sending the CMB command
     */
    private void setBarCodeScanMode() throws BarcodeException {
        // Sending the CMB command
        final String CMB_COMMAND = "CMB";                           // Command

        // Send the CMB command
        boolean result = sdkCommon.sendCommand(CMB_COMMAND);
        // CMB has no arguments; its reply is checked like any other command before the caller
        // continues.
        if (!result) {
            throw new BarcodeException(ErrorCode.INVALID_STATUS);
        }

        // Acquire a response to the CMB command
        ResponceDto responceDto = sdkCommon.getResponse(CMB_COMMAND);
        ResponseDtoErrorInfo info = new ResponseDtoErrorInfo(responceDto);
        ErrorCode errorCode = info.getErrorCode();


        // Result check
        if (errorCode != ErrorCode.NONE) {
            throw new BarcodeException(errorCode);
        }
    }
}
