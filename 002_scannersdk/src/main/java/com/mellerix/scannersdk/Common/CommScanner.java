package com.mellerix.scannersdk.Common;

import android.util.Log;

import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Const.CommConst;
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
 * Scannerクラス.
 *
 * @class CommScanner
 *
 * Scanner共通のコマンドをサポートする。
 *
 */
public class CommScanner {

    /**
     * SDK共通クラスのインスタンス.
     */
    public SDKCommon sdkCommon								= null;

    /**
     * RFID機能クラスのインスタンス.
     */
    private RFIDScanner rfidScanner							= null;

    /**
     * バーコード機能クラスのインスタンス.
     */
    private BarcodeScanner barcodeScanner						= null;

    /**
     * SCannerモデル.
     */
    private String scannerModel									= null;

    /**
     * Scannerタイプ.
     */
    private CommConst.CommScannerType scannerType				= null;

    /**
     * スキャナ地域.
     */
    private String scannerRegion								= null;

    /**
     * コンストラクタ.
     */
    public CommScanner() {

        // SDK共通インスタンス生成
        sdkCommon = new SDKCommon();
        // Gives SDKCommon a back-reference to this scanner before any command can be sent.
        sdkCommon.setCommScanner(this);

    }

    /**
     * Scannerへのデータ送信.
     *
     * @param cmd	コマンド
     */
    public void write(String cmd) {
        // Sends the text as is. The send result is discarded and no response is read.
        sdkCommon.sendCommand(cmd);
    }

    /**
     * スキャナのシリアル番号を取得する.
     *
     * @return シリアル番号
     */
    public String getSerialNum() {
        String cmd = "ID";

        // The send result is ignored, and errors are read only from the response. Any error
        // returns null instead of throwing.
        sdkCommon.sendCommand(cmd);
        ResponceDto responseDto = sdkCommon.getResponse("ID");

        // IDレスポンスからエラーコード抽出
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responseDto);
        ErrorCode errorCode = errorInfo.getErrorCode();
        if (errorCode != ErrorCode.NONE) {
            LogUtil.e("CommScanner", "getSerialNum: Failed to get serial number. Error message: " + errorCode.getErrorMessage());
            return null;
        }

        // Keeps the reply from the first "ID." onward. A 10-character tail is cut to characters 4
        // to 9. Any other length is returned whole, prefix included.
        String sn = responseDto.responce.substring(responseDto.responce.indexOf("ID."));
        if (false == sn.equals("")) {
            if (10 == sn.length()) {
                sn = sn.substring(4);
            }
        }

        return sn;
    }

    /**
     * Scannerの電池電量を取得する.
     *
     * @return CommBatteryオブジェクト
     * @throws CommException
     */
    public CommConst.CommBattery getRemainingBattery() throws CommException {
        String cmd = "VBAT";
        boolean result = false;

        // コマンド送信
        result = sdkCommon.sendCommand(cmd);
        // A failed send is reported as INVALID_STATUS, the same code as a device-side status
        // error.
        if (false == result) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        ResponceDto responseDto = sdkCommon.getResponse("VBAT");

        // VBATレスポンス解析
        String responce = responseDto.responce;
        CommConst.CommBattery command = null;
        // コマンド結果判定
        if (responce.indexOf("00000000,1") > -1) {
            command = CommConst.CommBattery.UNDER10;
        } else if (responce.indexOf("00000000,2") > -1) {
            command = CommConst.CommBattery.UNDER40;
        } else if (responce.indexOf("00000000,3") > -1) {
            command = CommConst.CommBattery.OVER40;
        } else {
            // エラー時
            // レスポンスからエラー判定
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(responseDto);
            ErrorCode errorCode = errorInfo.getErrorCode();
            if ((errorCode == ErrorCode.INVALID_COMMAND) ||
                    (errorCode == ErrorCode.INVALID_STATUS) ||
                    (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
                throw new CommException(errorCode);
            } else {
                // 該当しない場合は、未定義エラー
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }

        return command;
    }

    /**
     * Scannerのパラメーターを設定する.
     *
     * @param params	動作設定パラメータオブジェクト
     * @throws CommException
     */
    public void setParams(CommScannerParams params) throws CommException {

        // Rejected up front because makeParams reads the object's fields directly.
        if (null == params) {
            throw new NullPointerException();
        }

        String cmd = "CPS";
        boolean result = false;
        String paramsValue = makeParams(params);
        cmd += paramsValue;

        // コマンド送信
        result = sdkCommon.sendCommand(cmd);
        if (false == result) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        ResponceDto resDto = sdkCommon.getResponse("CPS");

        // CPSレスポンス解析
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = errorInfo.getErrorCode();
        // Only INVALID_COMMAND, INVALID_STATUS and NOT_SUPPORT_COMMAND pass through. Every other
        // device error becomes UNKNOWN.
        if (errorCode == ErrorCode.NONE) {
            return;
        } else {
            if ((errorCode == ErrorCode.INVALID_COMMAND) ||
                    (errorCode == ErrorCode.INVALID_STATUS) ||
                    (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
                throw new CommException(errorCode);
            } else {
                // 該当しない場合は、未定義エラー
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }

    }

    /**
     * Scannerのパラメーターをマクロコマンドとして設定する.
     *
     * @param params	動作設定パラメータオブジェクト
     * @return パラメーターコマンド値
     */
    private String makeParams(CommScannerParams params) {

        // Builds ",id#value" items in a fixed id order. For example, auto power off on with
        // duration 300, every other flag off, buzzer disabled, each level at 01 and reconnect
        // REPAIRING gives
        // ",01#01,02#012C,03#00,10#00,11#00,12#01,13#01,14#01,15#00,21#00,22#00,23#00".
        boolean result = true;
        String cmd = "";
        String paramValue = "";

        paramValue = "";
        paramValue += ",";
        paramValue += "01";
        paramValue += "#";
        if (false == params.autopoweroff.settings) {
            paramValue += "00";
        } else {
            paramValue += "01";
            paramValue += ",";
            paramValue += "02";
            paramValue += "#";
            // Item 02 is written only when auto power off is on. "%04X" pads to at least four
            // upper-case hex digits, so 300 becomes "012C". Four is only a minimum: 65536 gives
            // "10000".
            paramValue += String.format("%04X", params.autopoweroff.duration);
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "03";
        paramValue += "#";
        if (false == params.powerSave) {
            paramValue += "00";
        } else {
            paramValue += "01";
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "10";
        paramValue += "#";
        if (false == params.notification.led) {
            paramValue += "00";
        } else {
            paramValue += "01";
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "11";
        paramValue += "#";
        switch (params.notification.sound.buzzer) {
            case ENABLE:
                paramValue += "01";
                break;
            case DISABLE:
                paramValue += "00";
                break;
            default:
                result = false;
                break;
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "12";
        paramValue += "#";
        switch (params.buzzerVolume) {
            case LOW:
                paramValue += "01";
                break;
            case MIDDLE:
                paramValue += "02";
                break;
            case LOUD:
                paramValue += "03";
                break;
            default:
                result = false;
                break;
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "13";
        paramValue += "#";
        switch (params.buzzerTone) {
            case LOW:
                paramValue += "01";
                break;
            case MEDIUM:
                paramValue += "02";
                break;
            case HIGH:
                paramValue += "03";
                break;
            default:
                result = false;
                break;
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "14";
        paramValue += "#";
        switch (params.buzzerDuration) {
            case SHORT:
                paramValue += "01";
                break;
            case MIDDLE:
                paramValue += "02";
                break;
            case LONG:
                paramValue += "03";
                break;
            default:
                result = false;
                break;
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "15";
        paramValue += "#";
        if (false == params.ponBuzzer) {
            paramValue += "00";
        } else {
            paramValue += "01";
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "21";
        paramValue += "#";
        if (false == params.batteryConf) {
            paramValue += "00";
        } else {
            paramValue += "01";
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "22";
        paramValue += "#";
        if (false == params.btbutton.disconnectPermit) {
            paramValue += "00";
        } else {
            paramValue += "01";
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "23";
        paramValue += "#";
        switch (params.btbutton.reConnect) {
            case REPAIRING:
                paramValue += "00";
                break;
            case WAITHOST:
                paramValue += "01";
                break;
            case ANY:
                paramValue += "02";
                break;
            default:
                result = false;
                break;
        }
        cmd += paramValue;

        // A single unmatched enum value empties the whole string instead of leaving a partial
        // list.
        if (false == result) {
            cmd = "";
        }

        return cmd;
    }

    /**
     * Scannerのパラメーターをメモリに保存する.
     *
     * @throws CommException
     */
    public void saveParams() throws CommException {
        String cmd = "CPW";
        boolean result = false;

        // コマンド送信
        result = sdkCommon.sendCommand(cmd);
        if (false == result) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        ResponceDto resDto = sdkCommon.getResponse("CPW");

        // CPWレスポンス解析
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = errorInfo.getErrorCode();
        if (errorCode == ErrorCode.NONE) {
            return;
        } else {
            // CPW passes through only INVALID_STATUS and NOT_SUPPORT_COMMAND, so an
            // INVALID_COMMAND from the device becomes UNKNOWN. CPG and BPG use the same narrower
            // mapping.
            if ((errorCode == ErrorCode.INVALID_STATUS) ||
                    (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
                throw new CommException(errorCode);
            } else {
                // 該当しない場合は、未定義エラー
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * Scannerのパラメーターを取得する.
     *
     * @return パラメータ設定値オブジェクト
     * @throws CommException
     */
    public CommScannerParams getParams() throws CommException {
        CommScannerParams params = new CommScannerParams();

        String cmd = "CPG";
        boolean result = false;
        String paramsValue = "";
        // Requests the same twelve ids that makeParams writes.
        paramsValue += ",01";        // 自動OFF設定
        paramsValue += ",02";        // 自動OFF時間
        paramsValue += ",03";        // 節電動作設定
        paramsValue += ",10";        // LED通知設定
        paramsValue += ",11";        // ブザー設定
        paramsValue += ",12";        // ブザー音量
        paramsValue += ",13";        // ブザー音調
        paramsValue += ",14";        // ブザー持続時間
        paramsValue += ",15";        // 電源ON時ブザー
        paramsValue += ",21";        // 電池残量読み取り設定
        paramsValue += ",22";        // Bluetoothボタン設定1
        paramsValue += ",23";        // Bluetoothボタン設定2
        cmd += paramsValue;

        // コマンド送信
        result = sdkCommon.sendCommand(cmd);
        if (false == result) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        ResponceDto resDto = sdkCommon.getResponse("CPG");

        // CPGレスポンス解析
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = errorInfo.getErrorCode();
        if (errorCode == ErrorCode.NONE) {
            // 正常時のみレスポンス解析
            splitResponse(resDto.responce, params);
        } else {
            if ((errorCode == ErrorCode.INVALID_STATUS) ||
                    (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
                throw new CommException(errorCode);
            } else {
                // 該当しない場合は、未定義エラー
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }

        return params;
    }

    /**
     * CPGレスポンス解析.
     *
     * @param response	CPG応答
     * @param params	Scannerパラメータ設定オブジェクト
     */
    private void splitResponse(String response, CommScannerParams params) {

        // The reply is read as ",id#value" items, the same shape makeParams writes. Ids missing
        // from the reply keep the defaults of the new CommScannerParams. Unknown ids and values
        // are logged and skipped.
        String[] res_array = response.split(",");
        for (int loop = 0; loop < res_array.length; loop++) {
            if (res_array[loop].indexOf("#") != -1) {
                String[] work = res_array[loop].split("#");
                switch (work[0]) {
                    case "01":    // 自動OFF設定
                        switch (work[1]) {
                            case "00":
                                params.autopoweroff.settings = false;
                                break;
                            case "01":
                                params.autopoweroff.settings = true;
                                break;
                            default:
                                LogUtil.i("splitResponse", "not support params");
                                break;
                        }
                        break;
                    case "02":    // 自動OFF時間
                        // The duration comes back as hex, so "012C" gives 300. A value that is not
                        // hex throws NumberFormatException out of getParams.
                        params.autopoweroff.duration = Integer.parseInt(work[1], 16);
                        break;
                    case "03":    // 節電動作設定
                        switch (work[1]) {
                            case "00":
                                params.powerSave = false;
                                break;
                            case "01":
                                params.powerSave = true;
                                break;
                            default:
                                LogUtil.i("splitResponse", "not support params");
                                break;
                        }
                        break;
                    case "10":    // LED通知設定
                        switch (work[1]) {
                            case "00":
                                params.notification.led = false;
                                break;
                            case "01":
                                params.notification.led = true;
                                break;
                            default:
                                LogUtil.i("splitResponse", "not support params");
                                break;
                        }
                        break;
                    case "11":    // ブザー設定
                        switch (work[1]) {
                            case "00":    // disable
                                params.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.DISABLE;
                                break;
                            case "01":    // enable
                                params.notification.sound.buzzer = CommScannerParams.Notification.Sound.Buzzer.ENABLE;
                                break;
                            default:
                                LogUtil.i("splitResponse", "not support params");
                                break;
                        }
                        break;
                    case "12":    // ブザー音量
                        switch (work[1]) {
                            case "01":    // low
                                params.buzzerVolume = CommScannerParams.BuzzerVolume.LOW;
                                break;
                            case "02":    // middle
                                params.buzzerVolume = CommScannerParams.BuzzerVolume.MIDDLE;
                                break;
                            case "03":    // loud
                                params.buzzerVolume = CommScannerParams.BuzzerVolume.LOUD;
                                break;
                            default:
                                LogUtil.i("splitResponse", "not support params");
                                break;
                        }
                        break;
                    case "13":    // ブザー音調
                        switch (work[1]) {
                            case "01":    // low
                                params.buzzerTone = CommScannerParams.BuzzerTone.LOW;
                                break;
                            case "02":    // medium
                                params.buzzerTone = CommScannerParams.BuzzerTone.MEDIUM;
                                break;
                            case "03":    // high
                                params.buzzerTone = CommScannerParams.BuzzerTone.HIGH;
                                break;
                            default:
                                LogUtil.i("splitResponse", "not support params");
                                break;
                        }
                        break;
                    case "14":    // ブザー持続時間
                        switch (work[1]) {
                            case "01":    // short
                                params.buzzerDuration = CommScannerParams.BuzzerDuration.SHORT;
                                break;
                            case "02":    // middle
                                params.buzzerDuration = CommScannerParams.BuzzerDuration.MIDDLE;
                                break;
                            case "03":    // long
                                params.buzzerDuration = CommScannerParams.BuzzerDuration.LONG;
                                break;
                            default:
                                LogUtil.i("splitResponse", "not support params");
                                break;
                        }
                        break;
                    case "15":    // 電源ON時ブザー
                        switch (work[1]) {
                            case "00":
                                params.ponBuzzer = false;
                                break;
                            case "01":
                                params.ponBuzzer = true;
                                break;
                            default:
                                LogUtil.i("splitResponse", "not support params");
                                break;
                        }
                        break;
                    case "21":    // 電池残量読み取り設定
                        switch (work[1]) {
                            case "00":
                                params.batteryConf = false;
                                break;
                            case "01":
                                params.batteryConf = true;
                                break;
                            default:
                                LogUtil.i("splitResponse", "not support params");
                                break;
                        }
                        break;
                    case "22":    // Bluetoothボタン設定1
                        switch (work[1]) {
                            case "00":
                                params.btbutton.disconnectPermit = false;
                                break;
                            case "01":
                                params.btbutton.disconnectPermit = true;
                                break;
                            default:
                                LogUtil.i("splitResponse", "not support params");
                                break;
                        }
                        break;
                    case "23":    // Bluetoothボタン設定2
                        switch (work[1]) {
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
                                LogUtil.i("splitResponse", "not support params");
                                break;
                        }
                        break;
                    default:
                        LogUtil.i("splitResponse", "not support params");
                        break;
                }
            } else {
                LogUtil.i("splitResponse", "not support params");
            }
        }
    }

    /**
     * Scannerのファームウェアバージョンを取得する.
     *
     * @return バージョン情報（Num.Num.Num形式）
     */
    public String getVersion() {
        String cmd = "VER";

        // コマンド送信
        sdkCommon.sendCommand(cmd);
        ResponceDto resDto = sdkCommon.getResponse("VER");

        // VERレスポンス解析
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = errorInfo.getErrorCode();
        if (errorCode != ErrorCode.NONE) {
            LogUtil.e("CommScanner", "getVersion: Failed to get scanner firmware version. Error message: " + errorCode.getErrorMessage());
            return null;
        }

        // Returns the reply from the first "Ver" onward, prefix included. An error returns null,
        // as in getSerialNum.
        return resDto.responce.substring(resDto.responce.indexOf("Ver"));
    }

    /**
     * 接続準備処理.
     *
     * <p>
     * RFIDScannerとBarcodeScannerのインスタンスは本メソッド内で取得。<br>
     * それ以外のModelとTypeの取得は別メソッド内にて実施。
     * </p>
     *
     * @throws CommException
     */
    public void claim() throws CommException {
        // Scannerの接続状態取得
        SDKCommon.ScannerState scannerState = sdkCommon.getScannerState();
        // Only a CLOSE state may claim. Claiming an open scanner fails with INVALID_STATUS before
        // anything is sent.
        if (SDKCommon.ScannerState.CLOSE != scannerState) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        }

        // 通信開始
        boolean result = sdkCommon.scannerOpen();
        if (false == result) {
            throw new CommException(ErrorCode.SESSION_NOT_ESTABLISHED);
        }

        // RFIDScannerインスタンス作成
        rfidScanner = new RFIDScanner(this);

        // SDK共通インスタンス設定
        rfidScanner.setSdkCommon(sdkCommon);
        // The RFID scanner and SDKCommon are linked both ways. The EPD instance below is an inner
        // class of this RFIDScanner and receives the same two references.
        sdkCommon.setRFIDScanner(rfidScanner);

        // EPDクラスインスタンス生成
        rfidScanner.epd = rfidScanner.new EPD();
        rfidScanner.epd.rfidScanner = rfidScanner;
        rfidScanner.epd.sdkCommon = sdkCommon;

        // BarcodeScannerインスタンス作成
        barcodeScanner = new BarcodeScanner(this);

        // SDK共通インスタンス設定
        barcodeScanner.setSdkCommon(sdkCommon);
        sdkCommon.setBarcodeScanner(barcodeScanner);

        // 少し待ってからスキャナー情報を取得する
        try {
            Log.d("CommScanner", "claim : waiting 100 ms..");
            // Waits 100 ms after opening before the first GET_INFO. An interrupt only cuts the
            // wait short and is logged.
            Thread.sleep(100);
        } catch(InterruptedException ex) {
            Log.d("CommScanner", "Thread.sleep : " + ex.getMessage());
        }

        // スキャナー機種. スキャナータイプ、スキャナー地域について尋ねる
        Map<String, String> scannerInfo = null;
        // Allows up to 10 retries, so GET_INFO is tried at most 11 times with no delay between
        // tries. On the 11th failure the session is closed and the last exception is rethrown.
        int retry_count = 0;
        while (true) {
            try {
                Log.d("CommScanner", "claim : getScannerInfo");
                scannerInfo = getScannerInfo();
                Log.d("CommScanner", "claim : getScannerInfo OK.");
                break;

            } catch(Exception ex) {
                if(retry_count < 10) {
                    if(ex instanceof CommException) {
                        Log.d("CommScanner", "claim : getScannerInfo NG (CommException). retry.. " + ((CommException)ex).getErrorCode().getErrorMessage());
                    } else {
                        Log.d("CommScanner", "claim : getScannerInfo NG (Exception). retry.. " + ex.getMessage());
                    }
                    retry_count++;
                    continue;
                } else {
                    // リトライ上限を超えたら切断してから例外を投げる
                    try {
                        // Close errors are swallowed so the caller sees the GET_INFO failure
                        // rather than the close failure.
                        close();
                    } catch (Exception closeEx) {
                    }
                    throw ex;
                }
            }
        }
        scannerModel = getModel(scannerInfo);
        scannerType = getType(scannerInfo);
        scannerRegion = getRegion(scannerInfo);
        // These checks only log. A null model or an unknown type does not fail claim, and the
        // fields keep the values that were read.
        try {
            if ((null == scannerModel) ||
                    (null == scannerType)) {
                throw new CommException(ErrorCode.HANDSHAKE_INVALID_FORMAT);
            }
            if (CommConst.CommScannerType.TYPE_UNKNOWN == scannerType) {
                throw new CommException(ErrorCode.HANDSHAKE_NO_REQUIRED_ITEM);
            }

        } catch (CommException e) {
            Log.d("CommScanner", "claim : " + e.getErrorCode().getErrorMessage());
        }

        try {
            // An RFIDException here is printed and does not fail claim.
            rfidScanner.getResponse();
        } catch (RFIDException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scannerの情報を取得する
     *
     * @return	情報
     * @throws CommException
     */
    private Map<String, String> getScannerInfo() throws CommException {
        Map<String, String> info = new HashMap<String, String>();
        String      cmd     = "GET_INFO";
        boolean     result  =  false;

        // コマンド送信
        result = sdkCommon.sendCommand(cmd);
        if (false == result) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        }

        ResponceDto resDto = sdkCommon.getResponse("GET_INFO");
        ResponseDtoErrorInfo errorInfo	= new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = errorInfo.getErrorCode();
        // Only COMMUNICATION_TIMEOUT is thrown, and that is what makes claim retry. Any other
        // error returns the empty map, so model and region become null and the type becomes
        // TYPE_UNKNOWN.
        if (errorCode != ErrorCode.NONE) {
            if(errorCode == ErrorCode.COMMUNICATION_TIMEOUT) {
                throw new CommException(errorCode);
            } else {
                // 空の情報を返して処理中断
                return info;
            }
        }

        // The reply is read as "key=value" fields separated by ",". For example, "Model=AB,Rfid=1"
        // gives {Model=AB, Rfid=1}. A field without "=" is ignored, and one with an empty key is
        // skipped.
        String[]    res_array   = resDto.responce.split(",");

        for (int loop = 0; loop < res_array.length; loop++) {
            if (res_array[loop].indexOf ("=") != -1) {
                String[]    work    = res_array[loop].split("=");
                if (false == work[0].equals ("")) {
                    // "key=" splits to a single element and is stored with an empty value. For
                    // "a=b=c" only "b" is kept. A repeated key keeps its last value.
                    if (work.length > 1) {
                        info.put(work[0], work[1]);
                    }
                    else {
                        info.put(work[0], "");
                    }
                }
            }
        }

        return info;
    }

    /**
     * 切断準備処理.
     *
     * <p>
     * インスタンス類、Model、Type、地域の null 初期化は本メソッド内で実施。
     * </p>
     *
     * @throws CommException
     */
    public void close() throws CommException {
        // Scannerの接続状態取得
        SDKCommon.ScannerState scannerState = sdkCommon.getScannerState();
        // Only an OPEN session can be closed.
        if (SDKCommon.ScannerState.OPEN != scannerState) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        }

        // 通信切断
        boolean result = sdkCommon.scannerClose();
        if (false == result) {
            throw new CommException(ErrorCode.CLOSE_TIMEOUT);
        }

        // Cleared only after scannerClose succeeds. On CLOSE_TIMEOUT the scanners, model, type and
        // region keep their values.
        rfidScanner = null;
        barcodeScanner = null;
        scannerModel = null;
        scannerType = null;
        scannerRegion = null;

    }

    /**
     * 接続相手のBluetoothアドレス取得.
     *
     * @return 設定情報
     */
    public String getBTAddress() {
        return sdkCommon.device.getAddress();
    }

    /**
     * 接続相手のBluetoothローカルネーム取得.
     *
     * @return 設定情報
     */
    public String getBTLocalName() {
        return sdkCommon.device.getName();
    }

    /**
     * RFIDScannerクラスを取得する.
     * <p>
     * 無線通信接続時のみ有効。
     * </p>
     *
     * @return RFIDScannerオブジェクト
     */
    public RFIDScanner getRFIDScanner() {
        // Null before claim and after a successful close.
        return rfidScanner;
    }

    /**
     * Scannerのパ－ト番号を取得する.
     *
     * @return パ－ト番号（10桁固定）
     */
    public String getPartNum() {
        String cmd = "IDF";

        // コマンド送信
        sdkCommon.sendCommand(cmd);

        // レスポンス解析
        ResponceDto resDto = sdkCommon.getResponse("IDF");
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = errorInfo.getErrorCode();
        if (errorCode != ErrorCode.NONE) {
            LogUtil.e("CommScanner", "getPartNum: Failed to get part number. Error message: " + errorCode.getErrorMessage());
            return null;
        }

        // 成功時のみパート番号取り出し
        String pn = resDto.responce.substring(resDto.responce.indexOf("ID."));
        if (false == pn.equals("")) {
            if (20 == pn.length()) {
                // Uses the same prefix handling as getSerialNum. A 20-character tail yields
                // characters 4 to 13, the 10 characters the javadoc promises. Other lengths come
                // back whole.
                pn = pn.substring(4, 14);
            }
        }

        return pn;
    }

    /**
     * BarcodeScannerクラスを取得する.
     * <p>
     * 無線通信接続時のみ有効。
     * </p>
     *
     * @return BarcodeScannerオブジェクト
     */
    public BarcodeScanner getBarcodeScanner() {
        // Null before claim and after a successful close.
        return barcodeScanner;
    }

    /**
     * Scannerのモデル名
     *
     * @return ScannerModel
     */
    public String getModel() {
        return scannerModel;
    }

    /**
     * Scannerのモデル文字列を取得する.
     *
     */
    private static String getModel(Map<String, String> info) {
        String model = null;
        if (null != info) {
            // Null for a null map, an empty map or a missing "Model" key.
            if ((info.size() > 0)                && (true == info.containsKey("Model")))	{ model = info.get("Model");  }
        }
        return model;
    }

    /**
     * ScannerのBluetooth設定を行う.
     *
     * @param bts	動作設定パラメータオブジェクト
     * @throws CommException
     */
    public void setBtSettings(CommScannerBtSettings bts) throws CommException {

        if (null == bts) {
            throw new NullPointerException();
        }

        String cmd = "BPS";
        boolean result = false;
        String btsValue = makeBtSettings(bts);
        // An empty string means a field was rejected, so nothing is sent to the scanner.
        if (true == btsValue.equals("")) {
            // 失敗
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }
        cmd += btsValue;

        // コマンド送信
        result = sdkCommon.sendCommand(cmd);
        if (false == result) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        ResponceDto resDto = sdkCommon.getResponse("BPS");

        // BPSレスポンス解析
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = errorInfo.getErrorCode();
        if (errorCode == ErrorCode.NONE) {
            return;
        } else {
            if ((errorCode == ErrorCode.INVALID_COMMAND) ||
                    (errorCode == ErrorCode.INVALID_STATUS) ||
                    (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
                throw new CommException(errorCode);
            } else {
                // 該当しない場合は、未定義エラー
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * ScannerのBluetooth設定をマクロコマンドとして設定する.
     *
     * @param bts	動作設定パラメータオブジェクト
     * @return パラメーターコマンド値
     */
    private String makeBtSettings(CommScannerBtSettings bts) {

        // Every item is always written, the master items included. Even a slave-mode setting
        // therefore needs a 12-character address, a 1 to 16 character local name and 1 to 8
        // character PIN codes. A null string field throws NullPointerException from length().
        boolean result = true;
        String cmd = "";
        String paramValue = "";

        paramValue = "";
        paramValue += ",";
        paramValue += "01";
        paramValue += "#";
        switch (bts.mode) {
            case SLAVE:
                paramValue += "00";
                break;
            case MASTER:
                paramValue += "01";
                break;
            case AUTO:
                paramValue += "02";
                break;

            default:
                result = false;
                break;
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "11";
        paramValue += "#";
        switch (bts.slave.waitingTime) {
            case T2MIN:
                paramValue += "00";
                break;
            case T4MIN:
                paramValue += "01";
                break;
            case T10MIN:
                paramValue += "02";
                break;
            case T30MIN:
                paramValue += "03";
                break;
            case NONE:
                paramValue += "FF";
                break;

            default:
                result = false;
                break;
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "12";
        paramValue += "#";
        if (false == bts.slave.stealth) {
            paramValue += "00";
        } else {
            paramValue += "01";
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "13";
        paramValue += "#";
        if ((0 < bts.slave.pincode.length()) &&
                (8 >= bts.slave.pincode.length())) {
            // Accepts 1 to 8 characters. The PIN is appended unchanged.
            paramValue += bts.slave.pincode;
        } else {
            result = false;
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "21";
        paramValue += "#";
        switch (bts.master.connectedTo) {
            case BtAddress:
                paramValue += "00";
                break;
            case LocalName:
                paramValue += "01";
                break;

            default:
                result = false;
                break;
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "22";
        paramValue += "#";
        // Exactly 12 characters are required. Only the length is checked, not the characters.
        if (12 == bts.master.btAddress.length()) {
            paramValue += bts.master.btAddress;
        } else {
            result = false;
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "23";
        paramValue += "#";
        // Accepts 1 to 16 characters. The name is appended unchanged.
        if ((0 < bts.master.localName.length()) &&
                (16 >= bts.master.localName.length())) {
            paramValue += bts.master.localName;
        } else {
            result = false;
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "24";
        paramValue += "#";
        if ((0 < bts.master.pincode.length()) &&
                (8 >= bts.master.pincode.length())) {
            paramValue += bts.master.pincode;
        } else {
            result = false;
        }
        cmd += paramValue;

        paramValue = "";
        paramValue += ",";
        paramValue += "25";
        paramValue += "#";
        switch (bts.master.tryingTime) {
            case T30SEC:
                paramValue += "00";
                break;
            case NONE:
                paramValue += "FF";
                break;

            default:
                result = false;
                break;
        }
        cmd += paramValue;

        // Any failed check returns "", which setBtSettings turns into INVALID_COMMAND before
        // anything is sent.
        if (false == result) {
            cmd = "";
        }

        return cmd;
    }

    /**
     * ScannerのBluetooth設定を取得する.
     *
     * @return パラメータ設定値オブジェクト
     * @throws CommException
     */
    public CommScannerBtSettings getBtSettings() throws CommException {
        CommScannerBtSettings bts = new CommScannerBtSettings();

        String cmd = "BPG";
        boolean result = false;
        String paramsValue = "";
        paramsValue += ",01";        // モード
        paramsValue += ",11";        // 受付待ち時間
        paramsValue += ",12";        // ステルスモード設定
        paramsValue += ",13";        // PINコード
        paramsValue += ",21";        // 接続先機器選択
        paramsValue += ",22";        // 接続先Bluetoothアドレス
        paramsValue += ",23";        // 接続先ローカルネーム
        paramsValue += ",24";        // 接続先PINコード
        paramsValue += ",25";        // 探索時間
        cmd += paramsValue;

        // コマンド送信
        result = sdkCommon.sendCommand(cmd);
        if (false == result) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        ResponceDto resDto = sdkCommon.getResponse("BPG");

        // BPGレスポンス解析
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = errorInfo.getErrorCode();
        if (errorCode == ErrorCode.NONE) {
            // 正常時のみレスポンス解析
            splitBtSettings(resDto.responce, bts);
        } else {
            if ((errorCode == ErrorCode.INVALID_STATUS) ||
                    (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
                throw new CommException(errorCode);
            } else {
                // 該当しない場合は、未定義エラー
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }

        return bts;
    }

    /**
     * BPGレスポンス解析.
     *
     * @param response	BPG応答
     * @param bts	Scannerパラメータ設定オブジェクト
     */
    private void splitBtSettings(String response, CommScannerBtSettings bts) {

        // Uses the same ",id#value" layout that makeBtSettings writes. Ids missing from the reply
        // keep the defaults of the new CommScannerBtSettings.
        String[] res_array = response.split(",");
        for (int loop = 0; loop < res_array.length; loop++) {
            if (res_array[loop].indexOf("#") != -1) {
                String[] work = res_array[loop].split("#");
                switch (work[0]) {
                    case "01":    // モード
                        switch (work[1]) {
                            case "00":
                                bts.mode = CommScannerBtSettings.Mode.SLAVE;
                                break;
                            case "01":
                                bts.mode = CommScannerBtSettings.Mode.MASTER;
                                break;
                            case "02":
                                bts.mode = CommScannerBtSettings.Mode.AUTO;
                                break;
                            default:
                                LogUtil.i("splitBtSettings", "not support params");
                                break;
                        }
                        break;
                    case "11":    // 受付待ち時間
                        switch (work[1]) {
                            case "00":
                                bts.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T2MIN;
                                break;
                            case "01":
                                bts.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T4MIN;
                                break;
                            case "02":
                                bts.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T10MIN;
                                break;
                            case "03":
                                bts.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.T30MIN;
                                break;
                            case "FF":
                                bts.slave.waitingTime = CommScannerBtSettings.Slave.WaitingTime.NONE;
                                break;
                            default:
                                LogUtil.i("splitBtSettings", "not support params");
                                break;
                        }
                        break;
                    case "12":    // ステルスモード設定
                        switch (work[1]) {
                            case "00":
                                bts.slave.stealth = false;
                                break;
                            case "01":
                                bts.slave.stealth = true;
                                break;
                            default:
                                LogUtil.i("splitBtSettings", "not support params");
                                break;
                        }
                        break;
                    case "13":    // PINコード
                        // String values are copied exactly as returned, without the length checks
                        // that makeBtSettings applies.
                        bts.slave.pincode = work[1];
                        break;
                    case "21":    // 接続先
                        switch (work[1]) {
                            case "00":
                                bts.master.connectedTo = CommScannerBtSettings.Master.ConnectedTo.BtAddress;
                                break;
                            case "01":
                                bts.master.connectedTo = CommScannerBtSettings.Master.ConnectedTo.LocalName;
                                break;
                            default:
                                LogUtil.i("splitBtSettings", "not support params");
                                break;
                        }
                        break;
                    case "22":    // 接続先Bluetoothアドレス
                        bts.master.btAddress = work[1];
                        break;
                    case "23":    // 接続先ローカルネーム
                        bts.master.localName = work[1];
                        break;
                    case "24":    // 接続先PINコード
                        bts.master.pincode = work[1];
                        break;
                    case "25":    // 探索時間
                        switch (work[1]) {
                            case "00":
                                bts.master.tryingTime = CommScannerBtSettings.Master.TryingTime.T30SEC;
                                break;
                            case "FF":
                                bts.master.tryingTime = CommScannerBtSettings.Master.TryingTime.NONE;
                                break;
                            default:
                                LogUtil.i("splitBtSettings", "not support params");
                                break;
                        }
                        break;
                    default:
                        LogUtil.i("splitBtSettings", "not support params");
                        break;
                }
            } else {
                LogUtil.i("splitBtSettings", "not support params");
            }
        }
    }

    /**
     * ブザー
     *
     * @param b_type ブザータイプ
     * @throws CommException 通信例外
     */
    public void buzzer(CommConst.CommBuzzerType b_type) throws CommException {
        boolean result = true;

        // Checked before the switch because switching on a null enum throws NullPointerException.
        if (null == b_type) {
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }

        String cmd = "";
        switch (b_type) {
            case B1:
                cmd = "B1";
                break;
            case B2:
                cmd = "B2";
                break;
            case B3:
                cmd = "B3";
                break;
            default:
                result = false;
                break;
        }

        if (true == result) {
            // コマンド送信
            result = sdkCommon.sendCommand(cmd);
            if (false == result) {
                throw new CommException(ErrorCode.INVALID_STATUS);
            }
            // The response is matched by the command text itself, for example "B2".
            ResponceDto resDto = sdkCommon.getResponse(cmd);

            // レスポンス確認
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
            ErrorCode errorCode = errorInfo.getErrorCode();
            if (errorCode == ErrorCode.NONE) {
                return;
            } else {
                if ((errorCode == ErrorCode.INVALID_COMMAND) ||
                        (errorCode == ErrorCode.INVALID_STATUS) ||
                        (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
                    throw new CommException(errorCode);
                } else {
                    // 該当しない場合は、未定義エラー
                    throw new CommException(ErrorCode.UNKNOWN);
                }
            }
        } else {
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }
    }

    /**
     * LED
     *
     * @param led_type  LEDタイプ
     * @param led_color LEDの色
     * @throws CommException 通信例外
     */
    public void setLED(CommConst.CommLEDType led_type, CommConst.CommLEDColor led_color) throws CommException {
        boolean result = true;

        if ((led_type == null) || (led_color == null)) {
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }

        String cmd = "";
        // LED1 uses "L" alone. For example, LED1 with RED sends "LR" and LED3 with GREEN sends
        // "L3G". The response is awaited under that same text.
        switch (led_type) {
            case LED1:
                cmd = "L";
                break;
            case LED2:
                cmd = "L2";
                break;
            case LED3:
                cmd = "L3";
                break;
            default:
                result = false;
                break;
        }

        switch (led_color) {
            case RED:
                cmd += "R";
                break;
            case ORANGE:
                cmd += "O";
                break;
            case BLUE:
                cmd += "B";
                break;
            case GREEN:
                cmd += "G";
                break;
            default:
                result = false;
                break;
        }

        if (true == result) {
            // コマンド送信
            result = sdkCommon.sendCommand(cmd);
            if (false == result) {
                throw new CommException(ErrorCode.INVALID_STATUS);
            }
            ResponceDto resDto = sdkCommon.getResponse(cmd);

            // レスポンス確認
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
            ErrorCode errorCode = errorInfo.getErrorCode();
            if (errorCode == ErrorCode.NONE) {
                return;
            } else {
                if ((errorCode == ErrorCode.INVALID_COMMAND) ||
                        (errorCode == ErrorCode.INVALID_STATUS) ||
                        (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
                    throw new CommException(errorCode);
                } else {
                    // 該当しない場合は、未定義エラー
                    throw new CommException(ErrorCode.UNKNOWN);
                }
            }
        } else {
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }
    }

    /**
     * スキャナパラメータ初期化処理
     *
     * @param init_type 初期化するパラメータの種類
     */
    public void init(CommConst.CommInitType init_type) throws CommException {
        boolean result = true;

        String cmd = "PINIT";
        // There is no null check here, so a null init_type throws NullPointerException from this
        // switch.
        switch (init_type) {
            case COMM_PARAMS:
                cmd += ",00";
                break;
            case BT_PARAMS:
                cmd += ",01";
                break;
            case RFID_PARAMS:
                cmd += ",02";
                break;
            case ALL_PARAMS:
                cmd += ",03";
                break;
            case BARCODE_PARAMS:
                cmd += ",04";
                break;
            default:
                result = false;
                break;
        }

        if (true == result) {
            // コマンド送信
            result = sdkCommon.sendCommand(cmd);
            if (false == result) {
                throw new CommException(ErrorCode.INVALID_STATUS);
            }
            // Waits with an explicit 20000L limit instead of the default getResponse wait.
            ResponceDto resDto = sdkCommon.getResponse("PINIT", 20000L);

            // レスポンス確認
            ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
            ErrorCode errorCode = errorInfo.getErrorCode();
            if (errorCode == ErrorCode.NONE) {
                return;
            } else {
                if ((errorCode == ErrorCode.INVALID_COMMAND) ||
                        (errorCode == ErrorCode.INVALID_STATUS) ||
                        (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
                    throw new CommException(errorCode);
                } else {
                    // 該当しない場合は、未定義エラー
                    throw new CommException(ErrorCode.UNKNOWN);
                }
            }
        } else {
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }
    }

    /**
     * Scannerステータス系リスナーの登録を行う.
     *
     * @param listener	リスナークラスのオブジェクト
     */
    public void addStatusListener(ScannerStatusListener listener) {
        if (null != listener) {
            // Synchronizes on the list object itself.
            synchronized (sdkCommon.scannerStatusListenerList) {
                sdkCommon.scannerStatusListenerList.add(listener);
            }
        }
    }

    /**
     * リスナーの登録解除を行う.
     *
     * @param listener	削除するリスナークラスのオブジェクト
     */
    public void removeStatusListener(ScannerStatusListener listener) {
        if (null != listener) {
            synchronized (sdkCommon.scannerStatusListenerList) {
                sdkCommon.scannerStatusListenerList.remove(listener);
            }
        }
    }

    /**
     * Scanner物理ボタン押下状態系リスナーの登録を行う.
     *
     * @param listener	リスナークラスのオブジェクト
     */
    public void addKeyStatusListener(ScannerKeyStatusListener listener) {
        // KSRES,01 is sent on every call, even for a null listener, and its response is not
        // checked.
        String cmd = "KSRES,01";
        // コマンド送信
        sdkCommon.sendCommand(cmd);
        sdkCommon.getResponse("KSRES");

        if (null != listener) {
            // The key listener list is guarded by listScannerKeyStatusListenerLock, not by the
            // list itself as the status listener list is. Adding and removing must hold that same
            // lock.
            synchronized (sdkCommon.listScannerKeyStatusListenerLock) {
                sdkCommon.scannerKeyStatusListenerList.add(listener);
            }
        }
    }

    /**
     * 物理ボタン状態系リスナーの登録解除を行う.
     *
     * @param listener	削除するリスナークラスのオブジェクト
     */
    public void removeKeyStatusListener(ScannerKeyStatusListener listener) {
        if (null != listener) {
            synchronized (sdkCommon.listScannerKeyStatusListenerLock) {
                sdkCommon.scannerKeyStatusListenerList.remove(listener);
            }
        }

        // Whenever the list is empty after removal, KSRES,00 is sent. This includes the case where
        // the listener was null or was never registered.
        if (0 == sdkCommon.scannerKeyStatusListenerList.size()) {
            String cmd = "KSRES,00";
            // コマンド送信
            sdkCommon.sendCommand(cmd);
            sdkCommon.getResponse("KSRES");
        }
    }

    /**
     * 現在のスキャナ物理ボタン状態を取得
     * @param k_name 物理ボタン名称
     * @return 現在の状態
     */
    public CommConst.ScannerKeyStatus getCurrentKeyStatus(CommConst.ScannerKeyName k_name)
            throws CommException {
        CommConst.ScannerKeyStatus currentKeyStatus = null;

        // Only TRIGGER is supported. Any other name, or null, fails before anything is sent.
        if (CommConst.ScannerKeyName.TRIGGER != k_name) {
            throw new CommException(ErrorCode.INVALID_COMMAND);
        }

        String cmd = "KSG,01";
        // コマンド送信
        boolean result = sdkCommon.sendCommand(cmd);
        if (false == result) {
            throw new CommException(ErrorCode.INVALID_STATUS);
        }
        ResponceDto resDto = sdkCommon.getResponse("KSG");

        // KSGレスポンス解析
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = errorInfo.getErrorCode();
        if (errorCode == ErrorCode.NONE) {
            // 正常時のみレスポンス解析
            String[]    s_array   = resDto.responce.split("#");
            // The state is the text between the first and second "#". "00" is RELEASE, "01" is
            // PRESS, and anything else throws UNKNOWN.
            switch (s_array[1]) {
                case "00":
                    currentKeyStatus = CommConst.ScannerKeyStatus.RELEASE;
                    break;
                case "01":
                    currentKeyStatus = CommConst.ScannerKeyStatus.PRESS;
                    break;
                default:
                    throw new CommException(ErrorCode.UNKNOWN);
            }
        } else {
            if ((errorCode == ErrorCode.INVALID_COMMAND) ||
                    (errorCode == ErrorCode.INVALID_STATUS) ||
                    (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
                throw new CommException(errorCode);
            } else {
                // 該当しない場合は、未定義エラー
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }

        return currentKeyStatus;
    }

    /**
     * スキャナタイプを取得する.
     *
     * @return ScannerType
     */
    public CommConst.CommScannerType getType() {
        return scannerType;
    }

    /**
     * スキャナタイプ文字列を取得する.
     *
     */
    public static CommConst.CommScannerType getType(Map<String, String> info) {
        if (null != info) {
            CommConst.CommScannerType result = CommConst.CommScannerType.TYPE_UNKNOWN;
            if ((info.size() > 0)                       &&
                    (true == info.containsKey("1D"))	&&
                    (true == info.containsKey("2D"))	&&
                    (true == info.containsKey("Rfid"))) {
                // Joins the three flags in 1D, 2D, Rfid order. For example, 1D=1, 2D=1, Rfid=0
                // gives "110", which is TYPE_2D. Whenever 2D is "1", the 1D flag does not change
                // the result.
                String type = (info.get("1D") + info.get("2D") + info.get("Rfid"));
                switch (type) {
                    case "000":	result = CommConst.CommScannerType.TYPE_UNKNOWN;	break;
                    case "001":	result = CommConst.CommScannerType.TYPE_RFID;		break;
                    case "010":	result = CommConst.CommScannerType.TYPE_2D;			break;
                    case "011":	result = CommConst.CommScannerType.TYPE_2D_RFID;	break;
                    case "100":	result = CommConst.CommScannerType.TYPE_1D;			break;
                    case "101":	result = CommConst.CommScannerType.TYPE_RFID;		break;
                    case "110":	result = CommConst.CommScannerType.TYPE_2D;			break;
                    case "111":	result = CommConst.CommScannerType.TYPE_2D_RFID;	break;
                    // Any flag other than "0" or "1", or a missing key, leaves TYPE_UNKNOWN. Only
                    // a null map gives null.
                    default:	break;
                }
            }

            return result;
        }
        return null;
    }

    /**
     * スキャナ地域を取得する.
     *
     * @return ScannerRegion
     */
    public String getRegion() {
        return scannerRegion;
    }

    /**
     * スキャナ地域文字列を取得する.
     *
     */
    private static String getRegion(Map<String, String> info) {
        String region;
        if (info != null) {
            // Reads "RfDest". Null when the key is missing or the map is null.
            if ((info.size() > 0) && (info.containsKey("RfDest"))) {
                region = info.get("RfDest");
            } else {
                region = null;
            }
        } else {
            region = null;
        }

        return region;
    }

    /**
     * ファームウェアの更新(Bluetooth)
     *
     * @param in ファームウェアの入力ストリーム
     * @throws CommException
     */
    public void upgradeFirmware(InputStream in) throws CommException {
        byte[] binaryFile =  inputStreamToBinary(in);
        // An empty stream and a read failure both arrive here as a zero-length array. Both fail
        // with INVALID_FILE before any command is sent.
        if(binaryFile.length == 0) {
            throw new CommException(ErrorCode.INVALID_FILE);
        }

        // 更新準備
        String cmd = "SYSMDFY2";
        cmd += "," + "02";	// 固定値
        // READY is set before the command is sent. A state change that arrives right after the
        // send is therefore not overwritten by this assignment. A failed send puts IDLE back.
        sdkCommon.updateState = SDKCommon.UpdateState.READY;
        boolean result = sdkCommon.sendCommand(cmd);
        if (false == result) {
            // 失敗の場合
            sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
            throw new CommException(ErrorCode.INVALID_STATUS);
        }

        // 更新許可待ち
        long startTimeMillis = System.currentTimeMillis();
        int timeoutTimeMillis = 3000;
        // Busy-waits with no sleep while updateState stays READY. The loop ends only when the
        // state is changed outside this method, or after 3000 ms, when IDLE is restored and
        // COMMUNICATION_TIMEOUT is thrown.
        while((sdkCommon.updateState == SDKCommon.UpdateState.READY)) {
            if(System.currentTimeMillis() - startTimeMillis > timeoutTimeMillis) {
                sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
                throw new CommException(ErrorCode.COMMUNICATION_TIMEOUT);
            }
        }

        // 更新許可をもらったので更新開始
        if(sdkCommon.updateState == SDKCommon.UpdateState.UPDATING) {
            boolean res = sdkCommon.sendXmodem1k(binaryFile);
            if(res) {
                sdkCommon.updateState = SDKCommon.UpdateState.FINISHING;
            } else {
                sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
            }
        }

        // 更新完了後、Scannerの再スタートを待つ
        startTimeMillis = System.currentTimeMillis();
        int waitingTime = 3000;
        // Fixed 3000 ms spin whatever the outcome. Together with the 30000 ms limit below, a run
        // can spend over 33 s after permission, plus up to 3 s waiting for permission.
        while((System.currentTimeMillis() - startTimeMillis) < waitingTime) {}

        // Scannerからの更新完了通知待ち
        startTimeMillis = System.currentTimeMillis();
        int waitingTimeToGetResponse = 30000;
        // Ends when updateState leaves FINISHING. If the transfer failed, the state is already
        // IDLE and this wait is skipped.
        while(sdkCommon.updateState == SDKCommon.UpdateState.FINISHING) {
            if(System.currentTimeMillis() - startTimeMillis > waitingTimeToGetResponse) {
                sdkCommon.updateState = SDKCommon.UpdateState.IDLE;
                throw new CommException(ErrorCode.COMMUNICATION_TIMEOUT);
            }
        }

        // SYSMDFY2レスポンス解析
        ResponceDto resDto = sdkCommon.getResponse("SYSMDFY2");
        ResponseDtoErrorInfo errorInfo = new ResponseDtoErrorInfo(resDto);
        ErrorCode errorCode = errorInfo.getErrorCode();
        if (errorCode == ErrorCode.NONE) {
            return;
        } else {
            if ((errorCode == ErrorCode.INVALID_COMMAND) ||
                    (errorCode == ErrorCode.COMMUNICATION_TIMEOUT) ||
                    (errorCode == ErrorCode.INVALID_STATUS) ||
                    (errorCode == ErrorCode.INVALID_MODEL) ||
                    (errorCode == ErrorCode.INVALID_VERSION) ||
                    (errorCode == ErrorCode.INVALID_FILE) ||
                    (errorCode == ErrorCode.SCANNER_WRITE_FIRMWARE) ||
                    (errorCode == ErrorCode.SCANNER_INCOMPLETE_UPGRADE) ||
                    (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)) {
                throw new CommException(errorCode);
            } else {
                // 該当しない場合は、未定義エラー
                throw new CommException(ErrorCode.UNKNOWN);
            }
        }
    }

    /**
     * inputStreamをbyte配列に変換する
     *
     * @param in inputStream
     * @return bytes 例外等でinputStreamがbyte配列に変換ができなかった場合は、長さが0のbyte配列を返す
     */
    private byte[] inputStreamToBinary(InputStream in) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads in 32768-byte chunks until read returns -1. The stream is not closed here, so the
        // caller keeps ownership of it.
        byte[] buf = new byte[32768];
        int size = 0;

        try {
            while ((size = in.read(buf, 0, buf.length)) != -1) {
                byteArrayOutputStream.write(buf, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException drops the bytes read so far. The empty array is the failure signal
            // that upgradeFirmware checks.
            return new byte[]{};
        }
        return byteArrayOutputStream.toByteArray();
    }
}
