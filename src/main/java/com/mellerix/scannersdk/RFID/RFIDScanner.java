/*
 * Drives an RFID reader by formatting comma-separated text commands, sending them through the
 * SDKCommon given to setSdkCommon, and turning each reply into an ErrorCode that becomes an
 * RFIDException when it is not NONE. Tag operations (inventory, read, write, lock, kill) first
 * switch the reader into RFID mode with CMU and then send their own command. Write, lock and kill
 * also wait for a later result in getTagResponse, and they send RFUS in a finally block. Settings,
 * filters and response formats go out as numbered key#value items and are parsed back the same
 * way. Many public methods pass on only a per-method set of error codes and report anything else
 * as UNKNOWN. The inner EPD class reuses the same send-and-check pattern for e-paper panels
 * through its public sdkCommon and rfidScanner fields.
 */
package com.mellerix.scannersdk.RFID;

import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Common.SDKCommon;
import com.mellerix.scannersdk.Const.RFIDColor;
import com.mellerix.scannersdk.Dto.RFIDScannerFilter;
import com.mellerix.scannersdk.Dto.RFIDScannerSettings;
import com.mellerix.scannersdk.Dto.ResponceDto;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.Exception.ResponseDtoErrorInfo;
import com.mellerix.scannersdk.Listener.RFIDDataDelegate;
import com.mellerix.scannersdk.Util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Every command method reads sdkCommon, so setSdkCommon must be called after construction and
 * before any other method here.
 */
public class RFIDScanner {
	/**
	 @~japanese
	 @brief RFIDの実行クラス

	 @~english
	 @brief RFID execution class
	*/

	// 共通クラスオブジェクト
	private SDKCommon sdkCommon;

	// ScannerCommunicationクラスオブジェクト
	public CommScanner commonScanner;

	/**
	 * Result slot for write, lock, kill and EPD.writeEpaper: each sets it to null before sending,
	 * and getTagCommResult polls it until some other caller stores an ErrorCode. NONE means
	 * success; any other code is thrown.
	 */
	public ErrorCode getTagResponse = null;
	/**
	 * Cached response-format flags. setResponse copies the requested values here once the reader
	 * accepts them, and getResponse copies the values it reads back; neither method sets
	 * responseIndex.
	 */
	public boolean responseIndex = true;
	public boolean responsePc = true;
	public boolean responseRssi = true;
	public boolean responseAntenna = true;
	public boolean responsePolarization = true;
	public boolean responseCh = false;
	public boolean responsePhase = false;
	/**
	 * Object for EPD Controllers
	 */
	public EPD epd;


	/**
	 * Stores only the communication object; sdkCommon stays unset until setSdkCommon is called.
	 */
	public RFIDScanner(CommScanner scanner) {
		commonScanner = scanner;
	}

	public void setSdkCommon(SDKCommon sdkCommon) {
		this.sdkCommon = sdkCommon;
	}

	private boolean command(String command) {
		sdkCommon.sendCommand(command);
		return true;
	}

	/**
	 @~japanese
	 @brief インベントリーを開始します。

	 BATCH情報をクリアしてから開始します。 \n
	 @exception RFIDException

	 @~english
	 @brief Start the inventory.

	 The BATCH information is cleared before starting. \n
	 @exception RFIDException
	*/
	public void openInventory() throws RFIDException {
		// Each step throws on failure and stops the sequence, so a rejected CMU means neither the
		// batch command nor RFUI is sent.
		try {
			// RFIDモードに切り替え
			setRFIDScanMode();

			// SEEK設定、BATCH情報クリア
			clearBatch();

			// インベントリーを実行する
			openInventorySub();

		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			// Only these four codes pass through unchanged. Every other code, including
			// INVALID_COMMAND, which the index overload keeps, is reported as UNKNOWN.
			switch (errorCode) {
				case COMMUNICATION_TIMEOUT:	 // 通信タイムアウト
				case INVALID_STATUS:	 	 // 無効なステータス
				case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
				case SCANNER_CHARGING:		 // ハンディースキャナのチャージング中
					throw e;
				default:
					throw new RFIDException(ErrorCode.UNKNOWN);
			}
		}
		return;
	}

	/**
	 @~japanese
	 @brief BATCHの指定位置からインベントリーを開始します。

	 @param[in] index   　　　:BATCHにおけるデータ位置(0-n)
	 @exception RFIDException

	 @~english
	 @brief Start the inventory from the specified position in BATCH.

	 @param[in] index:Data location in BATCH (0-n)
	 @exception RFIDException
	*/
	public void openInventory(int index) throws RFIDException {
		// Same sequence as openInventory() except that BATCH_SEEK carries the index (see seek)
		// instead of clearing the batch. For example, 12 positions the reader at entry 000012
		// before RFUI.
		try {
			// RFIDモードに切り替え
			setRFIDScanMode();

			// Seek設定
			seek(index);

			// インベントリーを実行する
			openInventorySub();

		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			switch (errorCode) {
				case COMMUNICATION_TIMEOUT:	 // 通信タイムアウト
				case INVALID_STATUS:	 	 // 無効なステータス
				case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
				case SCANNER_CHARGING:		 // ハンディースキャナのチャージング中
				case INVALID_COMMAND:	 	 // 無効なコマンド
					throw e;
				default:
					throw new RFIDException(ErrorCode.UNKNOWN);
			}
		}
	}

	/**
	 @~
	 インベントリーを実行します。(RFUI)
	 @exception RFIDException
	*/
	private void openInventorySub() throws RFIDException {
		// トリガ押下で魚群リード実行
		String command = "RFUI";
		// RFUI is sent without checking the send result, so a failed send shows up only through
		// the reply that getResponse returns for the RFUI key.
		sdkCommon.sendCommand(command);

		ResponceDto dto = sdkCommon.getResponse(command);

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		// ResponseDtoErrorInfo maps the reply to an ErrorCode. Anything other than NONE becomes
		// the exception that openInventory then filters.
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// リード時エラーチェック
		if(errorCode != ErrorCode.NONE) {
			throw new RFIDException(errorCode);
		}
	}

	/**
	 @~japanese
	 @brief TAGのRead Dataを開始します。

	 @param[in] bank :RFIDBank列挙型（リード対象のBank）
	 @param[in] addr :リード開始アドレス（byte アドレス）
	 @param[in] size :リードデータサイズ（byte サイズ)
	 @param[in] pwd  :アクセスパスワード
	 @param[in] UII  :リード対象のUID
	 @exception RFIDException

	 @~english
	 @brief Start reading TAG Read Data.

	 @param[in] bank:RFIDBank enumeration type (Bank to be read)
	 @param[in] addr:Read start address (byte address)
	 @param[in] size:Read data size (byte size)
	 @param[in] pwd:Access password
	 @param[in] UII:UID to be read
	 @exception RFIDException
	*/
	public void openRead(RFIDScannerSettings.RFIDBank bank, short addr, short size, byte[] pwd, byte[] UII) throws RFIDException {
		// Runs CMU, resets the batch, then builds and sends RFUR or RFURU in openReadSub; the
		// length of UII decides which variant is used.
		try {
			// RFIDモードに切り替え
			setRFIDScanMode();

			// SEEK初期化、BATCH情報クリア
			clearBatch();

			// OpenRead実行
			openReadSub(bank, addr, size, pwd, UII);

		} catch (RFIDException e) {
			// Five codes pass through here, INVALID_COMMAND included, because openReadSub rejects
			// a bad bank or an over-long UII with that code before anything is sent.
			ErrorCode errorCode = e.getErrorCode();
			switch (errorCode) {
				case COMMUNICATION_TIMEOUT:	 // 通信タイムアウト
				case INVALID_STATUS:	 	 // 無効なステータス
				case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
				case SCANNER_CHARGING:		 // ハンディースキャナのチャージング中
				case INVALID_COMMAND:	 	 // 無効なコマンド
					throw e;
				default:
					throw new RFIDException(ErrorCode.UNKNOWN);
			}
		}
	}

	/**
	 @~japanese
	 UIDオプション無し
	 @param[in] bank:
	 @param[in] addr:
	 @param[in] size:
	 @param[in] pwd:
	 @exception RFIDException

	 @~english
	 @param[in] bank:
	 @param[in] addr:
	 @param[in] size:
	 @param[in] pwd:
	 @exception RFIDException
	*/
	public void openRead(RFIDScannerSettings.RFIDBank bank, short addr, short size, byte[] pwd) throws RFIDException {
		try {
			// RFIDモードに切り替え
			setRFIDScanMode();

			// SEEK初期化、BATCH情報クリア
			clearBatch();

			// OpenRead実行
			byte[] UII = new byte[0];
			// An empty UII selects the plain RFUR form, which has no UII field.
			openReadSub(bank, addr, size, pwd, UII);

		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			switch (errorCode) {
				case COMMUNICATION_TIMEOUT:	 // 通信タイムアウト
				case INVALID_STATUS:	 	 // 無効なステータス
				case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
				case SCANNER_CHARGING:		 // ハンディースキャナのチャージング中
				case INVALID_COMMAND:	 	 // 無効なコマンド
					throw e;
				default:
					throw new RFIDException(ErrorCode.UNKNOWN);
			}
		}
	}	

	/**
	 @~japanese
	 SEEKの指定を行う
	 @param[in] bank:
	 @param[in] addr:
	 @param[in] size:
	 @param[in] pwd:
	 @param[in] index:
	 @exception RFIDException

	 @~english
	 @param[in] bank:
	 @param[in] addr:
	 @param[in] size:
	 @param[in] pwd:
	 @param[in] index:
	 @exception RFIDException
	*/
	public void openRead(RFIDScannerSettings.RFIDBank bank, short addr, short size, byte[] pwd, int index) throws RFIDException {
		// Starts at a given batch entry through seek instead of clearing the batch. It always uses
		// the plain RFUR form, since no UII is passed.
		try {
			// RFIDモードに切り替え
			setRFIDScanMode();

			// SEEK 設定
			seek(index);

			// OpenRead実行
			byte[] UII = new byte[0];
			openReadSub(bank, addr, size, pwd, UII);

		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			switch (errorCode) {
				case COMMUNICATION_TIMEOUT:	 // 通信タイムアウト
				case INVALID_STATUS:	 	 // 無効なステータス
				case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
				case SCANNER_CHARGING:		 // ハンディースキャナのチャージング中
				case INVALID_COMMAND:	 	 // 無効なコマンド
					throw e;
				default:
					throw new RFIDException(ErrorCode.UNKNOWN);
			}
		}
	}

	/**
	 @~
	 @param[in] bank:
	 @param[in] addr:
	 @param[in] size:
	 @param[in] pwd:
	 @param[in] UII:
	 @exception RFIDException
	*/
	private void openReadSub(RFIDScannerSettings.RFIDBank bank, short addr, short size, byte[] pwd, byte[] UII) throws RFIDException {
		// arg grows into the full parameter string, while command ends up holding only the command
		// name (RFUR or RFURU) used to match the reply.
		String arg = "";
		String command = arg;

		// バンク指定のチェック
		if(0 == UII.length) {
			arg = "RFUR";
		} else if(UII.length <= 62) {
			arg = "RFURU";
		} else {
			throw new RFIDException(ErrorCode.INVALID_COMMAND);
		}

		// コマンドパラメータ作成
		command = arg; // レスポンス取得時のコマンド名

		// Banks map to two-digit codes: RESERVED 00, UII 01, TID 02, USER 03. Any other bank value
		// is rejected with INVALID_COMMAND.
		switch(bank) {
		case RESERVED:
			arg += ",00";
			break;
		case UII:
			arg += ",01";
			break;
		case TID:
			arg += ",02";
			break;
		case USER:
			arg += ",03";
			break;
		default:
			throw new RFIDException(ErrorCode.INVALID_COMMAND);
		}

		// Address and size are written as four hex digits, and Formatter prints a negative short
		// as its unsigned 16-bit value, so -1 becomes FFFF. Example: TID bank, addr 2, size 8 and
		// a four-byte zero password give RFUR,02,0002,0008,00000000.
		arg += String.format(",%04X", addr);
		arg += String.format(",%04X", size);
		arg += ",";

		StringBuilder buf = new StringBuilder();
		// Each password byte becomes two uppercase hex digits, and negative bytes are shown
		// unsigned (byte -1 gives FF). An empty password leaves the field empty after the comma.
		for(int loop = 0; loop < pwd.length; loop++){
			buf.append(String.format("%02X", pwd[loop]));
		}
		arg += buf.toString();

		// The UII field is appended only for RFURU and is hex-encoded the same way as the
		// password.
		if(UII.length > 0) {
			arg += ",";
			buf = new StringBuilder();
			for(int loop = 0; loop < UII.length; loop++){
				buf.append(String.format("%02X", UII[loop]));
			}
			arg += buf.toString();
		}

		// RFのOPEN READ 実行
		sdkCommon.sendCommand(arg);

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse(command);

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// リード時エラーチェック
		if(errorCode != ErrorCode.NONE) {
			throw new RFIDException(errorCode);
		}
	}

	/**
	 @brief 指定したTAGにデータを書き込みます。
	 @param[in] bank:Write対象のメモリバンク
	 @param[in] addr:メモリ内の書き込み開始位置
	 @param[in] size:書き込みデータサイズ
	 @param[in] pwd:Accessパスワード
	 @param[in] data:書き込みデータ
	 @param[in] UII:書き込み対象のUID
	 @param[in] timeout:受信タイムアウト
	 @exception RFIDException
	*/
	public void writeOneTag(RFIDScannerSettings.RFIDBank bank,
							short addr,
							short size,
							byte[] pwd,
							byte[] data,
							byte[] UII,
							long timeout) throws RFIDException {
		boolean result = true;
		String arg = "";
		String command = "";
		StringBuilder buf = null;

		// Cleared before sending so that getTagCommResult waits for a fresh result rather than
		// seeing one left over from an earlier operation.
		getTagResponse = null;
		try {
			// RFIDモードに切り替え
			setRFIDScanMode();

			// バンク指定のチェック
			if (0 == UII.length) {
				arg = "RFUW";
			} else if (UII.length <= 62) {
				arg = "RFUWU";
			} else {
				result = false;
			}
			command = arg;
			if (true != result) {
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}

			// バンク指定
			switch(bank) {
			case RESERVED:
				arg += ",00";
				break;
			case UII:
				arg += ",01";
				break;
			case TID:
				arg += ",02";
				break;
			case USER:
				arg += ",03";
				break;
			default:
				result = false;
			}
			// Only the start address is sent. size does not appear in the command; it only sets
			// how many data bytes are hex-encoded below.
			arg += String.format(",%04X", addr);

			// パスワード作成
			arg += ",";
			buf = new StringBuilder();
			for (int loop = 0; loop < pwd.length; loop++) {
				buf.append(String.format("%02X", pwd[loop]));
			}
			arg += buf.toString();

			// 書き込みデータ作成
			arg += ",";
			buf = new StringBuilder();
			// Encodes exactly size bytes of data, two hex digits each; size 4 with data
			// {0x12,0x34,0x56,0x78} gives the field 12345678. data must hold at least size bytes
			// or indexing fails, and a size of 0 or less yields an empty field.
			for (int loop = 0; loop < size; loop++) {
				buf.append(String.format("%02X", data[loop]));
			}
			arg += buf.toString();

			if (UII.length > 0) {
				// UII指定の場合オプション付加
				arg += ",";
				buf = new StringBuilder();
				for (int loop = 0; loop < UII.length; loop++) {
					buf.append(String.format("%02X", UII[loop]));
				}
				arg += buf.toString();
			}

			// Deferred bank check: the command is dropped here if the bank was not recognised
			// above.
			if (true != result) {
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}

			// 書き込み実行
			sdkCommon.sendCommand(arg);

			// コマンドレスポンス取得
			ResponceDto dto = sdkCommon.getResponse(command);

			// ResponseDto → ResponseErrorInfo変換
			ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
			ErrorCode errorCode = dtoErrorInfo.getErrorCode();

			// リード時エラーチェック
			if(errorCode != ErrorCode.NONE) {
				// On NONE the method goes on to getTagCommResult, because this reply only
				// acknowledges the command. The tag outcome arrives later in getTagResponse, and
				// no result in time becomes SCANNER_WRITE_LOCK_KILL_TIMEOUT.
				throw new RFIDException(errorCode);
			}

			// イベントレスポンス取得
			getTagCommResult(timeout);

		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			// Write keeps more codes than read, adding the memory-range, locked-memory, power,
			// timeout and trigger-mode errors, so callers can tell why the tag write failed.
			switch (errorCode) {
			case COMMUNICATION_TIMEOUT:					 // 通信タイムアウト
			case INVALID_STATUS:	 					 // 無効なステータス
			case NOT_SUPPORT_COMMAND:					 // 未サポートのコマンド
			case SCANNER_CHARGING:						 // ハンディースキャナのチャージング中
			case INVALID_COMMAND:						 // 無効なコマンド
			case ACCESS_OUT_OF_RANGE_MEMORY:			 // メモリ範囲外アクセス
			case SCANNER_ACCESS_LOCK_MEMORY:			 // ロックされたメモリへのアクセス
			case SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY: // 書き込み時の電力不足
			case SCANNER_WRITE_LOCK_KILL_TIMEOUT:		 // 書き込み/ロック/キルのタイムアウト
			case SCANNER_WRITE_LOCK_KILL_UNKNOWN:		 // 書き込み/ロック/キルの不明なエラー
			case SCANNER_TRIGGER_MODE:					 // トリガーモード
				throw e;
			default:
				throw new RFIDException(ErrorCode.UNKNOWN);
			}
		} finally {
			// RFUS is sent whether the write succeeded or not. If closeSub itself throws, Java
			// replaces the exception from the try or catch with that one.
			closeSub();
		}
	}

	/**
	 @~japanese
	 @brief 指定したTAGをロックする
	 @param[in] target 				ロック対象
	 @param[in] type 					ロック種別
	 @param[in] pwd						アクセスパスワード
	 @param[in] UII						ユニークID
	 @param[in] timeout				受信タイムアウト
	 @exception RFIDException

	 @~english
	 @brief Lock the specified TAG
	 @param[in] target:Locking target
	 @param[in] type:Lock type
	 @param[in] pwd:Access password
	 @param[in] UII:UID
	 @param[in] timeout:Reception timeout
	 @exception RFIDException
	*/
	public void lockOneTag(byte target,
						   RFIDScannerSettings.RFIDLock type,
						   byte[] pwd,
						   byte[] UII,
						   long timeout) throws RFIDException {
		boolean result = true;
		String arg = "";
		String command = "";
		StringBuilder buf = null;

		// Cleared so that the wait below accepts only a result produced by this lock.
		getTagResponse = null;

		try {
			// RFIDモードに切り替え
			setRFIDScanMode();

			// バンク指定のチェック
			if (0 == UII.length) {
				arg = "RFUL";
			} else if (UII.length <= 62) {
				arg = "RFULU";
			} else {
				result = false;
			}
			command = arg;
			if(true != result) {
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}

			// 1byte
			arg += String.format(",%02X", target);

			// 2byte
			switch(type) {
			case UNLOCK:
				arg += ",00";
				break;

			case LOCK:
				arg += ",01";
				break;

			case PERMANENT_UNLOCK:
				arg += ",10";
				break;

			case PERMANENT_LOCK:
				arg += ",11";
				break;

			default:
				result = false;
			}

			// パスワード作成
			arg += ",";
			buf = new StringBuilder();
			for(int loop = 0; loop < pwd.length; loop++){
				buf.append(String.format("%02X", pwd[loop]));
			}

			arg += buf.toString();

			if(UII.length > 0) {
				// UII指定の場合オプション付加
				arg += ",";
				buf = new StringBuilder();
				for(int loop = 0; loop < UII.length; loop++){
					buf.append(String.format("%02X", UII[loop]));
				}
				arg += buf.toString();
			}

			if(true != result) {
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}

			// コマンド実行
			sdkCommon.sendCommand(arg);

			// コマンドレスポンス取得
			ResponceDto dto = sdkCommon.getResponse(command);

			// ResponseDto → ResponseErrorInfo変換
			ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
			ErrorCode errorCode = dtoErrorInfo.getErrorCode();

			// リード時エラーチェック
			if(errorCode != ErrorCode.NONE) {
				throw new RFIDException(errorCode);
			}

			// イベントレスポンス取得
			getTagCommResult(timeout);
		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			// ACCESS_OUT_OF_RANGE_MEMORY is not in this list, so lockOneTag reports it as UNKNOWN,
			// unlike writeOneTag.
			switch (errorCode) {
			case COMMUNICATION_TIMEOUT:					 // 通信タイムアウト
			case INVALID_STATUS:	 					 // 無効なステータス
			case NOT_SUPPORT_COMMAND:					 // 未サポートのコマンド
			case SCANNER_CHARGING:						 // ハンディースキャナのチャージング中
			case INVALID_COMMAND:						 // 無効なコマンド
			case SCANNER_ACCESS_LOCK_MEMORY:			 // ロックされたメモリへのアクセス
			case SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY: // 書き込み時の電力不足
			case SCANNER_WRITE_LOCK_KILL_TIMEOUT:		 // 書き込み/ロック/キルのタイムアウト
			case SCANNER_WRITE_LOCK_KILL_UNKNOWN:		 // 書き込み/ロック/キルの不明なエラー
			case SCANNER_TRIGGER_MODE:					 // トリガーモード
				throw e;
			default:
				throw new RFIDException(ErrorCode.UNKNOWN);
			}
		} finally {
			// As with writes, RFUS always follows, ending the tag operation even after a failure.
			closeSub();
		}
	}

	/**
	 @brief Killコマンドを実行
	 @param[in] pwd:アクセスパスワード
	 @param[in] UII:ユニークID
	 @param[in] timeout:受信タイムアウト
	 @exception RFIDException
	*/
	public void killOneTag(byte[] pwd,
						   byte[] UII,
						   long timeout) throws RFIDException {
		boolean result = true;
		String arg = "";
		String command = "";
		StringBuilder buf = null;

		getTagResponse = null;

		try {
			// RFIDモードに切り替え
			setRFIDScanMode();

			// バンク指定のチェック
			if (0 == UII.length) {
				arg = "RFUK";
			} else if (UII.length <= 62) {
				arg = "RFUKU";
			} else {
				result = false;
			}
			command = arg;
			if(true != result) {
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}

			// パスワード作成
			arg += ",";
			buf = new StringBuilder();
			for(int loop = 0; loop < pwd.length; loop++){
				buf.append(String.format("%02X", pwd[loop]));
			}
			arg += buf.toString();

			if(UII.length > 0) {
				// UII指定の場合オプション付加
				arg += ",";
				buf = new StringBuilder();
				for(int loop = 0; loop < UII.length; loop++){
					buf.append(String.format("%02X", UII[loop]));
				}
				arg += buf.toString();
			}

			// コマンド実行
			sdkCommon.sendCommand(arg);

			// コマンドレスポンス取得
			ResponceDto dto = sdkCommon.getResponse(command);

			// ResponseDto → ResponseErrorInfo変換
			ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
			ErrorCode errorCode = dtoErrorInfo.getErrorCode();

			// リード時エラーチェック
			if(errorCode != ErrorCode.NONE) {
				throw new RFIDException(errorCode);
			}

			// イベントレスポンス取得
			getTagCommResult(timeout);
		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			// Kill keeps only these nine codes, so memory-range and locked-memory errors are
			// reported as UNKNOWN.
			switch (errorCode) {
			case COMMUNICATION_TIMEOUT:					 // 通信タイムアウト
			case INVALID_STATUS:	 					 // 無効なステータス
			case NOT_SUPPORT_COMMAND:					 // 未サポートのコマンド
			case SCANNER_CHARGING:						 // ハンディースキャナのチャージング中
			case INVALID_COMMAND:						 // 無効なコマンド
			case SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY: // 書き込み時の電力不足
			case SCANNER_WRITE_LOCK_KILL_TIMEOUT:		 // 書き込み/ロック/キルのタイムアウト
			case SCANNER_WRITE_LOCK_KILL_UNKNOWN:		 // 書き込み/ロック/キルの不明なエラー
			case SCANNER_TRIGGER_MODE:					 // トリガーモード
				throw e;
			default:
				throw new RFIDException(ErrorCode.UNKNOWN);
			}
		} finally {
			// closeSub runs even after an error, so the reader leaves the kill operation in every
			// case.
			closeSub();
		}
	}

	/**
	 @~japanese
	 @brief RFIDリーダーを明示的に閉じます。(RFUS)

	 @exception RFIDException

	 @~english
	 @brief Explicitly close the RFID reader.
	 @exception RFIDException
	*/
	public void close() throws RFIDException {
		// Public entry to the same RFUS sequence used after write, lock and kill. Unlike tag
		// commands, it does not send CMU first.
		closeSub();
	}

	/**
	 @~
	 RFIDリーダーを閉じます。(RFUS)
	 @exception RFIDException
	 */
	private void closeSub() throws RFIDException{
		// 読み取り停止コマンド
		String arg = "RFUS";

		// 処理を中断させる為に実行
		boolean clsResult = sdkCommon.sendCommand(arg);
		// A false send result is reported as INVALID_STATUS without waiting for a reply.
		if (!clsResult) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse("RFUS");
		ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();

		// コマンドレスポンスチェック
		if (errorCode != ErrorCode.NONE) {
			// Only timeout, invalid status and unsupported command are passed on; every other
			// error from RFUS becomes UNKNOWN.
			switch(errorCode) {
				case COMMUNICATION_TIMEOUT:	 // 通信タイムアウト
				case INVALID_STATUS:	 	 // 無効なステータス
				case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
					break;
				default:
					errorCode = ErrorCode.UNKNOWN;
			}
			throw new RFIDException(errorCode);
		}

		return;
	}

	/**
	 @brief 設定
	 @param[in] settings:RFIDに設定する各種項目を格納
	 @exception RFIDException
	*/
	public void setSettings(RFIDScannerSettings settings) throws RFIDException {
		// A null argument fails with NullPointerException before any command is sent.
		if (null == settings) {
			throw new NullPointerException();
		}

		// Trigger mode goes out first as RFUU, then the remaining reader parameters as one RFUPS.
		// If RFUU fails, RFUPS is never sent; if RFUPS fails, the new trigger mode has already
		// been applied.
		try {
			// トリガーモードの設定
			setSettingsTriggerMode(settings);

			// その他設定の設定
			setSettingsScan(settings);

		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			switch (errorCode) {
				case INVALID_COMMAND:		// 無効なコマンド
				case INVALID_STATUS:		// 無効なステータス
				case NOT_SUPPORT_COMMAND:	// 未サポートのコマンド
					throw e;
				default:
					throw new RFIDException(ErrorCode.UNKNOWN);
			}
		}
	}

	/**
	 @~
	 トリガーモードの設定(RFUU)
	 @param[in] settings:RFIDに設定する各種項目を格納
	 @exception RFIDException
	*/
	private void setSettingsTriggerMode(RFIDScannerSettings settings) throws RFIDException {
		String arg = "";
		String command = "";

		// RFID向けコマンド
		switch (settings.scan.triggerMode) {
			case AUTO_OFF:	// Auto S mode
				arg = "RFUU1";
				command = arg;
				// Oneshot値を設定しているので同梱する
				arg += String.format(",%02X", settings.scan.oneshot);
				break;

			case MOMENTARY:	// Momentaly mode
				arg = "RFUU2";
				command = arg;
				break;

			case ALTERNATE:	// Alternate mode
				arg = "RFUU3";
				command = arg;
				break;

			case CONTINUOUS1:	// Continuous Reading 1 mode
				arg = "RFUU4";
				command = arg;
				break;

			case CONTINUOUS2:	// Continuous Reading 2 mode
				arg = "RFUU5";
				command = arg;
				break;

			default:
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
		}

		boolean cmdRet = sdkCommon.sendCommand(arg);
		if (!cmdRet) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse(command);

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// リード時エラーチェック
		if(errorCode != ErrorCode.NONE) {
			throw new RFIDException(errorCode);
		}
	}

	/**
	 @~
	 リーダー関連の設定(RFUPS)
	 @param[in] settings:RFIDに設定する各種項目を格納
	 @exception RFIDException
	*/
	private void setSettingsScan(RFIDScannerSettings settings) throws RFIDException {
		// The command is a list of key#value items. The keys here match those requested by
		// getSettingsScan and decoded by splitRFIDParams.
		String arg = "RFUPS";

		// Pow 読み出し送信出力
		arg += ",01#";
		// Power is sent in tenths as four hex digits: a powerLevelRead of 30 becomes 300, that is
		// ,01#012C. splitRFIDParams divides by 10 to get 30 back.
		arg += String.format("%04X", (settings.scan.powerLevelRead * 10));

		// Vol 書き込み送信出力
		arg += ",03#";
		arg += String.format("%04X", (settings.scan.powerLevelWrite * 10));

		// Chn 使用チャンネル
		arg += ",04#";
		// The channel value is written as eight hex digits, so 0x0000000F becomes ,04#0000000F.
		// getSettings reads it back with Long.parseLong in base 16.
		arg += String.format("%08X", settings.scan.channel);

		// Qpm q値
		arg += ",20#";
		// The q value is sent as at least two hex digits, so 4 gives ,20#04.
		arg += String.format("%02X", settings.scan.qParam);

		// Scs セッションフラグ
		arg += ",21#";
		switch(settings.scan.sessionFlag) {
			case S0:	// セッション0
				arg += "00";
				break;
			case S1:	// セッション1
				arg += "01";
				break;
			case S2:	// セッション2
				arg += "02";
				break;
			case S3:	// セッション3
				arg += "03";
				break;
			default:
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
		}

		// Ldf of/on
		arg += ",22#";
		// Boolean items use 00 for false and 01 for true, the same two values splitRFIDParams
		// accepts.
		if (false == settings.scan.sessionInit) {
			arg += "00";
		} else {
			arg += "01";
		}

		// Dbl ダブルリーディング設定
		arg += ",23#";
		switch(settings.scan.doubleReading) {
			case Free:			// ダブルリーディング回避なし
				arg += "00";
				break;
			case PREVENT1:		// 重複読み出し回避機能１
				arg += "01";
				break;
			case PREVENT2:		// 重複読み出し回避機能２
				arg += "02";
				break;
			default:
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
		}

		// Wve of/on
		arg += ",25#";
		if (false == settings.scan.writeVeri) {
			arg += "00";
		} else {
			arg += "01";
		}

		// Pws of/on
		arg += ",80#";
		if (false == settings.scan.powerSave) {
			arg += "00";
		} else {
			arg += "01";
		}
		// 81は固定値
		arg += ",81#01";

		// 偏波
		arg += ",82#";
		// Polarization V, H and Both map to 01, 02 and 03. Item 81, appended just before, is
		// always sent as 01 and is not among the items getSettingsScan requests.
		switch(settings.scan.polarization) {
			case V:
				arg += "01";
				break;
			case H:
				arg += "02";
				break;
			case Both:
				arg += "03";
				break;
			default:
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
		}

		// LPS(link Profile)
		arg += ",83#";
		// Only link profiles 1, 2, 4 and 5 are accepted, sent as two hex digits (4 gives ,83#04).
		// A 3 or any other value stops the whole RFUPS with INVALID_COMMAND, so none of its
		// settings are applied.
		if ((1 == settings.scan.linkProfile) 
			|| (2 == settings.scan.linkProfile)
			|| (4 == settings.scan.linkProfile)
			|| (5 == settings.scan.linkProfile)) {
			arg += String.format("%02X", settings.scan.linkProfile);
		} else {
			throw new RFIDException(ErrorCode.INVALID_COMMAND);
		}

		// PWR power Save Ext mode setting
		arg += ",84#";
		switch(settings.scan.powerSaveExt) {
		case DISABLE:
			arg += "00";
			break;
		case MODE1:
			arg += "01";
			break;
		case MODE2:
			arg += "02";
			break;
		default:
			throw new RFIDException(ErrorCode.INVALID_COMMAND);
		}

		// Every parameter is sent in this single command, so a validation failure above means none
		// of them reach the reader.
		boolean cmdRet = sdkCommon.sendCommand(arg);
		if (!cmdRet) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse("RFUPS");

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// リード時エラーチェック
		if(errorCode != ErrorCode.NONE) {
			throw new RFIDException(errorCode);
		}
	}

	/**
	 @brief フィルター設定
	 @param[in] filter:フィルター対象の配列
	 @param[in] l_ope:AND/OR
	 @exception RFIDException
	*/
	public void setFilter(RFIDScannerFilter[] filter, RFIDScannerFilter.RFIDLogicalOpe l_ope) throws RFIDException {
		// A null array fails with NullPointerException. An empty array is rejected with
		// INVALID_COMMAND, but only after CMU has already been sent.
		if (null == filter) {
			throw new NullPointerException();
		}

		try {
			// RFIDモード
			setRFIDScanMode();

			String command = "";
			String arg = "";
			int filterCnt = 0;

			if (filter.length <= 0) {
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}

			// command holds the RFUFS0 header with the logic operator: AND gives ,00 and any other
			// value ,01. The header is repeated on every batch, while arg holds only the filter
			// fields.
			command = "RFUFS0";
			if (l_ope.equals(RFIDScannerFilter.RFIDLogicalOpe.AND)) {
				command = command + ",00";
			} else {
				command = command + ",01";
			}

			for (int i = 0; i < filter.length; i++) {
				filterCnt++;
				// A filter on the RESERVED bank, or on any bank other than UII, TID or USER, is
				// rejected. Batches already sent before it stay applied.
				switch(filter[i].bank) {
					case UII:
						arg += ",01";
						break;
					case TID:
						arg += ",02";
						break;
					case USER:
						arg += ",03";
						break;
					default:
						throw new RFIDException(ErrorCode.INVALID_COMMAND);
				}

				// Each filter becomes bank#offset#length#data: offset as eight hex digits, length
				// as two, data as hex bytes. Example: UII bank, offset 32, length 16 and data
				// {0x30,0x00} give ,01#00000020#10#3000.
				arg += String.format("#%08X", (long)filter[i].bitOffset);
				// The width is only a minimum, so a bitLength above 255 produces more than two hex
				// digits.
				arg += String.format("#%02X#", (short)filter[i].bitLength);
				StringBuilder buf = new StringBuilder();
				for(int loop = 0; loop < filter[i].filterData.length; loop++){
					buf.append(String.format("%02X", filter[i].filterData[loop]));
				}
				arg += buf.toString();

				// ６フィルタごとに送信
				if( 6 == filterCnt) {
					// コマンド実行が６フィルタ設定された時点で処理
					sdkCommon.sendCommand(command + arg);

					// コマンドレスポンス取得
					ResponceDto dto = sdkCommon.getResponse("RFUFS0");

					// ResponseDto → ResponseErrorInfo変換
					ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
					ErrorCode errorCode = dtoErrorInfo.getErrorCode();

					// リード時エラーチェック
					if(errorCode != ErrorCode.NONE) {
						throw new RFIDException(errorCode);
					}
					// After each full batch of six, arg and the count restart. Eight filters
					// therefore produce one command with six and a second with two, each answered
					// under the RFUFS0 key.
					arg = "";
					filterCnt = 0;
				}
			}

			// 残りのフィルタはここで処理
			if ( !arg.equals("") ) {
				// Sends the leftover filters, if any. With an exact multiple of six, arg is empty
				// here and nothing further is sent.
				sdkCommon.sendCommand(command + arg);

				// コマンドレスポンス取得
				ResponceDto dto = sdkCommon.getResponse("RFUFS0");

				// ResponseDto → ResponseErrorInfo変換
				ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
				ErrorCode errorCode = dtoErrorInfo.getErrorCode();

				// リード時エラーチェック
				if(errorCode != ErrorCode.NONE) {
					throw new RFIDException(errorCode);
				}
			}

		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			// INVALID_COMMAND is kept so callers see a bad bank or an empty array, while
			// reader-side errors such as a timeout become UNKNOWN.
			switch (errorCode) {
				case INVALID_COMMAND:		// 無効なコマンド
				case INVALID_STATUS:		// 無効なステータス
				case NOT_SUPPORT_COMMAND:	// 未サポートのコマンド
					throw e;
				default:
					throw new RFIDException(ErrorCode.UNKNOWN);
			}
		}
	}

	/**
	 @~japanese
	 @brief フィルタ設定解除

	 @exception RFIDException

	 @~english
	 @exception RFIDException
	*/
	public void clearFilter() throws RFIDException {
		try {
			// RFIDモード
			setRFIDScanMode();

			// RFUFS0 is sent bare, with no logic operator or filter fields; it is the same command
			// name setFilter uses with parameters.
			String arg = "RFUFS0";

			boolean cmdRet = sdkCommon.sendCommand(arg);
			if (!cmdRet) {
				throw new RFIDException(ErrorCode.INVALID_STATUS);
			}

			// コマンドレスポンス取得
			ResponceDto dto = sdkCommon.getResponse("RFUFS0");

			// ResponseDto → ResponseErrorInfo変換
			ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
			ErrorCode errorCode = dtoErrorInfo.getErrorCode();

			// リード時エラーチェック
			if(errorCode != ErrorCode.NONE) {
				throw new RFIDException(errorCode);
			}

		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			// INVALID_COMMAND is not in this list, so here it is reported as UNKNOWN.
			switch (errorCode) {
				case INVALID_STATUS:		// 無効なステータス
				case NOT_SUPPORT_COMMAND:	// 未サポートのコマンド
					throw e;
				default:
					throw new RFIDException(ErrorCode.UNKNOWN);
			}
		}
	}

	/**
	 @brief RFIDデータ受信のコールバック設定
	 @param[in] delegate Callback delegate
	*/
	public void setDataDelegate(RFIDDataDelegate delegate) {
		// Stores the callback on the shared SDKCommon under that object's lock, so setSdkCommon
		// must have been called first. Each call replaces the previous callback rather than adding
		// one.
		synchronized(this.sdkCommon.rfidDataDelegateLock) {
			this.sdkCommon.rfidDataDelegate = delegate;
		}
	}

	/**
	 @brief ソフトウェアトリガーの押下します。
	 @param[in] pressed:trueでトリガーONに設定、falseでトリガーOFFに設定
	 @exception RFIDException

	 @~english
	 @brief Press the software trigger.
	 @param[in] pressed:Set to trigger ON with true, Set to trigger OFF with false
	 @exception RFIDException
    */
	public void pressSoftwareTrigger(boolean pressed) throws RFIDException {
		// Sends STRIGGERS,01 for pressed and STRIGGERS,00 for released. No CMU is sent first.
		String arg = "STRIGGERS";

		if(true == pressed) {
			arg += ",01";
		} else {
			arg += ",00";
		}

		boolean cmdRet = sdkCommon.sendCommand(arg);
		if (!cmdRet) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse("STRIGGERS");

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// コマンドレスポンスチェック
		if (errorCode != ErrorCode.NONE) {
			// Only INVALID_STATUS and NOT_SUPPORT_COMMAND reach the caller unchanged; every other
			// code becomes UNKNOWN.
			switch(errorCode) {
				case INVALID_STATUS:	 	 // 無効なステータス
				case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
					break;
				default:
					errorCode = ErrorCode.UNKNOWN;
			}
			throw new RFIDException(errorCode);
		}
	}

	/**
	 @brief RFIDに設定する各種項目を取得します。
	 @return 設定されている各種項目リターン
	 @exception RFIDException
	 */
	public RFIDScannerSettings getSettings() throws RFIDException {
		// A fresh settings object is filled in two steps: trigger mode from RFUUG, the rest from
		// RFUPG. Fields not reported keep the defaults of RFIDScannerSettings.
		RFIDScannerSettings settings = new RFIDScannerSettings();

		try {
			// トリガーモードの取得
			getSettingsTriggerMode(settings);

			// その他項目の取得
			getSettingsScan(settings);

			return settings;
		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			switch (errorCode) {
				case INVALID_COMMAND:		// 無効なコマンド
				case INVALID_STATUS:		// 無効なステータス
				case NOT_SUPPORT_COMMAND:	// 未サポートのコマンド
					throw e;
				default:
					throw new RFIDException(ErrorCode.UNKNOWN);
			}
		}
	}

	/**
	 @~
	 トリガーモードの取得(RFUUG)
	 @param[in] settings 各種項目を格納
	 @exception RFIDException
	*/
	private void getSettingsTriggerMode(RFIDScannerSettings settings) throws RFIDException {
		// The query is RFUUG but the reply is looked up under RFUU, since the answer carries the
		// current mode as RFUU1 to RFUU5 in its first field.
		String arg = "RFUUG";

		boolean cmdRet = sdkCommon.sendCommand(arg);
		if (!cmdRet) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse("RFUU");

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// コマンドエラーチェック
		if (errorCode != ErrorCode.NONE) {
			throw new RFIDException(errorCode);
		}

		// カンマで分離する
		String[] resArray = dto.responce.split(",");

		// TriggerModeを格納
		switch(resArray[0]) {
		case "RFUU1":
			// 引数数チェック
			if (3 == resArray.length) {
				settings.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.AUTO_OFF;
				settings.scan.oneshot = Short.parseShort(resArray[2], 16);
			} else {
				throw new RFIDException(ErrorCode.INVALID_RESPONSE);
			}
			break;

		case "RFUU2":
			settings.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.MOMENTARY;
			break;

		case "RFUU3":
			settings.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.ALTERNATE;
			break;

		case "RFUU4":
			settings.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS1;
			break;

		case "RFUU5":
			settings.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.CONTINUOUS2;
			break;

		default:
			throw new RFIDException(ErrorCode.INVALID_RESPONSE);
		}
	}

	/**
	 @~
	 リーダー関連の設定(RFUPG)
	 @param[in] settings:各種項目を格納
	 @exception RFIDException
	*/
	private void getSettingsScan(RFIDScannerSettings settings) throws RFIDException {
		// Requests every item that setSettingsScan writes except the fixed item 81.
		String arg = "RFUPG,01,03,04,20,21,22,23,25,80,82,83,84";

		boolean cmdRet = sdkCommon.sendCommand(arg);
		if (!cmdRet) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse("RFUPG");

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// リード時エラーチェック
		if(errorCode != ErrorCode.NONE) {
			throw new RFIDException(errorCode);
		}

		// 取得した各項目をRFIDSettingsに入れ込み
		splitRFIDParams(dto.responce, settings);
	}

	/**
	 @~
	 RFID値設定用分離
	 @param[in] response 取得したレスポンス
	 @param[out] settings 
	 @exception RFIDException
	*/
	private void splitRFIDParams(String response, RFIDScannerSettings settings) throws RFIDException {
		boolean result = true;
		// The reply is split on commas, and items without #, such as the leading command name, are
		// skipped.
		String[] resArray = response.split(",");

		// パラメータ回す：セットすべのパラメータのみ抽出
		for (int loop = 0; loop < resArray.length; loop++) {
			// After the first unrecognised key or value, the loop stops at the start of the next
			// pass. Items decoded so far stay in settings, but the method still throws
			// INVALID_RESPONSE.
			if (true != result) {
				break;
			}

			// 書式が異なるだけスキップ
			if (resArray[loop].indexOf("#") == -1) {
				continue;
			}

			// 項目#値に分離
			String[] work = resArray[loop].split("#");

			switch (work[0]) {
				case "01":
					// 読み取り時パワー
					settings.scan.powerLevelRead = Integer.parseInt(work[1], 16) / 10;
					break;

				case "03":
					// 書き込み時パワー
					settings.scan.powerLevelWrite = Integer.parseInt(work[1], 16) / 10;
					break;

				case "04":
					// 周波数チャンネル
					settings.scan.channel = Long.parseLong(work[1], 16);
					break;

				case "20":
					// Qの値
					settings.scan.qParam = Short.parseShort(work[1], 16);
					break;

				case "21":
					// セッションのフラグ
					switch(work[1]) {
						case "00":
							settings.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S0;
							break;
						case "01":
							settings.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S1;
							break;
						case "02":
							settings.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S2;
							break;
						case "03":
							settings.scan.sessionFlag = RFIDScannerSettings.Scan.SessionFlag.S3;
							break;
						default:
							result = false;
					}
					break;

				case "22":
					// セッション初期化
					switch(work[1]) {
						case "00":
							settings.scan.sessionInit = false;
							break;
						case "01":
							settings.scan.sessionInit = true;
							break;
						default:
							result = false;
					}
					break;

				case "23":
					// ダブルリーディング
					switch(work[1]) {
						case "00":
							settings.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.Free;
							break;
						case "01":
							settings.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.PREVENT1;
							break;
						case "02":
							settings.scan.doubleReading = RFIDScannerSettings.Scan.DoubleReading.PREVENT2;
							break;
						default:
							result = false;
					}
					break;

				case "25":
					// ライトベリフィケーション
					switch(work[1]) {
						case "00":
							settings.scan.writeVeri = false;
							break;
						case "01":
							settings.scan.writeVeri = true;
							break;
						default:
							result = false;
					}
					break;

				case "80":
					// パワーセーブ
					switch(work[1]) {
						case "00":
							settings.scan.powerSave = false;
							break;
						case "01":
							settings.scan.powerSave = true;
							break;
						default:
							result = false;
					}
					break;

				case "82":
					// 偏波方向
					switch(work[1]) {
						case "01":
							settings.scan.polarization = RFIDScannerSettings.Scan.Polarization.V;
							break;
						case "02":
							settings.scan.polarization = RFIDScannerSettings.Scan.Polarization.H;
							break;
						case "03":
							settings.scan.polarization = RFIDScannerSettings.Scan.Polarization.Both;
							break;
						default:
							result = false;
					}
					break;

				case "83":
					// link Profile
					switch(work[1]) {
						case "01":
							// Link profile accepts the same four values setSettingsScan allows; 03
							// or any other value makes the reply invalid.
							settings.scan.linkProfile = 0x01;
							break;

						case "02":
							settings.scan.linkProfile = 0x02;
							break;

						case "04":
							settings.scan.linkProfile = 0x04;
							break;

						case "05":
							settings.scan.linkProfile = 0x05;
							break;
						default:
							result = false;
					}
					break;

				case "84":
					// power Save Ext mode
					switch(work[1]) {
					case "00":
						settings.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.DISABLE;
						break;

					case "01":
						settings.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.MODE1;
						break;

					case "02":
						settings.scan.powerSaveExt = RFIDScannerSettings.Scan.PowerSaveExt.MODE2;
						break;

					default:
						result = false;
					}
					break;

				// Unlike splitResponseFormatParams, an unknown key here fails the whole parse.
				default:
					// サポート対象外のパラメータはエラーとする
					result = false;
			}
		}

		// 失敗時
		if (false == result) {
			throw new RFIDException(ErrorCode.INVALID_RESPONSE);
		}

		return;
	}

	/**
	 @~japanese
	 @brief 指定位置のデータ数を取得
	 @param[in] index  
	 @exception RFIDException

	 @~english
	 @param[in] index:
	 @exception RFIDException
	*/
	public int getCount(int index) throws RFIDException {
		// Positions the batch at index first; BATCH_GETCOUNT,00 then reports the count for that
		// position.
		try {
			// Seek設定
			seek(index);

			String arg = "BATCH_GETCOUNT,00";

			boolean cmdRet = sdkCommon.sendCommand(arg);
			if (!cmdRet) {
				throw new RFIDException(ErrorCode.INVALID_STATUS);
			}

			// コマンドレスポンス取得
			ResponceDto dto = sdkCommon.getResponse("BATCH_GETCOUNT");

			// ResponseDto → ResponseErrorInfo変換
			ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
			ErrorCode errorCode = dtoErrorInfo.getErrorCode();

			// リード時エラーチェック
			if(errorCode != ErrorCode.NONE) {
				throw new RFIDException(errorCode);
			}

			// データ数を取り出す
			String[] resArray = dto.responce.split(",");
			// The count is read as a decimal number from the third comma-separated field of the
			// reply.
			return Integer.parseInt(resArray[2], 10);

		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			switch (errorCode) {
				case INVALID_STATUS:	 	 // 無効なステータス
				case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
				case SCANNER_CHARGING:		 // ハンディースキャナのチャージング中
					throw e;
				default:
					throw new RFIDException(ErrorCode.UNKNOWN);
			}
		}
	}

	/**
	 @~japanese
	 @brief 指定位置のデータを取得

	 @param[in] index  
	 @exception RFIDException

	 @~english
	 @param[in] index:
	 @exception RFIDException
	*/
	public void pullData(int index) throws RFIDException {
		// Seeks to index and requests BATCH_PULLDATA,00. The command result is checked, but
		// nothing from the reply is returned here.
		try {
			// SEEK設定
			seek(index);

			// データ取得
			String arg = "BATCH_PULLDATA,00";
			// The send result is not checked here; a failed send shows up only through the reply
			// passed to ResponseDtoErrorInfo.
			sdkCommon.sendCommand(arg);

			// コマンドレスポンス取得
			ResponceDto dto = sdkCommon.getResponse("BATCH_PULLDATA");

			// ResponseDto → ResponseErrorInfo変換
			ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
			ErrorCode errorCode = dtoErrorInfo.getErrorCode();

			// リード時エラーチェック
			if(errorCode != ErrorCode.NONE) {
				throw new RFIDException(errorCode);
			}

		} catch (RFIDException e) {
			ErrorCode errorCode = e.getErrorCode();
			switch (errorCode) {
				case COMMUNICATION_TIMEOUT:	 // 通信タイムアウト
				case INVALID_STATUS:	 	 // 無効なステータス
				case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
				case SCANNER_CHARGING:		 // ハンディースキャナのチャージング中
				case INVALID_COMMAND:	 	 // 無効なコマンド
					throw e;
				default:
					throw new RFIDException(ErrorCode.UNKNOWN);
			}
		}
	}

	/**
	 @brief レスポンス設定
	 @param[in] response
	 @exception RFIDException
	*/
	public void setResponse(RFIDScannerResponse response) throws RFIDException {
		// Builds RFURFS from seven items: 00 is the format, and 01 to 06 are on/off flags for PC,
		// RSSI, antenna, polarization, CH and phase.
		String arg = "RFURFS";

		// フォーマット
		arg += ",00#";
		// BINARY sends 00, and any other format value sends 01.
		if (RFIDScannerResponse.Format.BINARY == response.format) {
			arg += "00";
		} else {
			arg += "01";
		}

		// PCビット
		arg += ",01#";
		arg += boolToCommandString(response.pc);

		// RSSI
		arg += ",02#";
		arg += boolToCommandString(response.rssi);

		// アンテナ
		arg += ",03#";
		arg += boolToCommandString(response.antenna);

		// 偏波
		arg += ",04#";
		arg += boolToCommandString(response.polarization);

		// CH
		arg += ",05#";
		arg += boolToCommandString(response.ch);

		// Phase
		arg += ",06#";
		arg += boolToCommandString(response.phase);

		boolean cmdRet = sdkCommon.sendCommand(arg);
		if (!cmdRet) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse("RFURFS");

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// コマンドレスポンスチェック
		if (errorCode != ErrorCode.NONE) {
			switch(errorCode) {
			case INVALID_STATUS:	 	 // 無効なステータス
			case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
			case COMMUNICATION_TIMEOUT:	 // 通信タイムアウト
			// コマンド失敗
			case INVALID_COMMAND:
				break;
			default:
				errorCode = ErrorCode.UNKNOWN;
			}
			throw new RFIDException(errorCode);
		}

		// The cached flags change only after the reader accepts the command, so a rejected RFURFS
		// leaves them as they were. The format is not cached.
		saveResponseParams(response);
	}

	/**
	 * 設定されたレスポンスパラメータを保存する.
	 * @param response 設定するレスポンスパラメータ
	 */
	private void saveResponseParams(RFIDScannerResponse response){
		this.responsePc = response.pc;
		this.responseRssi = response.rssi;
		this.responseAntenna = response.antenna;
		this.responsePolarization = response.polarization;
		this.responseCh = response.ch;
		this.responsePhase = response.phase;
	}

	/**
	 * boolean値をコマンドパラメータに変換.
	 * @param value effective:true invalid:false
	 * @return コマンド変換後パラメータ effective:01 invalid:00
	 */
	private String boolToCommandString(boolean value){
		if (value) {
			return "01";
		} else {
			return "00";
		}
	}

	/**
	 @brief レスポンス設定取得
	 @return 取得したレスポンス設定
	 @exception RFIDException
	*/
	public RFIDScannerResponse getResponse() throws RFIDException {
		// レスポンスパラメータ項目をすべて指定する
		String arg = "RFURFG,00,01,02,03,04,05,06";

		// Asks for all seven items, 00 to 06, in one RFURFG query.
		boolean cmdRet = sdkCommon.sendCommand(arg);
		if (!cmdRet) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse("RFURFG");

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// コマンドレスポンスチェック
		if (errorCode != ErrorCode.NONE) {
			switch(errorCode) {
				case INVALID_STATUS:	 	 // 無効なステータス
				case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
				case COMMUNICATION_TIMEOUT:	 // 通信タイムアウト
					break;
				default:
					errorCode = ErrorCode.UNKNOWN;
			}
			throw new RFIDException(errorCode);
		}

		// Starts from a new RFIDScannerResponse, so any item that is missing or unrecognised in
		// the reply keeps that class's default.
		RFIDScannerResponse rfidScannerResponse = new RFIDScannerResponse();
		splitResponseFormatParams(dto.responce, rfidScannerResponse);

		// The values read back also refresh the cached response flags used by the rest of the SDK.
		saveResponseParams(rfidScannerResponse);

		return rfidScannerResponse;
	}

	/**
	 * レスポンスフォーマットデータ分離.
	 * RFスキャナーレスポンスサンプル \n
	 * RFURFG,00#00,01#01,02#01,03#01,04#01,05#00,06#00
	 * @param response 分離する文字列
	 * @param responseSettings 値をセットする設定値
	 * @throws RFIDException レスポンス解析時エラー
	 */
	private void splitResponseFormatParams(String response, RFIDScannerResponse responseSettings) throws RFIDException {
		// The reply is split on commas; the first field, the command name, has no # and is only
		// logged.
		String[] resArray = response.split(",");

		for (int loop = 0; loop < resArray.length; loop++) {
			// RFID形式のコマンドを解析する
			if (!resArray[loop].contains("#")) {
				LogUtil.d("splitResponse", "not RFID response params");
				continue;
			}

			// 項目#値に分離
			String[] work = resArray[loop].split("#");

			// Unknown keys and values are logged and ignored rather than failing, so a partly
			// unexpected reply still yields a result.
			switch (work[0]) {
				case "00":	// Format 00:binary 01:text
					switch(work[1]) {
						case "00":
							responseSettings.format = RFIDScannerResponse.Format.BINARY;
							break;
						case "01":
							responseSettings.format = RFIDScannerResponse.Format.TEXT;
							break;
						default:
							LogUtil.d("splitResponse", "not support response format params");
					}
					break;
				case "01":		// PC Bit 00:invalid 01:valid
					switch(work[1]) {
						case "00":
							responseSettings.pc = false;
							break;
						case "01":
							responseSettings.pc = true;
							break;
						default:
							LogUtil.d("splitResponse", "not support pc params");

					}
					break;
				case "02":		// RSSI 00:invalid 01:valid
					switch(work[1]) {
						case "00":
							responseSettings.rssi = false;
							break;
						case "01":
							responseSettings.rssi = true;
							break;
						default:
							LogUtil.d("splitResponse", "not support rssi params");
					}
					break;
				case "03":	// Antenna 00:invalid 01:valid
					switch(work[1]) {
						case "00":
							responseSettings.antenna = false;
							break;
						case "01":
							responseSettings.antenna = true;
							break;
						default:
							LogUtil.d("splitResponse", "not support antenna params");
					}
					break;
				case "04":	// Polarization 00:invalid 01:valid
					switch(work[1]) {
						case "00":
							responseSettings.polarization = false;
							break;
						case "01":
							responseSettings.polarization = true;
							break;
						default:
							LogUtil.d("splitResponse", "not support polarization params");
					}
					break;
				case "05":		// CH 00:invalid 01:valid
					switch(work[1]) {
						case "00":
							responseSettings.ch = false;
							break;
						case "01":
							responseSettings.ch = true;
							break;
						default:
							LogUtil.d("splitResponse", "not support ch params");
					}
					break;
				case "06":	// Phase 00:invalid 01:valid
					switch(work[1]) {
						case "00":
							responseSettings.phase = false;
							break;
						case "01":
							responseSettings.phase = true;
							break;
						default:
							LogUtil.d("splitResponse", "not support phase params");
					}
					break;
				// 登録対象外のパラメータはログのみ出して処理しない
				default:
					LogUtil.d("splitResponse", "not support param");
			}
		}
	}

	/**
	 @~japanese
	 @brief 重複読み出し回避用バッファのクリア

	 @exception RFIDException

	 @~english
	 @exception RFIDException
	 */
	public void clearDoubleReadingBuffer() throws RFIDException {
		// Sends RFUC with no CMU first; only INVALID_STATUS and NOT_SUPPORT_COMMAND are passed on
		// unchanged.
		String arg = "RFUC";

		boolean cmdRet = sdkCommon.sendCommand(arg);
		if (!cmdRet) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse("RFUC");

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// コマンドレスポンスチェック
		if (errorCode != ErrorCode.NONE) {
			switch(errorCode) {
				case INVALID_STATUS:	 	 // 無効なステータス
				case NOT_SUPPORT_COMMAND:	 // 未サポートのコマンド
					break;
				default:
					errorCode = ErrorCode.UNKNOWN;
			}
			throw new RFIDException(errorCode);
		}
	}

	/***********************************************
	 * 以下。共通で使う関数群
	 ***********************************************/
	/**
	 * CMUをRFIDとして発行.
	 * RFコマンド発行する前に発行する.
	 * @throws RFIDException コマンド失敗時
	 */
	private void setRFIDScanMode() throws RFIDException {
		// RFIDリードの為のCMU変更
		String arg = "CMU";
		// Sent before the RF command in each tag operation, in setFilter and clearFilter, and in
		// EPD.writeEpaper. A false send result is reported as INVALID_STATUS without reading a
		// reply.
		boolean result = sdkCommon.sendCommand(arg);
		if(!result) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse("CMU");
		ErrorCode errorCode = new ResponseDtoErrorInfo(dto).getErrorCode();

		if(errorCode != ErrorCode.NONE) {
			throw new RFIDException(errorCode);
		}
	}

	/**
	 * タグ通信結果待ち関数.
	 * getTagResponseがセットされるまで待つことでレスポンスを待ち合わせる.
	 * @param timeout レスポンスタイムアウト
	 * @throws RFIDException RFスキャナー側エラー
	 */
	private void getTagCommResult(long timeout) throws RFIDException {
		// The timeout is split into ten sleeps, so 5000 ms gives 500 ms steps. For timeouts under
		// 10 the step is raised to 1, so 5 ms gives five 1 ms sleeps, and a timeout of 0 or less
		// skips the loop entirely.
		long interval = timeout / 10;
		// タイムアウトが短くても待ち時間が進むようにする
		if (interval <= 0) {
			interval = 1;
		}
		long tm = 0;
		while(tm < timeout) {
			// The loop exits as soon as getTagResponse holds any code. It is checked before each
			// sleep, so a result can be seen up to one step late.
			if (null != getTagResponse) {
				break;
			}

			// 待つ
			try {
				Thread.sleep(interval);
				tm += interval;
			} catch(Exception e) {
				LogUtil.e("Thread.sleep", e.getMessage());
			}
		}

		// No code within the timeout becomes SCANNER_WRITE_LOCK_KILL_TIMEOUT. A stored code other
		// than NONE is thrown as it is.
		if (null == getTagResponse) {
			throw new RFIDException(ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT);
		} else if (!getTagResponse.equals(ErrorCode.NONE)) {
			throw new RFIDException(getTagResponse);
		}
	}

	/**
	 * 指定位置までシークする(BATCH_SEEK).
	 * @param index 指定行数
	 * @throws RFIDException コマンド失敗時
	 */
	private void seek(int index) throws RFIDException {
		// The index is zero-padded to six decimal digits, so 42 becomes BATCH_SEEK,00,000042. A
		// negative index keeps its sign inside the width, so -1 gives -00001.
		String arg = "BATCH_SEEK,00," +
					String.format("%06d", index);

		boolean cmdRet = sdkCommon.sendCommand(arg);
		if(!cmdRet) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse("BATCH_SEEK");

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// リード時エラーチェック
		if(errorCode != ErrorCode.NONE) {
			throw new RFIDException(errorCode);
		}
	}

	/**
	 * バッチのデータをクリアにする(BATCH_SEEK).
	 * @throws RFIDException コマンド失敗時
	 */
	private void clearBatch() throws RFIDException {
		// BATCH_SEEK,00 without an index resets the batch. Its reply is matched under the same
		// BATCH_SEEK key as seek, and the send result is not checked.
		String arg = "BATCH_SEEK,00";
		sdkCommon.sendCommand(arg);

		// コマンドレスポンス取得
		ResponceDto dto = sdkCommon.getResponse("BATCH_SEEK");

		// ResponseDto → ResponseErrorInfo変換
		ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(dto);
		ErrorCode errorCode = dtoErrorInfo.getErrorCode();

		// リード時エラーチェック
		if(errorCode != ErrorCode.NONE) {
			throw new RFIDException(errorCode);
		}
	}

	/**
     * Returns the EPD controller
     */
    public EPD getEPD(){
    	
    	// Returns whatever was assigned to the public epd field; nothing in this class assigns it.
    	return epd;
    }
    
    /**
     * EPD controller class
     */
    public class EPD{
		/**
		 * EPD is an inner class, so each instance belongs to an RFIDScanner and can call its
		 * private setRFIDScanMode, getTagCommResult and closeSub. TAG labels its debug logs.
		 */
		private  final String TAG = "DensoScannerSDK.RFID.EPD";
		/**
	     * This object is used for Sending command
	     */
	    public SDKCommon sdkCommon;
		/**
		 * Owning RFID scanner
		 */
		public RFIDScanner rfidScanner;
		
		/**
		 * Create Print panel
		 * @param width width of EPD
		 * @param height height of EPD
		 * @param color Color of Bank
		 * <br>
		 * Possible errors: INVALID_COMMAND, INVALID_STATUS, NOT_SUPPORT_COMMAND, UNKNOWN
		 */    
		public void createWorkPanel(int width, int height, RFIDColor color) throws RFIDException
		{
			// No EPD method checks that sdkCommon or rfidScanner were assigned, so both public
			// fields must be set before any call.
			boolean result = true;
			LogUtil.d(TAG, "createWorkPanel");
			String comand = "RFUPNLC,";
	    	ErrorCode errorCode;
			
	    	// Panel colour codes are WHITE 00 and BLACK 01. Any other colour is rejected with
	    	// INVALID_COMMAND, but only after width and height have been appended.
	    	switch(color){
				case WHITE:
					comand += "00";
					break;
				case BLACK:
					comand += "01";
					break;
				default:
					result = false;
					break;
			}
	    	
			// Width and height are four decimal digits, so a 200 by 96 white panel gives
			// RFUPNLC,00,0200,0096. Values above 9999 simply print wider.
			comand += String.format(",%04d", width);
			comand += String.format(",%04d", height);

			if(result == true)
			{
				result = sdkCommon.sendCommand(comand);
				if(result == false) {
					throw new RFIDException(ErrorCode.INVALID_STATUS);
				}
				ResponceDto responce = sdkCommon.getResponse("RFUPNLC");
				ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(responce);
				errorCode = dtoErrorInfo.getErrorCode();
				if(!errorCode.equals(ErrorCode.NONE)){
					switch(errorCode){
						case INVALID_COMMAND:
						case INVALID_STATUS:
						case NOT_SUPPORT_COMMAND:
							break;
						default:
							errorCode = ErrorCode.UNKNOWN;
							break;
					}
					throw new RFIDException(errorCode);
				}
			}
			else{
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}
			return;
		}
		
		
		/**
		 * Edit Work Area of Print panel 
		 * @param x x start point
		 * @param y y start point
		 * @param width width of edit workarea
		 * @param height height of edit workarea
		 * @param tColor Transparent color
		 * @param data Input buffer
		 * <br>
		 * Possible errors: INVALID_COMMAND, INVALID_STATUS, NOT_SUPPORT_COMMAND, UNKNOWN
		 */
		
		public void editWorkPanel(int x, int y, int width, int height, RFIDColor tColor, byte[] data)  throws RFIDException
		{
			boolean result = true;
			LogUtil.d(TAG, "EditWorkPanel");
			String command = "RFUPNLI,";
	    	ErrorCode errorCode;
	    	byte[] command_bin = null;
	    			
			// The transparent-colour codes differ from those in createWorkPanel: NONE 00, WHITE
			// 01, BLACK 02.
			switch(tColor){
				case WHITE:
					command += "01";
					break;
				case BLACK:
					command += "02";
					break;
				case NONE:
					command += "00";
					break;
				default:
					result = false;
					break;
			}

			if(result == true){		
				// Negative start coordinates are rejected before the header is built; width and
				// height are not range-checked.
				if((x < 0) || (y < 0)){
					result = false;
				}
				if(result == true){
					command += String.format(",%04d", x);
					command += String.format(",%04d", y);
					command += String.format(",%04d", width);
					command += String.format(",%04d", height);
					command += ",";

					// The command is binary: the ASCII header ending in a comma, followed directly
					// by the raw data bytes, sent through sendBinaryCommandWithCrc instead of
					// sendCommand.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						baos.write(command.getBytes(Charset.forName("UTF-8")));
						baos.write(data);
						command_bin = baos.toByteArray();
					} catch (IOException e) {
						// write(byte[]) is declared to throw IOException, so a failure while
						// assembling the buffer becomes INVALID_COMMAND below.
						result = false;
					}
				}
			}
	    	
			if(result == true)
			{
				result = sdkCommon.sendBinaryCommandWithCrc(command_bin);
				if(result == false) {
					throw new RFIDException(ErrorCode.INVALID_STATUS);
				}
				ResponceDto responce = sdkCommon.getResponse("RFUPNLI");
				ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(responce);
				errorCode = dtoErrorInfo.getErrorCode();
				if(!errorCode.equals(ErrorCode.NONE)){
					switch(errorCode){
						case INVALID_COMMAND:
						case INVALID_STATUS:
						case NOT_SUPPORT_COMMAND:
							break;
						default:
							errorCode = ErrorCode.UNKNOWN;
							break;
					}
					throw new RFIDException(errorCode);
				}
			}
			else{
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}
			return;
		}
		
		
		/**
		 * Save to Drawing bank 
		 * @param index no of drawing bank
		 * <br>
		 * Possible errors: INVALID_COMMAND, INVALID_STATUS, NOT_SUPPORT_COMMAND, EXECUTE, UNKNOWN
		 */
		
		public void savePanel(int index)  throws RFIDException
		{
			boolean result = true;
			LogUtil.d(TAG, "SavePanel");
			String command = "RFUPNLS";
	    	ErrorCode errorCode;
			
			// The drawing bank index is two decimal digits, so 3 gives RFUPNLS,03. The index is
			// not range-checked before sending.
			command += String.format(",%02d", index);

			if(result == true)
			{
				result = sdkCommon.sendCommand(command);
				if(result == false) {
					throw new RFIDException(ErrorCode.INVALID_STATUS);
				}
				ResponceDto responce = sdkCommon.getResponse("RFUPNLS");
				ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(responce);
				errorCode = dtoErrorInfo.getErrorCode();
				if(!errorCode.equals(ErrorCode.NONE)){
					switch(errorCode){
						case INVALID_COMMAND:
						case INVALID_STATUS:
						case NOT_SUPPORT_COMMAND:
						// Saving also passes on EXECUTE, besides the three codes every EPD command
						// keeps.
						case EXECUTE:
							break;
						default:
							errorCode = ErrorCode.UNKNOWN;
							break;
					}
					throw new RFIDException(errorCode);
				}
			}
			else{
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}
			return;
		}
		
		/**
		 * Load from Drawing bank 
		 * @param index no of drawing bank
		 * <br>
		 * Possible errors: INVALID_COMMAND, INVALID_STATUS, NOT_SUPPORT_COMMAND, UNKNOWN
		 */
		
		public void loadPanel(int index)  throws RFIDException
		{
			boolean result = true;
			LogUtil.d(TAG, "LoadPanel");
			String command = "RFUPNLL";
	    	ErrorCode errorCode;
			
			// Same two-digit index format as savePanel, sent as RFUPNLL. EXECUTE is not among the
			// kept codes here, so it becomes UNKNOWN.
			command += String.format(",%02d", index);

			if(result == true)
			{
				result = sdkCommon.sendCommand(command);
				if(result == false) {
					throw new RFIDException(ErrorCode.INVALID_STATUS);
				}
				ResponceDto responce = sdkCommon.getResponse("RFUPNLL");
				ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(responce);
				errorCode = dtoErrorInfo.getErrorCode();
				if(!errorCode.equals(ErrorCode.NONE)){
					switch(errorCode){
						case INVALID_COMMAND:
						case INVALID_STATUS:
						case NOT_SUPPORT_COMMAND:
							break;
						default:
							errorCode = ErrorCode.UNKNOWN;
							break;
					}
					throw new RFIDException(errorCode);
				}
			}
			else{
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}
			return;
		}
		
		/**
		 * Download drawing to drawing bank
		 * @param index no of drawing bank
		 * @param width width of EPD
		 * @param height height of EPD
		 * @param data Input buffer
		 * <br>
		 * Possible errors: INVALID_COMMAND, INVALID_STATUS, NOT_SUPPORT_COMMAND, EXECUTE, UNKNOWN
		 */
		
		public void downloadPanel(int index, int width, int height, byte[] data)  throws RFIDException
		{
			boolean result = true;
			LogUtil.d(TAG, "DownloadPanel");
			String command = "RFUPNLD";
	    	ErrorCode errorCode;
	    	byte[] command_bin = null;
	    
			// The header is RFUPNLD with a two-digit bank index and four-digit width and height,
			// so bank 1 at 200 by 96 gives RFUPNLD,01,0200,0096, followed by the raw image bytes.
			command += String.format(",%02d", index);
			command += String.format(",%04d", width);
			command += String.format(",%04d", height);
			command += ",";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				baos.write(command.getBytes(Charset.forName("UTF-8")));
				baos.write(data);
				command_bin = baos.toByteArray();
			} catch (IOException e) {
				result = false;
			}

			if(result == true)
			{
				result = sdkCommon.sendBinaryCommandWithCrc(command_bin);
				if(result == false) {
					throw new RFIDException(ErrorCode.INVALID_STATUS);
				}
				ResponceDto responce = sdkCommon.getResponse("RFUPNLD");
				ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(responce);
				errorCode = dtoErrorInfo.getErrorCode();
				if(!errorCode.equals(ErrorCode.NONE)){
					switch(errorCode){
						case INVALID_COMMAND:
						case INVALID_STATUS:
						case NOT_SUPPORT_COMMAND:
						case EXECUTE:
							break;
						default:
							errorCode = ErrorCode.UNKNOWN;
							break;
					}
					throw new RFIDException(errorCode);
				}
			}
			else{
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}
			return;
		}
		
		/**
		 * Recive drawing from drawing bank into work area
		 * @param index no of drawing bank
		 * @return EPDBitmap Storing bitmap data for display 
		 * <br>
		 * Possible errors: INVALID_COMMAND, INVALID_STATUS, INVALID_RESPONSE, NOT_SUPPORT_COMMAND, UNKNOWN
		 */
		
		public EPDBitmap uploadPanel(int index)  throws RFIDException
		{
			boolean result = true;
			LogUtil.d(TAG, "UploadPanel");
			String command = "RFUPNLU";
	    	ErrorCode errorCode;

			// Only uploadPanel rejects a negative index before sending; savePanel, loadPanel and
			// downloadPanel format it as given.
			if(index < 0){
				result = false;
			}
			if(result == true){
				command += String.format(",%02d", index);

				result = sdkCommon.sendCommand(command);
				if(result == false) {
					throw new RFIDException(ErrorCode.INVALID_STATUS);
				}
				ResponceDto responce = sdkCommon.getResponse("RFUPNLU");
				ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(responce);
				errorCode = dtoErrorInfo.getErrorCode();
				if(!errorCode.equals(ErrorCode.NONE)){
					switch(errorCode){
						case INVALID_COMMAND:
						case INVALID_STATUS:
						case NOT_SUPPORT_COMMAND:
							break;
						default:
							errorCode = ErrorCode.UNKNOWN;
							break;
					}
					throw new RFIDException(errorCode);
				}
				else{
					// On success both forms of the reply are needed: the text gives width and
					// height, and the binary copy gives the pixel bytes.
					return splitEPDBitmapResponse(responce.responce, responce.responseBinary);
				}
			}
			else{
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}
		}
		
		private EPDBitmap splitEPDBitmapResponse(String response, byte[] response_bin) throws RFIDException {
			
			boolean result = true;
			EPDBitmap rfidScannerEPDBitmap = new EPDBitmap(); 
	        // Width and height are taken as decimal numbers from the third and fourth comma fields
	        // of the text reply.
	        String[] resArray = response.split(",");
	    	
	        try{
				rfidScannerEPDBitmap.width = Integer.parseInt(resArray[2]);
				rfidScannerEPDBitmap.height = Integer.parseInt(resArray[3]);

				// The bitmap data follows the fourth comma of the binary response
				String response_bin_str = new String(response_bin, Charset.forName("UTF-8"));
				int idx = 0;
				// Each pass finds the next comma at or after idx and steps one past it, so after
				// four passes idx points at the first bitmap byte. The search runs on a UTF-8
				// decode of the bytes, so the index matches the byte offset as long as the header
				// before it is plain ASCII.
				for(int i = 0; i < 4; i++){
					idx = response_bin_str.indexOf(",", idx);
					idx++;
				}
				rfidScannerEPDBitmap.data = Arrays.copyOfRange(response_bin, idx, response_bin.length);
	        }catch(Exception e){
	        	result= false;
	        }
	        if(result == false){
	        	throw new RFIDException(ErrorCode.INVALID_RESPONSE);
	        }
			return rfidScannerEPDBitmap;
	    }
		/**
		 * Write EPaper id and UII
		 * @param type Type of the EPD
		 * @param pwd Write password
		 * @param uii UII of the UHF tag which have EPD
		 * @param timeout command timeout
		 * <br>
		 * Possible errors: COMMUNICATION_TIMEOUT, INVALID_STATUS, NOT_SUPPORT_COMMAND, SCANNER_CHARGING, INVALID_COMMAND,
		 * ACCESS_OUT_OF_RANGE_MEMORY, SCANNER_ACCESS_LOCK_MEMORY, SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY,
		 * SCANNER_WRITE_LOCK_KILL_TIMEOUT, SCANNER_WRITE_LOCK_KILL_UNKNOWN, SCANNER_TRIGGER_MODE, SCANNER_TEMP_ERROR,
		 * SCANNER_EPD_LOST, SCANNER_EPD_CHARGE_TIMEOUT, SCANNER_EPD_OPERATION_TIMEOUT, UNKNOWN
		 */
		
		 public void writeEpaper(int type, byte[] pwd, byte[] uii, long timeout) throws RFIDException
		 {
			boolean result = true;
			ErrorCode errorCode;

			LogUtil.d(TAG, "WriteEpaper");
			// A negative timeout is rejected before getTagResponse is cleared or any command is
			// sent.
			if( 0 > timeout){
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}
	    	// Clears the owning scanner's result slot, since getTagCommResult polls that field.
	    	rfidScanner.getTagResponse = null;
	    	try {
				rfidScanner.setRFIDScanMode();

	    		// type is sent as two decimal digits, the password as hex, and the UII, if any, as
	    		// a further hex field. For example, type 1, password {0,0,0,0} and no UII give
	    		// RFUEPU,01,00000000. Here the UII length is not checked against 62 bytes.
	    		String command = "RFUEPU,";
	            command += String.format("%02d", type);
	            command += ",";
	            StringBuilder  buf = new StringBuilder();
	            for (int loop = 0; loop < pwd.length; loop++){
	            	buf.append(String.format("%02X", pwd[loop]));
	            }
		       	command += buf.toString();

		        if ( uii.length > 0) {
		        	command += ",";
			        buf = new StringBuilder();
			        for (int loop = 0; loop < uii.length; loop++){
						buf.append(String.format("%02X", uii[loop]));
			        }
					command += buf.toString();
		        }
		        if(result != true){
		        	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
		        }

		        // CMU, the result wait and RFUS run on rfidScanner, which sends them through its
		        // own sdkCommon. RFUEPU is sent through the sdkCommon field of this EPD object.
		        sdkCommon.sendCommand(command);
		        ResponceDto responce = sdkCommon.getResponse("RFUEPU");
				ResponseDtoErrorInfo dtoErrorInfo = new ResponseDtoErrorInfo(responce);
		 		errorCode = dtoErrorInfo.getErrorCode();
		 		if(!errorCode.equals(ErrorCode.NONE)){
		 			throw new RFIDException(errorCode);
		 		}
			
				rfidScanner.getTagCommResult(timeout);
			
			}catch(RFIDException e){
				errorCode = e.getErrorCode();
				// Keeps the write error set plus the temperature and EPD-specific codes; anything
				// else becomes UNKNOWN.
				if( (errorCode != ErrorCode.COMMUNICATION_TIMEOUT)&&
					(errorCode != ErrorCode.INVALID_STATUS)&&
					(errorCode != ErrorCode.NOT_SUPPORT_COMMAND)&&
					(errorCode != ErrorCode.SCANNER_CHARGING)&&
					(errorCode != ErrorCode.INVALID_COMMAND)&&
				    (errorCode != ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY)&&
					(errorCode != ErrorCode.SCANNER_ACCESS_LOCK_MEMORY)&&
					(errorCode != ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY)&&
					(errorCode != ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT)&&
					(errorCode != ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN)&&
					(errorCode != ErrorCode.SCANNER_TRIGGER_MODE)&&
					(errorCode != ErrorCode.SCANNER_TEMP_ERROR)&&
	 				(errorCode != ErrorCode.SCANNER_EPD_LOST)&&
	 				(errorCode != ErrorCode.SCANNER_EPD_CHARGE_TIMEOUT)&&
	 				(errorCode != ErrorCode.SCANNER_EPD_OPERATION_TIMEOUT)){
						throw new RFIDException(ErrorCode.UNKNOWN);
				}else{
					throw e;
				}      		
	    	}finally {
	    		// RFUS is sent on every exit from the try block, including after a rejected
	    		// command.
	    		rfidScanner.closeSub();
	    	}		
	  
			
			return;
		}
		
	}
    
    /**
     * EPD Bitmap Class
     */
    public class EPDBitmap{
    	/**
    	 * Filled by splitEPDBitmapResponse: width and height come from the text reply, and data
    	 * holds only the bytes after the fourth comma.
    	 */
    	public int width;
    	public int height;
    	public byte[] data = null;  
    }
}
