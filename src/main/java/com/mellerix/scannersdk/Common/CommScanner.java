/*
 * Drives one scanner session over a text command protocol. Most operations send a command through
 * the shared SDKCommon, fetch the reply by the command's name, turn its error into a CommException
 * from a short whitelist, and parse the reply text. claim must succeed before the session methods
 * are useful. It opens the link, creates RFID and barcode scanner objects bound to the same
 * SDKCommon, and caches model, type and region parsed from a GET_INFO reply; close clears them
 * again. Settings travel as ",key#value" pairs with two-character codes, built by makeParams and
 * makeBtSettings and parsed back over the same key sets. Firmware upgrade coordinates with
 * SDKCommon through its updateState field, which it polls in timed loops.
 */
package com.mellerix.scannersdk.Common;

import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Const.CommConst.CommBattery;
import com.mellerix.scannersdk.Const.CommConst.CommBuzzerType;
import com.mellerix.scannersdk.Const.CommConst.CommInitType;
import com.mellerix.scannersdk.Const.CommConst.CommLEDColor;
import com.mellerix.scannersdk.Const.CommConst.CommLEDType;
import com.mellerix.scannersdk.Const.CommConst.CommScannerType;
import com.mellerix.scannersdk.Const.CommConst.ScannerKeyName;
import com.mellerix.scannersdk.Const.CommConst.ScannerKeyStatus;
import com.mellerix.scannersdk.Dto.CommScannerBtSettings;
import com.mellerix.scannersdk.Dto.CommScannerParams;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseDtoErrorInfo;
import com.mellerix.scannersdk.Listener.ScannerKeyStatusListener;
import com.mellerix.scannersdk.Listener.ScannerStatusListener;
import com.mellerix.scannersdk.RFID.RFIDException;
import com.mellerix.scannersdk.RFID.RFIDScanner;
import com.mellerix.scannersdk.Util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Class CommScanner provides control functions.
 * <P>
 * Provide the ability to perform communication with the Scanner and Get information, etc.
 * <P>
 */
public class CommScanner {

    /** object for use within the class. */
    public SDKCommon sdkCommon = null;
    /** object for use within the class. */
    private RFIDScanner rfidScanner = null;
    /** object for use within the class. */
    private BarcodeScanner barcodeScanner = null;
    /** object for use within the class. {@link #getModel()} */
    private String scannerModel = null;
    /** object for use within the class. {@link #getType()} */
    private CommScannerType scannerType = null;
    /** object for use within the class. {@link #getRegion()} */
    private String scannerRegion = null;

    /**
     * Constructor.
     */
    public CommScanner(){
        // Each CommScanner gets its own SDKCommon and gives it a back reference at once, so every
        // later call on this object, and the listener lists, go through this one instance. Nothing
        // here opens the link; that waits for claim.
        sdkCommon = new SDKCommon();
        sdkCommon.setCommScanner(this);
    }

    /**
     * Send data to Scanner.
     *
     * @param command Data to send. When this function, you cannot get error response of your write command.
     */
    public void write(String command){
        // Fire-and-forget: the boolean from sendCommand is dropped and no getResponse follows. A
        // send failure is silent, and any reply to this command is not read here.
        sdkCommon.sendCommand(command);
    }

    /**
     * Get Scanner's serial number.
     *
     * @return Serial number, null when failed to get information
     */
    public String getSerialNum() {
        // The send result is ignored, so a failed send shows up only through the error code of the
        // reply fetched by "ID". Any error gives a logged null rather than an exception.
        String arg = "ID";
        sdkCommon.sendCommand(arg);
        ResponceDto dto = sdkCommon.getResponse("ID");
        ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
        if(errorCode != ErrorCode.NONE) {
            LogUtil.e("CommScanner", "getSerialNum: Failed to get serial number. Error message: "+errorCode.getErrorMessage());
            return null;
        } else {
            // The text is taken from the first "ID." to the end. When that tail is exactly 10
            // characters, substring(4) keeps its last 6, dropping "ID." and the character after
            // it. A tail of any other length is returned whole, with the "ID." prefix still in it.
            String num = dto.responce.substring(dto.responce.indexOf("ID."));
            if (!num.equals("") && 10 == num.length()) {
                num = num.substring(4);
            }
            return num;
        }
    }

    /**
     * Get approximate remaining battery capacity.
     * This method requests to Scanner.
     *
     * @return remaining battery capacity
     * @exception CommException ErrorCode = (INVALID_STATUS or INVALID_COMMAND or NOT_SUPPORT_COMMAND)
     */
    public CommBattery getRemainingBattery() throws CommException {
        String arg = "VBAT";
        // A false send result means SDKCommon would not send in its current state. It is reported
        // as INVALID_STATUS without waiting for any reply.
        boolean sendResult = sdkCommon.sendCommand(arg);
        if (!sendResult){
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        ResponceDto dto = sdkCommon.getResponse("VBAT");
        // The reply is searched for three fixed substrings in this order, and the first match
        // decides the level. A reply containing "00000000,1" is therefore UNDER10 even if a later
        // pattern would also match.
        if (dto.responce.indexOf("00000000,1") > -1) {
            return CommBattery.UNDER10;
        } else if(dto.responce.indexOf("00000000,2") > -1) {
            return CommBattery.UNDER40;
        } else if(dto.responce.indexOf("00000000,3") > -1) {
            return CommBattery.OVER40;
        } else {
            // No level matched. Only INVALID_COMMAND, INVALID_STATUS and NOT_SUPPORT_COMMAND pass
            // through unchanged. Every other code becomes UNKNOWN, including NONE, so a reply
            // without an error but with an unexpected level still throws.
            ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
            if(errorCode != ErrorCode.INVALID_COMMAND && errorCode != ErrorCode.INVALID_STATUS && errorCode != ErrorCode.NOT_SUPPORT_COMMAND) {
                errorCode = ErrorCode.UNKNOWN;
            }
            throw new CommException(errorCode);
        }
    }

    /**
     * Set communication parameter of Scanner.
     *
     * @param params Communication parameter of the Scanner
     * @exception CommException ErrorCode = (INVALID_STATUS or INVALID_COMMAND or NOT_SUPPORT_COMMAND)
     */
    public void setParams(CommScannerParams params) throws CommException {
        // A null params is rejected with NullPointerException before anything is sent, because
        // makeParams dereferences it and its nested objects.
        if(null == params){
            throw new NullPointerException();
        }

        String arg = "CPS";
        // The command is "CPS" followed by the pairs from makeParams, for example
        // "CPS,01#00,03#01,10#01,...", with key 02 present only when auto power off is on.
        arg += makeParams(params);

        boolean sendResult =sdkCommon.sendCommand(arg);
        if (!sendResult){
            throw new CommException(ErrorCode.INVALID_STATUS);
        }

        ResponceDto dto = sdkCommon.getResponse("CPS");
        // Same whitelist as getRemainingBattery: a code outside the three listed ones, for
        // instance COMMUNICATION_TIMEOUT, reaches the caller as UNKNOWN.
        ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
        if (errorCode != ErrorCode.NONE) {
            if(errorCode != ErrorCode.INVALID_COMMAND && errorCode != ErrorCode.INVALID_STATUS && errorCode != ErrorCode.NOT_SUPPORT_COMMAND) {
                errorCode = ErrorCode.UNKNOWN;
            }
            throw new CommException(errorCode);
        }
    }

    /**
     * Make setup of one or more parameters into a command string.
     *
     * @param params Setteing parameter of the Scanner
     * @return Command string
     */
    private String makeParams(CommScannerParams params) {
        // result turns false on any enum value that has no case. The string is still built to the
        // end, then discarded.
        boolean result = true;
        String sendParams ="";

        // Each pair is ",key#value" with two-character values. The keys written here are the
        // twelve keys getParams requests, so a read-back fills the same fields that were set.
        sendParams += ",01#";
        if(false == params.autopoweroff.settings){
            sendParams += "00";
        } else {
            // Key 02 is written only when auto power off is enabled. The duration becomes at least
            // four upper-case hex digits: 300 gives "012C" and 15 gives "000F". %04X sets only a
            // minimum width, so a value above 0xFFFF gives more digits.
            sendParams += "01";
            sendParams += ",02#";
            sendParams += String.format("%04X",params.autopoweroff.duration);
        }
        sendParams += ",03#";
        if(false == params.powerSave){
            sendParams += "00";
        } else {
            sendParams += "01";
        }
        sendParams += ",10#";
        if(false == params.notification.led){
            sendParams += "00";
        } else {
            sendParams += "01";
        }
        sendParams += ",11#";
        // A switch on a null enum throws NullPointerException. So buzzer, buzzerVolume,
        // buzzerTone, buzzerDuration and reConnect must be set, as must the autopoweroff,
        // notification and btbutton objects that are read along the way.
        switch(params.notification.sound.buzzer){
            case ENABLE:
                sendParams += "01";
                break;
            case DISABLE:
                sendParams += "00";
                break;
            default:
                result = false;
                break;
        }
        sendParams += ",12#";
        switch(params.buzzerVolume){
            case LOW:
                sendParams += "01";
                break;
            case MIDDLE:
                sendParams += "02";
                break;
            case LOUD:
                sendParams += "03";
                break;
            default:
                result = false;
                break;
        }
        sendParams += ",13#";
        switch(params.buzzerTone){
            case LOW:
                sendParams += "01";
                break;
            case MEDIUM:
                sendParams += "02";
                break;
            case HIGH:
                sendParams += "03";
                break;
            default:
                result = false;
                break;
        }
        sendParams += ",14#";
        switch(params.buzzerDuration){
            case SHORT:
                sendParams += "01";
                break;
            case MIDDLE:
                sendParams += "02";
                break;
            case LONG:
                sendParams += "03";
                break;
            default:
                result = false;
                break;
        }
        sendParams += ",15#";
        if(false == params.ponBuzzer){
            sendParams += "00";
        } else {
            sendParams += "01";
        }
        sendParams += ",21#";
        if(false == params.batteryConf){
            sendParams += "00";
        } else {
            sendParams += "01";
        }
        sendParams += ",22#";
        if(false == params.btbutton.disconnectPermit){
            sendParams += "00";
        } else {
            sendParams += "01";
        }
        sendParams += ",23#";
        switch(params.btbutton.reConnect){
            case REPAIRING:
                sendParams += "00";
                break;
            case WAITHOST:
                sendParams += "01";
                break;
            case ANY:
                sendParams += "02";
                break;
            default:
                result = false;
                break;
        }
        // One unmatched enum throws away every pair built so far, so the caller gets "" and never
        // a partial list.
        if(false == result){
            sendParams = "";
        }
        return sendParams;
    }

    /**
     * Save communication parameter of the Scanner to memory.
     *
     * @exception CommException ErrorCode = (INVALID_STATUS or NOT_SUPPORT_COMMAND)
     */
    public void saveParams() throws CommException {
        String arg = "CPW";

        // As in the other setters, a false send result is INVALID_STATUS and no reply is awaited.
        boolean sendResult = sdkCommon.sendCommand(arg);
        if (!sendResult){
            throw new CommException(ErrorCode.INVALID_STATUS);
        }

        ResponceDto dto = sdkCommon.getResponse("CPW");

        ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
        if (errorCode != ErrorCode.NONE) {
            // This whitelist omits INVALID_COMMAND, so that code reaches the caller as UNKNOWN
            // here, unlike in setParams.
            if(errorCode != ErrorCode.INVALID_STATUS && errorCode != ErrorCode.NOT_SUPPORT_COMMAND) {
                errorCode = ErrorCode.UNKNOWN;
            }
            throw new CommException(errorCode);
        }
    }

    /**
     * Get communication parameter of Scanner.
     *
     * @return Communication parameters of the Scanner
     * @exception CommException ErrorCode = (INVALID_STATUS or NOT_SUPPORT_COMMAND or UNKNOWN)
     */
    public CommScannerParams getParams() throws CommException {
        // splitResponse writes only the keys it finds. A field whose key is missing from the reply
        // keeps whatever value the CommScannerParams constructor gave it.
        CommScannerParams params = new CommScannerParams();
        String arg = "CPG";
        // These are the twelve keys makeParams writes, so getParams and setParams cover the same
        // settings.
        arg += ",01,02,03,10,11,12,13,14,15,21,22,23";

        boolean sendResult = sdkCommon.sendCommand(arg);
        if (!sendResult){
            throw new CommException(ErrorCode.INVALID_STATUS);
        }

        ResponceDto dto = sdkCommon.getResponse("CPG");
        ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
        if (errorCode != ErrorCode.NONE) {
            // Only INVALID_STATUS and NOT_SUPPORT_COMMAND pass through; any other error,
            // INVALID_COMMAND included, becomes UNKNOWN.
            if(errorCode != ErrorCode.INVALID_STATUS && errorCode != ErrorCode.NOT_SUPPORT_COMMAND) {
                errorCode = ErrorCode.UNKNOWN;
            }
            throw new CommException(errorCode);
        }

        // A bad value under any known key fails the whole call with UNKNOWN, and the partly filled
        // params is dropped.
        boolean result = splitResponse(dto.responce,params);
        if(false == result){
            throw new CommException(ErrorCode.UNKNOWN);
        }
        return params;
    }

    /**
     * Split the response of the Scanner.
     *
     * @return true:OK,false:NG
     */
    private boolean splitResponse(String response,CommScannerParams params) {
        boolean result = true;
        // Tokens without "#" are skipped. Every other token is split into a key and a value:
        // "12#03" sets buzzerVolume to LOUD, and "02#012C" sets the duration to 300.
        String[] resArray = response.split(",");
        // result is part of the loop condition, so parsing stops at the first bad value and later
        // tokens are never read.
        for(int i = 0;i < resArray.length && true == result;i++){
            if(resArray[i].indexOf("#") != -1){
                String[] work = resArray[i].split("#");
                switch(work[0]){
                    case "01":
                        switch(work[1]){
                            case "00":
                                params.autopoweroff.settings = false;
                                break;
                            case "01":
                                params.autopoweroff.settings = true;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "02":
                        // The value is parsed as hex. A non-hex value throws
                        // NumberFormatException, which is not caught here or in getParams and
                        // reaches the caller as is.
                        params.autopoweroff.duration = Integer.parseInt(work[1],16);
                        break;
                    case "03":
                        switch(work[1]){
                            case "00":
                                params.powerSave = false;
                                break;
                            case "01":
                                params.powerSave = true;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "10":
                        switch(work[1]){
                            case "00":
                                params.notification.led = false;
                                break;
                            case "01":
                                params.notification.led = true;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "11":
                        switch(work[1]){
                            case "00":
                                params.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.DISABLE;
                                break;
                            case "01":
                                params.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.ENABLE;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "12":
                        switch(work[1]){
                            case "01":
                                params.buzzerVolume = CommScannerParams.BuzzerVolume.LOW;
                                break;
                            case "02":
                                params.buzzerVolume = CommScannerParams.BuzzerVolume.MIDDLE;
                                break;
                            case "03":
                                params.buzzerVolume = CommScannerParams.BuzzerVolume.LOUD;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "13":
                        switch(work[1]){
                            case "01":
                                params.buzzerTone = CommScannerParams.BuzzerTone.LOW;
                                break;
                            case "02":
                                params.buzzerTone = CommScannerParams.BuzzerTone.MEDIUM;
                                break;
                            case "03":
                                params.buzzerTone = CommScannerParams.BuzzerTone.HIGH;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "14":
                        switch(work[1]){
                            case "01":
                                params.buzzerDuration = CommScannerParams.BuzzerDuration.SHORT;
                                break;
                            case "02":
                                params.buzzerDuration = CommScannerParams.BuzzerDuration.MIDDLE;
                                break;
                            case "03":
                                params.buzzerDuration = CommScannerParams.BuzzerDuration.LONG;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "15":
                        switch(work[1]){
                            case "00":
                                params.ponBuzzer = false;
                                break;
                            case "01":
                                params.ponBuzzer = true;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "21":
                        switch(work[1]){
                            case "00":
                                params.batteryConf = false;
                                break;
                            case "01":
                                params.batteryConf = true;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "22":
                        switch(work[1]){
                            case "00":
                                params.btbutton.disconnectPermit = false;
                                break;
                            case "01":
                                params.btbutton.disconnectPermit = true;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "23":
                        switch(work[1]){
                            case "00":
                                params.btbutton.reConnect = CommScannerParams.Btbutton.ReConnect.REPAIRING;
                                break;
                            case "01":
                                params.btbutton.reConnect = CommScannerParams.Btbutton.ReConnect.WAITHOST;
                                break;
                            case "02":
                                params.btbutton.reConnect = CommScannerParams.Btbutton.ReConnect.ANY;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    // Unknown keys are ignored here, unlike in splitBtSettings, where they fail
                    // the parse.
                    default:
                        break;
                }
            }
        }
        return result;
    }

    /**
     * get Scanner's firmware version.
     *
     * @return firmware version,null when failed to get information
     */
    public String getVersion() {
        String arg = "VER";

        // As in getSerialNum, the send result is ignored, and only the reply's error code decides
        // between null and a string.
        sdkCommon.sendCommand(arg);
        ResponceDto dto = sdkCommon.getResponse("VER");
        ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
        if(errorCode != ErrorCode.NONE) {
            LogUtil.e("CommScanner", "getVersion: Failed to get scanner firmware version. Error message: "+errorCode.getErrorMessage());
            return null;
        } else {
            // The version runs from the first "Ver" to the end of the reply, so the "Ver" prefix
            // is part of the returned string.
            return dto.responce.substring(dto.responce.indexOf("Ver"));
        }
    }

    /**
     * Establish the session about CommScanner.
     *
     * @exception CommException ErrorCode = (INVALID_STATUS or SESSION_NOT_ESTABLISHED or COMMUNICATION_TIMEOUT
     *            or HANDSHAKE_INVALID_FORMAT or HANDSHAKE_NO_REQUIRED_ITEM)
     */
    public void claim() throws CommException {
        // claim requires the CLOSE state. Calling it while open, or in any other state, throws
        // INVALID_STATUS without touching the link or the cached fields.
        if (SDKCommon.ScannerState.CLOSE != sdkCommon.getScannerState()) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        } else if(!sdkCommon.scannerOpen()) {
            throw new CommException(ErrorCode.SESSION_NOT_ESTABLISHED);
        } else {
            // The RFID and barcode objects are new on each claim and are registered with the same
            // SDKCommon, so replies routed by SDKCommon reach these instances. close drops the
            // references, and the next claim replaces them.
            rfidScanner = new RFIDScanner(this);
            rfidScanner.setSdkCommon(sdkCommon);
            sdkCommon.setRFIDScanner(rfidScanner);
            // EPD is an inner-class instance of RFIDScanner. Its back references to the outer
            // scanner and to the shared SDKCommon are set by hand here, before anything uses it.
            rfidScanner.epd = rfidScanner.new EPD();
            rfidScanner.epd.rfidScanner = rfidScanner;
            rfidScanner.epd.sdkCommon = sdkCommon;
            barcodeScanner = new BarcodeScanner(this);
            barcodeScanner.setSdkCommon(sdkCommon);
            sdkCommon.setBarcodeScanner(barcodeScanner);

            // Waits 100 ms before the first GET_INFO. An interrupt only cuts the wait short and is
            // logged.
            try {
                LogUtil.d("CommScanner", "claim : waiting 100 ms..");
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                LogUtil.d("CommScanner", "Thread.sleep : " + ex.getMessage());
            }

            //the internal processing
            // Allows up to 10 retries, so GET_INFO is tried at most 11 times with no delay between
            // tries. On the 11th failure the session is closed and the last exception is rethrown.
            Map<String, String> scannerInfo = null;
            // Only exceptions cause a retry. getScannerInfo throws on a send failure or a timeout,
            // but returns an empty map for any other reply error. An empty map ends the loop at
            // once and is rejected below as HANDSHAKE_INVALID_FORMAT.
            int retryCount = 0;
            while (true) {
                try {
                    LogUtil.d("CommScanner", "claim : getScannerInfo");
                    scannerInfo = getScannerInfo();
                    LogUtil.d("CommScanner", "claim : getScannerInfo OK.");
                    break;
                } catch (Exception ex) {
                    if (retryCount < 10) {
                        // Any exception counts for a retry, runtime ones included. So claim can
                        // end with a runtime exception from getScannerInfo as well as with a
                        // CommException.
                        if (ex instanceof CommException) {
                            LogUtil.d("CommScanner", "claim : getScannerInfo NG (CommException). retry.. " + ((CommException) ex).getErrorCode().getErrorMessage());
                        } else {
                            LogUtil.d("CommScanner", "claim : getScannerInfo NG (Exception). retry.. " + ex.getMessage());
                        }
                        retryCount++;
                    } else {
                        // A close error is ignored, so the caller sees the GET_INFO failure.
                        try {
                            close();
                        } catch (Exception closeEx) {
                        }
                        throw ex;
                    }
                }
            }
            // These fields are assigned before validation. When claim throws below, it closes the
            // session as on a GET_INFO failure, and the close clears them again.
            scannerModel = getModel(scannerInfo);
            scannerType = getType(scannerInfo);
            scannerRegion = getRegion(scannerInfo);
            // A map without "Model" makes the model null, which gives HANDSHAKE_INVALID_FORMAT. A
            // map with Model but lacking any of "1D", "2D" or "Rfid", or with flags "000", makes
            // the type TYPE_UNKNOWN, which gives HANDSHAKE_NO_REQUIRED_ITEM. The region is not
            // checked and may stay null after a successful claim.
            if((null == scannerModel) || (null == scannerType)) {
                try {
                    close();
                } catch (Exception closeEx) {
                }
                throw new CommException(ErrorCode.HANDSHAKE_INVALID_FORMAT);
            }
            else if(CommScannerType.TYPE_UNKNOWN == scannerType) {
                try {
                    close();
                } catch (Exception closeEx) {
                }
                throw new CommException(ErrorCode.HANDSHAKE_NO_REQUIRED_ITEM);
            }
            try {
                // After the handshake, the RFID scanner's getResponse is called once. An
                // RFIDException from it is printed and ignored, so claim still succeeds.
                rfidScanner.getResponse();
            } catch (RFIDException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get Scanner's information.
     *
     * @return information,empty when failed to get information
     * @exception CommException ErrorCode = (INVALID_STATUS or COMMUNICATION_TIMEOUT)
     */
    private Map<String, String> getScannerInfo() throws CommException {
        // The returned map is never null. Callers detect a failed reply by an empty map, not by
        // null.
        Map<String, String> info = new HashMap<String, String>();

        boolean sendResult = sdkCommon.sendCommand("GET_INFO");
        if (!sendResult){
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        ResponceDto dto = sdkCommon.getResponse("GET_INFO");
        ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
        if(errorCode != ErrorCode.NONE) {
            // Only a timeout throws, which lets claim retry it. Any other error code comes back as
            // an empty map.
            if(errorCode == ErrorCode.COMMUNICATION_TIMEOUT){
                throw new CommException(errorCode);
            }
            return info;
        } else {
            // Reply tokens are split on "," and then on "=". "Model=AB" stores AB, "Rfid=" stores
            // "", "=x" is skipped because its key is empty, and "k=a=b" keeps only "a". A repeated
            // key keeps its last value.
            String[] resArray = dto.responce.split(",");
            for (int i = 0; i < resArray.length; i++) {
                if (resArray[i].indexOf("=") != -1) {
                    String[] work = resArray[i].split("=");
                    if (false == work[0].equals("")) {
                        if (work.length > 1) {
                            info.put(work[0], work[1]);
                        } else {
                            info.put(work[0], "");
                        }
                    }
                }
            }
        }
        return info;
    }

    /**
     * Cancel the session about CommScanner.
     *
     * @exception CommException ErrorCode = (INVALID_STATUS or CLOSE_TIMEOUT)
     */
    public void close() throws CommException {
        // close requires the OPEN state. In a closed or any other state it throws INVALID_STATUS
        // and changes nothing.
        if (SDKCommon.ScannerState.OPEN != sdkCommon.getScannerState()){
            throw new CommException(ErrorCode.INVALID_STATUS);
        }

        // When scannerClose reports failure, CLOSE_TIMEOUT is thrown and the scanner references
        // and cached info are kept.
        if(!sdkCommon.scannerClose()) {
            throw new CommException(ErrorCode.CLOSE_TIMEOUT);
        } else {

            //the internal processing
            rfidScanner = null;
            // From here on, getRFIDScanner, getBarcodeScanner, getModel, getType and getRegion all
            // return null until the next successful claim.
            barcodeScanner = null;
            scannerModel = null;
            scannerType = null;
            scannerRegion = null;
        }
    }

    /**
     * Get BluetoothAddress of SDK's target
     *
     * @return BluetoothAddress of target
     */
    public String getBTAddress() {
        // The address is read directly from the device object held by SDKCommon. No command is
        // sent and the session state is not checked.
        return sdkCommon.device.getAddress();
    }

    /**
     * get Device's BluetoothName of SDK's target
     *
     * @return DeviceName of target
     */
    public String getBTLocalName() {
        return sdkCommon.device.getName();
    }

    /**
     * get RFIDScanner instance.
     *
     * @return RFIDScanner instance
     */
    public RFIDScanner getRFIDScanner(){
        // null before the first claim and after a successful close.
        return rfidScanner;
    }

    /**
     * Get part number of Scanner.
     *
     * @return Part number null when failed to get information
     */
    public String getPartNum() {
        String arg = "IDF";
        // The send result is ignored; failure is seen only through the reply fetched by "IDF" and
        // gives a logged null.
        sdkCommon.sendCommand(arg);
        ResponceDto dto = sdkCommon.getResponse("IDF");
        ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
        if(errorCode != ErrorCode.NONE) {
            LogUtil.e("CommScanner", "getPartNum: Failed to get part number. Error message: "+errorCode.getErrorMessage());
            return null;
        } else {
            // The text is taken from the first "ID." to the end. A tail of exactly 20 characters
            // keeps indexes 4 through 13, ten characters in all. A tail of any other length is
            // returned whole.
            String id = dto.responce.substring(dto.responce.indexOf("ID."));
            if (!id.equals("") && 20 == id.length()) {
                id = id.substring(4, 14);
            }
            return id;
        }
    }

    /**
     * get BarcodeScanner instance.
     *
     * @return BarcodeScanner instance
     */
    public BarcodeScanner getBarcodeScanner(){
        return barcodeScanner;
    }

    /**
     * get the model of Scanner instance.
     *
     * @return the model of Scanner instance
     */
    public String getModel(){
        return scannerModel;
    }

    /**
     * get the model of Scanner instance.
     *
     * @param scannerInfo scanner infomation seted.
     * @return the model of Scanner instance
     */
    private static String getModel(Map<String, String> scannerInfo) {
        if(scannerInfo != null) {
            // Returns null when the "Model" key is absent, which claim treats as a malformed
            // handshake.
            if(scannerInfo.size() > 0 &&
                    true == scannerInfo.containsKey("Model")) {
                return scannerInfo.get("Model");
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Set the Bluetooth connection information in Scanner.
     *
     * @param bt_settings Bluetooth connection information of the Scanner
     * @exception CommException ErrorCode = (INVALID_STATUS or INVALID_COMMAND or NOT_SUPPORT_COMMAND)
     */
    public void setBtSettings(CommScannerBtSettings bt_settings) throws CommException {
        // null is rejected with NullPointerException. The empty string from makeBtSettings is
        // reported separately as INVALID_COMMAND, before anything is sent.
        if(null == bt_settings){
            throw new NullPointerException();
        }

        String arg = "BPS";
        String command = makeBtSettings(bt_settings);
        // An empty command means at least one field failed the checks in makeBtSettings, so no BPS
        // command goes out.
        if(true == command.equals("")){
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }

        arg += command;
        boolean sendResult = sdkCommon.sendCommand(arg);
        if (!sendResult){
            throw new CommException(ErrorCode.INVALID_STATUS);
        }

        ResponceDto dto = sdkCommon.getResponse("BPS");
        ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
        if (errorCode != ErrorCode.NONE) {
            // Only INVALID_COMMAND, INVALID_STATUS and NOT_SUPPORT_COMMAND pass through; every
            // other code becomes UNKNOWN.
            if(errorCode != ErrorCode.INVALID_COMMAND && errorCode != ErrorCode.INVALID_STATUS && errorCode != ErrorCode.NOT_SUPPORT_COMMAND) {
                errorCode = ErrorCode.UNKNOWN;
            }
            throw new CommException(errorCode);
        }
    }

    /**
     * Make setup of one or more parameters into a command string.
     *
     * @param bt_settings Bluetooth connection information of the Scanner
     * @return Command string
     */
    private String makeBtSettings(CommScannerBtSettings bt_settings) {
        boolean result = true;
        String sendSettings ="";

        // The slave keys 11 to 13 and the master keys 21 to 25 are always written, whatever the
        // mode. Every field of both sections must therefore pass its check, even on the side that
        // the mode does not use.
        sendSettings += ",01#";
        switch(bt_settings.mode){
            case SLAVE:
                sendSettings += "00";
                break;
            case MASTER:
                sendSettings += "01";
                break;
            case AUTO:
                sendSettings += "02";
                break;
            default:
                result = false;
                break;
        }
        sendSettings += ",11#";
        switch(bt_settings.slave.waitingTime){
            case T2MIN:
                sendSettings += "00";
                break;
            case T4MIN:
                sendSettings += "01";
                break;
            case T10MIN:
                sendSettings += "02";
                break;
            case T30MIN:
                sendSettings += "03";
                break;
            case NONE:
                // NONE is written as "FF", the same code splitBtSettings maps back to NONE.
                sendSettings += "FF";
                break;
            default:
                result = false;
                break;
        }
        sendSettings += ",12#";
        if(false == bt_settings.slave.stealth){
            sendSettings += "00";
        } else {
            sendSettings += "01";
        }
        sendSettings += ",13#";
        // Length rules: each PIN must have 1 to 8 characters, the address exactly 12, and the
        // local name 1 to 16. The text is appended unchanged, with no check of its characters. A
        // null string throws NullPointerException from length().
        if(bt_settings.slave.pincode.length() > 0
                && bt_settings.slave.pincode.length() <= 8) {
            sendSettings += bt_settings.slave.pincode;
        } else {
            result = false;
        }
        sendSettings += ",21#";
        switch(bt_settings.master.connectedTo){
            case BtAddress:
                sendSettings += "00";
                break;
            case LocalName:
                sendSettings += "01";
                break;
            default:
                result = false;
                break;
        }
        sendSettings += ",22#";
        // An address of exactly 12 characters, such as "0123456789AB", passes. The colon form
        // "01:23:45:67:89:AB" has 17 characters and fails, emptying the whole command.
        if(12 == bt_settings.master.btAddress.length()) {
            sendSettings += bt_settings.master.btAddress;
        } else {
            result = false;
        }
        sendSettings += ",23#";
        if(bt_settings.master.localName.length() > 0
                && bt_settings.master.localName.length() <= 16) {
            sendSettings += bt_settings.master.localName;
        } else {
            result = false;
        }
        sendSettings += ",24#";
        if(bt_settings.master.pincode.length() > 0
                && bt_settings.master.pincode.length() <= 8) {
            sendSettings += bt_settings.master.pincode;
        } else {
            result = false;
        }
        sendSettings += ",25#";
        switch(bt_settings.master.tryingTime){
            case T30SEC:
                sendSettings += "00";
                break;
            case NONE:
                sendSettings += "FF";
                break;
            default:
                result = false;
                break;
        }
        // One failed field empties the whole command, and setBtSettings turns that into
        // INVALID_COMMAND.
        if(false == result){
            sendSettings = "";
        }
        return sendSettings;
    }

    /**
     * Get the Bluetooth connection information in Scanner.
     *
     * @return Bluetooth connection information of the Scanner
     * @exception CommException ErrorCode = (INVALID_STATUS or NOT_SUPPORT_COMMAND or UNKNOWN)
     */
    public CommScannerBtSettings getBtSettings() throws CommException{
        CommScannerBtSettings settings = new CommScannerBtSettings();
        String arg = "BPG";
        // These are the nine keys makeBtSettings writes, so a read-back covers every field that
        // can be set.
        arg += ",01,11,12,13,21,22,23,24,25";

        boolean sendResult = sdkCommon.sendCommand(arg);
        if (!sendResult){
            throw new CommException(ErrorCode.INVALID_STATUS);
        }

        ResponceDto dto = sdkCommon.getResponse("BPG");
        ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
        if (errorCode != ErrorCode.NONE) {
            // Only INVALID_STATUS and NOT_SUPPORT_COMMAND pass through; INVALID_COMMAND and all
            // other codes become UNKNOWN.
            if(errorCode != ErrorCode.INVALID_STATUS && errorCode != ErrorCode.NOT_SUPPORT_COMMAND) {
                errorCode = ErrorCode.UNKNOWN;
            }
            throw new CommException(errorCode);
        }

        // A bad value or an unknown key fails the whole call with UNKNOWN, and the partly filled
        // settings object is dropped.
        boolean result = splitBtSettings(dto.responce,settings);
        if(false == result){
            throw new CommException(ErrorCode.UNKNOWN);
        }
        return settings;
    }

    /**
     * Split the response of the Scanner.
     *
     * @param response Response of the Scanner
     * @param bt_settings Bluetooth connection information
     * @return true:OK,false:NG
     */
    private boolean splitBtSettings(String response, CommScannerBtSettings bt_settings) {
        boolean result = true;
        String[] resArray = response.split(",");
        // Same token scheme as splitResponse: tokens without "#" are skipped, and parsing stops at
        // the first failure.
        for(int loop = 0;loop < resArray.length && true == result;loop++){
            if(resArray[loop].indexOf("#") != -1){
                String[] work = resArray[loop].split("#");
                switch(work[0]){
                    case "01":
                        switch(work[1]){
                            case "00":
                                bt_settings.mode = CommScannerBtSettings.Mode.SLAVE;
                                break;
                            case "01":
                                bt_settings.mode = CommScannerBtSettings.Mode.MASTER;
                                break;
                            case "02":
                                bt_settings.mode = CommScannerBtSettings.Mode.AUTO;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "11":
                        switch(work[1]){
                            case "00":
                                bt_settings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T2MIN;
                                break;
                            case "01":
                                bt_settings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T4MIN;
                                break;
                            case "02":
                                bt_settings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T10MIN;
                                break;
                            case "03":
                                bt_settings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T30MIN;
                                break;
                            case "FF":
                                bt_settings.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.NONE;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "12":
                        switch(work[1]){
                            case "00":
                                bt_settings.slave.stealth = false;
                                break;
                            case "01":
                                bt_settings.slave.stealth = true;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "13":
                        // The PIN, address and local name are stored exactly as received, with
                        // none of the length checks makeBtSettings applies.
                        bt_settings.slave.pincode = work[1];
                        break;
                    case "21":
                        switch(work[1]){
                            case "00":
                                bt_settings.master.connectedTo = CommScannerBtSettings.Master.ConnectedTo.BtAddress;
                                break;
                            case "01":
                                bt_settings.master.connectedTo = CommScannerBtSettings.Master.ConnectedTo.LocalName;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    case "22":
                        bt_settings.master.btAddress = work[1];
                        break;
                    case "23":
                        bt_settings.master.localName = work[1];
                        break;
                    case "24":
                        bt_settings.master.pincode = work[1];
                        break;
                    case "25":
                        switch(work[1]){
                            case "00":
                                bt_settings.master.tryingTime = CommScannerBtSettings.Master.TryingTime.T30SEC;
                                break;
                            case "FF":
                                bt_settings.master.tryingTime = CommScannerBtSettings.Master.TryingTime.NONE;
                                break;
                            default:
                                result = false;
                                break;
                        }
                        break;
                    default:
                        // Any unknown key fails the whole parse, so a reply carrying one more
                        // setting than listed here makes getBtSettings throw UNKNOWN.
                        result = false;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Sound the buzzer of the Scanner.
     *
     * @param b_type Buzzer type
     * @exception CommException ErrorCode = (INVALID_STATUS or INVALID_COMMAND or NOT_SUPPORT_COMMAND)
     */
    public void buzzer(CommBuzzerType b_type) throws CommException {
        boolean result = true;

        // null is reported as INVALID_COMMAND instead of letting the switch below throw
        // NullPointerException.
        if(b_type == null){
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }

        String arg = "";
        switch(b_type){
            case B1:
                arg = "B1";
                break;
            case B2:
                arg = "B2";
                break;
            case B3:
                arg = "B3";
                break;
            default:
                result = false;
                break;
        }
        if(true == result){
            boolean sendResult = sdkCommon.sendCommand(arg);
            if (!sendResult){
                throw new CommException(ErrorCode.INVALID_STATUS);
            }

            // The reply is matched on the same code that was sent, for example "B2".
            ResponceDto dto = sdkCommon.getResponse(arg);
            ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
            if (errorCode != ErrorCode.NONE) {
                if(errorCode != ErrorCode.INVALID_COMMAND && errorCode != ErrorCode.INVALID_STATUS && errorCode != ErrorCode.NOT_SUPPORT_COMMAND) {
                    errorCode = ErrorCode.UNKNOWN;
                }
                throw new CommException(errorCode);
            }
        } else {
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }
    }

    /**
     * Make the LED light in the specified color in Scanner.
     *
     * @param led_type LED Types
     * @param color LED Color
     * @exception CommException ErrorCode = (INVALID_STATUS or INVALID_COMMAND or NOT_SUPPORT_COMMAND)
     */
    public void setLED(CommLEDType led_type,CommLEDColor color) throws CommException {
        boolean result = true;

        // Both arguments are checked up front, so neither switch below can meet null.
        if(led_type == null || color == null){
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }

        String arg = "";
        switch(led_type) {
            case LED1 :
                // LED1 uses a bare "L". With the colour letter added, the command becomes, for
                // example, "LR" for LED1 red or "L3G" for LED3 green, and the reply is matched on
                // that same string.
                arg = "L";
                break;
            case LED2 :
                arg = "L2";
                break;
            case LED3 :
                arg = "L3";
                break;
            default:
                result = false;
                break;
        }

        switch(color){
            case RED:
                arg += "R";
                break;
            case ORANGE:
                arg += "O";
                break;
            case BLUE:
                arg += "B";
                break;
            case GREEN:
                arg += "G";
                break;
            default:
                result = false;
                break;
        }
        if(true == result){
            boolean sendResult = sdkCommon.sendCommand(arg);
            if (!sendResult){
                throw new CommException(ErrorCode.INVALID_STATUS);
            }

            ResponceDto dto = sdkCommon.getResponse(arg);
            ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
            if (errorCode != ErrorCode.NONE) {
                if(errorCode != ErrorCode.INVALID_COMMAND && errorCode != ErrorCode.INVALID_STATUS && errorCode != ErrorCode.NOT_SUPPORT_COMMAND) {
                    errorCode = ErrorCode.UNKNOWN;
                }
                throw new CommException(errorCode);
            }
        } else {
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }
    }

    /**
     * Set the initial value of specific parameters in Scanner.
     *
     * @param init_type Setting
     * @exception CommException ErrorCode = (INVALID_STATUS or INVALID_COMMAND or NOT_SUPPORT_COMMAND)
     */
    public void init(CommInitType init_type) throws CommException {
        boolean result = true;

        String arg = "PINIT";
        // There is no null check here, so a null init_type throws NullPointerException from this
        // switch.
        switch(init_type){
            case COMM_PARAMS:
                arg += ",00";
                break;
            case BT_PARAMS:
                arg += ",01";
                break;
            case RFID_PARAMS:
                arg += ",02";
                break;
            case ALL_PARAMS:
                arg += ",03";
                break;
            case BARCODE_PARAMS:
                arg += ",04";
                break;
            default:
                result = false;
                break;
        }
        if(true == result){
            // A false send result means nothing was sent; it is INVALID_STATUS and the 20 s wait
            // below is skipped.
            boolean sendResult = sdkCommon.sendCommand(arg);
            if (!sendResult){
                throw new CommException(ErrorCode.INVALID_STATUS);
            }

            // The reply is matched on "PINIT" alone, without the ",0n" suffix. Initializing can
            // take long, so the wait is 20 s.
            ResponceDto dto = sdkCommon.getResponse("PINIT", 20000L);
            ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
            if (errorCode != ErrorCode.NONE) {
                if(errorCode != ErrorCode.INVALID_COMMAND && errorCode != ErrorCode.INVALID_STATUS && errorCode != ErrorCode.NOT_SUPPORT_COMMAND) {
                    errorCode = ErrorCode.UNKNOWN;
                }
                throw new CommException(errorCode);
            }
        } else {
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }
    }

    /**
     * Add the scanner status listener.
     *
     * @param listener The listener collection.
     */
    public void addStatusListener(ScannerStatusListener listener){
        if (null != listener) {
            // Status listeners are locked on the list itself, while key listeners use a separate
            // lock object. Both collections live in SDKCommon, and a null listener is ignored.
            synchronized (sdkCommon.scannerStatusListenerList) {
                sdkCommon.scannerStatusListenerList.add(listener);
            }
        }
    }

    /**
     * Remove the scanner status listener.
     *
     * @param listener The listener object to be removed.
     */
    public void removeStatusListener(ScannerStatusListener listener){
        if (null != listener) {
            synchronized (sdkCommon.scannerStatusListenerList) {
                sdkCommon.scannerStatusListenerList.remove(listener);
            }
        }
    }

    /**
     * Add the scanner key listener.
     *
     * @param listener The listener collection.
     */
    public void addKeyStatusListener(ScannerKeyStatusListener listener) {
        // KSRES,01 is sent before the listener is added, even when the listener is null. Neither
        // the send result nor the reply is checked, so a failure goes unnoticed.
        sdkCommon.sendCommand("KSRES,01");
        sdkCommon.getResponse("KSRES");
        if (null != listener) {
            synchronized (sdkCommon.listScannerKeyStatusListenerLock) {
                sdkCommon.scannerKeyStatusListenerList.add(listener);
            }
        }
    }

    /**
     * Remove the scanner key listener.
     *
     * @param listener The listener object to be removed.
     */
    public void removeKeyStatusListener(ScannerKeyStatusListener listener) {
        if (null != listener) {
            synchronized (sdkCommon.listScannerKeyStatusListenerLock) {
                sdkCommon.scannerKeyStatusListenerList.remove(listener);
            }
        }
        // When no key listener remains, KSRES,00 is sent, even on a call for an already empty
        // list. Its result is not checked.
        if (0 == sdkCommon.scannerKeyStatusListenerList.size()) {
            sdkCommon.sendCommand("KSRES,00");
            sdkCommon.getResponse("KSRES");
        }
    }

    /**
     * Get current key status.
     *
     * @param name The name of key
     * @return The current status of key
     * @exception CommException ErrorCode = (INVALID_STATUS or INVALID_COMMAND or NOT_SUPPORT_COMMAND)
     */
    public ScannerKeyStatus getCurrentKeyStatus(ScannerKeyName name) throws CommException {
        // Only TRIGGER is supported. null and every other key name give INVALID_COMMAND before
        // anything is sent.
        if(ScannerKeyName.TRIGGER != name){
            throw new CommException(ErrorCode.INVALID_COMMAND);
        } else {
            if (!sdkCommon.sendCommand("KSG,01")) {
                throw new CommException(ErrorCode.INVALID_STATUS);
            }
            ResponceDto dto = sdkCommon.getResponse("KSG");
            ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
            if (errorCode != ErrorCode.NONE) {
                if(errorCode != ErrorCode.INVALID_COMMAND && errorCode != ErrorCode.INVALID_STATUS && errorCode != ErrorCode.NOT_SUPPORT_COMMAND) {
                    errorCode = ErrorCode.UNKNOWN;
                }
                throw new CommException(errorCode);
            }
            // The status is the field after the first "#": "00" is RELEASE, "01" is PRESS, and
            // anything else throws UNKNOWN.
            String[] response = dto.responce.split("#");
            ScannerKeyStatus currentKeyStatus;
            switch(response[1]) {
                case "00":
                    currentKeyStatus = ScannerKeyStatus.RELEASE;
                    break;
                case "01":
                    currentKeyStatus = ScannerKeyStatus.PRESS;
                    break;
                default:
                    throw new CommException(ErrorCode.UNKNOWN);
            }
            return currentKeyStatus;
        }
    }

    /**
     * get the type of Scanner.
     *
     * @return the type of Scanner instance
     */
    public CommScannerType getType(){
        return scannerType;
    }

    /**
     * get the type of Scanner.
     *
     * @param scannerInfo scanner infomation seted.
     * @return the type of Scanner instance
     */
    public static CommScannerType getType(Map<String, String> scannerInfo) {
        if(scannerInfo != null) {
            // The type starts as TYPE_UNKNOWN, so a missing flag key or an unlisted combination
            // leaves TYPE_UNKNOWN. Only a null map gives null.
            CommScannerType scannerType = CommScannerType.TYPE_UNKNOWN;
            if(scannerInfo.size() > 0 &&
                    true == scannerInfo.containsKey("1D") &&
                    true == scannerInfo.containsKey("2D") &&
                    true == scannerInfo.containsKey("Rfid")) {
                // The three flag values are joined in the order 1D, 2D, Rfid, so "1", "1", "0"
                // gives "110", which is TYPE_2D. The 1D flag decides only when the other two are
                // 0: "100" is TYPE_1D, while "101" is TYPE_RFID. Values other than single "0" or
                // "1" characters fall to the default case.
                String type = scannerInfo.get("1D") + scannerInfo.get("2D") + scannerInfo.get("Rfid");
                switch (type) {
                    case "000":
                        scannerType = CommScannerType.TYPE_UNKNOWN;
                        break;
                    case "001":
                        scannerType = CommScannerType.TYPE_RFID;
                        break;
                    case "010":
                        scannerType = CommScannerType.TYPE_2D;
                        break;
                    case "011":
                        scannerType = CommScannerType.TYPE_2D_RFID;
                        break;
                    case "100":
                        scannerType = CommScannerType.TYPE_1D;
                        break;
                    case "101":
                        scannerType = CommScannerType.TYPE_RFID;
                        break;
                    case "110":
                        scannerType = CommScannerType.TYPE_2D;
                        break;
                    case "111":
                        scannerType = CommScannerType.TYPE_2D_RFID;
                        break;
                    default:
                        break;
                }
            }
            return scannerType;
        }
        return null;
    }

    /**
     * get the region of Scanner.
     *
     * @return the region of Scanner instance
     */
    public String getRegion(){
        return scannerRegion;
    }

    /**
     * get the region of Scanner.
     *
     * @param scannerInfo scanner infomation seted.
     * @return the region of Scanner instance
     */
    private static String getRegion(Map<String, String> scannerInfo) {
        if(scannerInfo != null) {
            // The region is optional: a missing "RfDest" gives null, and claim does not reject it.
            if(scannerInfo.size() > 0 &&
                    true == scannerInfo.containsKey("RfDest")) {
                return scannerInfo.get("RfDest");
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * start the firmware update of Scanner.
     *
     * @param in Input stream
     * @exception CommException ErrorCode = (INVALID_FILE or INVALID_STATUS or COMMUNICATION_TIMEOUT or ...)
     */
    public void upgradeFirmware(InputStream in) throws CommException {

        byte[] binaryFile = inputStreamToBinary(in);
        // An IOException while reading also yields an empty array, so it is reported as
        // INVALID_FILE, the same as an empty stream. The file is checked before any state change
        // or command.
        if(0 == binaryFile.length){
            throw new CommException(ErrorCode.INVALID_FILE);
        }

        String startUpdate = "SYSMDFY2";
        startUpdate += ",02";
        // READY is set before the start command, so a state change made elsewhere in answer to it
        // cannot be missed by the loop below, which waits for the state to leave READY.
        sdkCommon.updateState = SDKCommon.UpdateState.READY;

        boolean sendResult = sdkCommon.sendCommand(startUpdate);
        if (!sendResult){
            // The state goes back to IDLE on this early exit, so a later upgrade does not start in
            // READY.
            sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
            throw new CommException(ErrorCode.INVALID_STATUS);
        }

        long startTimeMillis = System.currentTimeMillis();
        int timeoutTimeMillis = 3 * 1000;

        // Busy-waits without sleeping for up to 3 s. On timeout the state is reset to IDLE before
        // COMMUNICATION_TIMEOUT is thrown.
        while(sdkCommon.updateState == SDKCommon.UpdateState.READY) {
            if (System.currentTimeMillis() - startTimeMillis > timeoutTimeMillis) {
                sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
                throw new CommException(ErrorCode.COMMUNICATION_TIMEOUT);
            }
        }

        // The image is sent only if the state moved to UPDATING; any other state skips the
        // transfer and goes on to the waits. A failed transfer sets IDLE, which skips the 30 s
        // wait, so the outcome then comes from the SYSMDFY2 reply alone.
        if(sdkCommon.updateState == SDKCommon.UpdateState.UPDATING) {
            boolean sendXmodemResult = sdkCommon.sendXmodem1k(binaryFile);
            if (sendXmodemResult) {
                sdkCommon.updateState = SDKCommon.UpdateState.FINISHING;
            } else {
                sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
            }
        }

        startTimeMillis = System.currentTimeMillis();
        timeoutTimeMillis = 3 * 1000;
        // A fixed 3 s spin that runs in every case, before the finishing wait begins.
        while((System.currentTimeMillis() - startTimeMillis) < timeoutTimeMillis) {

        }
        startTimeMillis = System.currentTimeMillis();
        timeoutTimeMillis = 30 * 1000;
        // Waits up to 30 s for the state to leave FINISHING. On timeout the state is reset to IDLE
        // and COMMUNICATION_TIMEOUT is thrown.
        while(sdkCommon.updateState == SDKCommon.UpdateState.FINISHING) {
            if (System.currentTimeMillis() - startTimeMillis > timeoutTimeMillis) {
                sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
                throw new CommException(ErrorCode.COMMUNICATION_TIMEOUT);
            }
        }

        // The final result comes from the reply to SYSMDFY2. The nine listed codes pass through
        // unchanged; any other error becomes UNKNOWN.
        ResponceDto dto = sdkCommon.getResponse("SYSMDFY2");
        ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();
        if (errorCode != ErrorCode.NONE) {
            if (errorCode != ErrorCode.INVALID_COMMAND
                && errorCode != ErrorCode.COMMUNICATION_TIMEOUT
                && errorCode != ErrorCode.INVALID_STATUS
                && errorCode != ErrorCode.INVALID_MODEL
                && errorCode != ErrorCode.INVALID_VERSION
                && errorCode != ErrorCode.INVALID_FILE
                && errorCode != ErrorCode.SCANNER_WRITE_FIRMWARE
                && errorCode != ErrorCode.SCANNER_INCOMPLETE_UPGRADE
                && errorCode != ErrorCode.NOT_SUPPORT_COMMAND) {
                errorCode = ErrorCode.UNKNOWN;
            }
            throw new CommException(errorCode);
        }
    }

    /**
     * Convert Binary from InputStream
     *
     * @param in Input stream.
     * @return read bytes, empty when reading failed
     */
    private byte[] inputStreamToBinary(InputStream in) {

        // The stream is read in 32 KiB chunks until end of stream, and the whole image is held in
        // memory. The stream is not closed here, so the caller keeps ownership of it.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[32 * 1024];
        try {
            int size;
            while ((size = in.read(buf, 0, buf.length)) != -1) {
                byteArrayOutputStream.write(buf, 0, size);
            }
        } catch (IOException e) {
            // Bytes read before the error are discarded. The empty array is the only failure
            // signal the caller gets.
            e.printStackTrace();
            return new byte[0];
        }
        return byteArrayOutputStream.toByteArray();
    }
}
