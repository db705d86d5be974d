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
 * This class provides function for using scanner as RFID Scanner.
 * An instance is created for a CommScanner.
 * Received data is delivered to the RFIDDataDelegate registered with setDataDelegate().
 * <ul>
 * <li>Inventory data is received after openInventory.</li>
 * <li>Read data is received after openRead.</li>
 * <li>The result of writeOneTag, lockOneTag and killOneTag is received through getTagResponse.</li>
 * </ul>
 */
public class RFIDScanner {

	/**
     * Result of the last write, lock or kill operation, set when the scanner reports it
     */
    public ErrorCode getTagResponse;
    /**
     * This object is used for Sending command
     */
    private SDKCommon sdkCommon;
    /**
     * Connection type used in scanner
     */
    public CommScanner commonScanner;
    /**
     * Flag of response parameter; index
     */
    public boolean responseIndex;
    /**
     * Flag of response parameter; PC
     */
    public boolean responsePc;
    /**
     * Flag of response parameter; RSSI
     */
    public boolean responseRssi;
    /**
     * Flag of response parameter; Antenna
     */
    public boolean responseAntenna;
    /**
     * Flag of response parameter;  Polarization
     */
    public boolean responsePolarization;
    /**
     * Flag of response parameter; channel
     */
    public boolean responseCh;
    /**
     * Flag of response parameter; Phase
     */
    public boolean responsePhase;
    /**
     * Object for EPD Controllers
     */
    public EPD epd;
    /**
     * Constructor
     * @param scanner Connection type used in scanner
     */
    public RFIDScanner(CommScanner scanner){
    	// Defaults: index, PC, RSSI, antenna and polarization on; channel and phase off.
    	// setResponse and getResponse overwrite all of these but responseIndex.
    	getTagResponse = null;
    	responseIndex = true;
    	responsePc = true;
        responseRssi = true;
    	responseAntenna = true; 
        responsePolarization = true;
        responseCh = false;
        responsePhase = false;
        // The constructor leaves sdkCommon and epd null. setSdkCommon must be called before any
        // method that sends a command.
        commonScanner = scanner;
    }
    /**
     * Assign object used commScanner.
     * @param sdkCommon object used open a device
     */
    public void setSdkCommon(SDKCommon sdkCommon) {
    	// Every command and the delegate lock go through this object, so it must be set before
    	// use.
    	this.sdkCommon = sdkCommon;
    }
    /**
     * Sends a command without checking the send result.
     * @param command command
     */
    private boolean command(String command) {

        sdkCommon.sendCommand(command);
        return true;
    }
    /**
     * Start to scan UHF tag, all UHF tag scanned.(UII Bank)
     * <br>
     * Possible errors: COMMUNICATION_TIMEOUT, INVALID_STATUS, SCANNER_CHARGING, NOT_SUPPORT_COMMAND 
     */
    public void openInventory() throws RFIDException {
    	try {
			this.setRFIDScanMode();		
			
		    // The batch read position is cleared before inventory starts. The indexed overload
		    // seeks to its index instead.
		    clearBatch();
		    openInventorySub();	    		    		
    	}catch(RFIDException e){
    		ErrorCode errorCode = e.getErrorCode();
			// Only the listed codes reach the caller unchanged. Every other scanner error is
			// reported as UNKNOWN.
			if( (errorCode == ErrorCode.COMMUNICATION_TIMEOUT)||
				(errorCode == ErrorCode.INVALID_STATUS)||
			    (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)||
				(errorCode == ErrorCode.SCANNER_CHARGING)){
					throw e;
			}
			else{
				throw new RFIDException(ErrorCode.UNKNOWN);
			}    		
    	}
    }
	/**
     * Start to scan UHF tag, all UHF tag scanned.(UII Bank)
	 * @param index Starting number of data to get
     * <br>
     * Possible errors: COMMUNICATION_TIMEOUT, INVALID_STATUS, NOT_SUPPORT_COMMAND, SCANNER_CHARGING, INVALID_COMMAND
     */
    public void openInventory(int index) throws RFIDException {
    	try {
			this.setRFIDScanMode();		
			
			// Seeks to index instead of clearing the batch read position.
			this.seek(index);
			
			this.openInventorySub();	    		    		
    	}catch(RFIDException e){
    		ErrorCode errorCode = e.getErrorCode();
			if( (errorCode == ErrorCode.COMMUNICATION_TIMEOUT)||
				(errorCode == ErrorCode.INVALID_STATUS)||
				(errorCode == ErrorCode.NOT_SUPPORT_COMMAND)||
				(errorCode == ErrorCode.SCANNER_CHARGING)||
				(errorCode == ErrorCode.INVALID_COMMAND)){
					throw e;
			}
			else{
				throw new RFIDException(ErrorCode.UNKNOWN);
			}    		
    	}
    }
 	 /**
     * Start to scan UHF tag, all UHF tag scanned.(UII Bank)
     * <br>
     * Possible errors: errors reported by the scanner
     */
    private void openInventorySub() throws RFIDException {
    	
    	String command = "RFUI";
    	ErrorCode errorCode;
    	ResponceDto responce;
    	
    	// The send result is not checked. Only the reply's error code decides success.
    	sdkCommon.sendCommand(command);
    	responce = sdkCommon.getResponse(command);
		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
		errorCode = responseCode.getErrorCode();
		if(!errorCode.equals(ErrorCode.NONE)){
			throw new RFIDException(errorCode);
		}
	    return;
    }
    /**
     * Starts reading the given bank of UHF tags.
     * @param bank The category of the bank
     * @param addr Address to read.
     * @param size Size of data to read
     * @param pwd password
     * @param UII UII
     * <br>
     * Possible errors: COMMUNICATION_TIMEOUT, INVALID_STATUS, NOT_SUPPORT_COMMAND, SCANNER_CHARGING, INVALID_COMMAND
     */
    public void openRead(RFIDScannerSettings.RFIDBank bank, short addr, short size, byte[] pwd, byte[] UII) throws RFIDException {
    	
    	try {
			this.setRFIDScanMode();		
			
		    // The batch read position is cleared before the read starts. The indexed overload
		    // seeks instead.
		    clearBatch();
		    openReadSub(bank, addr, size, pwd, UII);    		    		
    	}catch(RFIDException e){
    		ErrorCode errorCode = e.getErrorCode();
			if( (errorCode == ErrorCode.COMMUNICATION_TIMEOUT)||
				(errorCode == ErrorCode.INVALID_STATUS)||
			    (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)||
				(errorCode == ErrorCode.SCANNER_CHARGING)||
				(errorCode == ErrorCode.INVALID_COMMAND)){
					throw e;
			}
			else{
				throw new RFIDException(ErrorCode.UNKNOWN);
			}    		
    	}		
    }
   	/**
     * Starts reading the given bank of UHF tags.
     * @param bank The category of the bank
     * @param addr Address to read.
     * @param size Size of data to read
     * @param pwd password
     * <br>
     * Possible errors: COMMUNICATION_TIMEOUT, INVALID_STATUS, NOT_SUPPORT_COMMAND, SCANNER_CHARGING, INVALID_COMMAND
     */
    public void openRead(RFIDScannerSettings.RFIDBank bank, short addr, short size, byte[] pwd ) throws RFIDException {
    	
    	try {
			this.setRFIDScanMode();		
			
		    clearBatch();
		    // An empty UII makes openReadSub send RFUR for all tags.
		    byte[] UII =new byte[0];
		    openReadSub(bank, addr, size, pwd, UII);    		    		
    	}catch(RFIDException e){
    		ErrorCode errorCode = e.getErrorCode();
			if( (errorCode == ErrorCode.COMMUNICATION_TIMEOUT)||
				(errorCode == ErrorCode.INVALID_STATUS)||
			    (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)||
				(errorCode == ErrorCode.SCANNER_CHARGING)||
				(errorCode == ErrorCode.INVALID_COMMAND)){
					throw e;
			}
			else{
				throw new RFIDException(ErrorCode.UNKNOWN);
			}    		
    	}		
    }    
   	/**
     * Starts reading the given bank of UHF tags from the given data index.
     * @param bank The category of the bank
     * @param addr Address to read.
     * @param size Size of data to read
     * @param pwd password
	 * @param index Starting number of data to get
     * <br>
     * Possible errors: COMMUNICATION_TIMEOUT, INVALID_STATUS, NOT_SUPPORT_COMMAND, SCANNER_CHARGING, INVALID_COMMAND
     */
    public void openRead(RFIDScannerSettings.RFIDBank bank, short addr, short size, byte[] pwd, int index ) throws RFIDException {

    	try {
			this.setRFIDScanMode();		
			
			// Seeks to index instead of clearing the batch read position.
			this.seek(index);
			
		    byte[] UII =new byte[0];
		    openReadSub(bank, addr, size, pwd, UII);    		    		
    	}catch(RFIDException e){
    		ErrorCode errorCode = e.getErrorCode();
			if( (errorCode == ErrorCode.COMMUNICATION_TIMEOUT)||
				(errorCode == ErrorCode.INVALID_STATUS)||
				(errorCode == ErrorCode.NOT_SUPPORT_COMMAND)||
				(errorCode == ErrorCode.SCANNER_CHARGING)||
				(errorCode == ErrorCode.INVALID_COMMAND)){
					throw e;
			}
			else{
				throw new RFIDException(ErrorCode.UNKNOWN);
			}    		
    	}		
    }    
    /**
     * Sends the read command, for all tags or for the tag with the given UII.
     * @param bank The category of the bank
     * @param addr Address to read.
     * @param size Size of data to read
     * @param pwd password
	 * @param UII UII
     * <br>
     * Possible errors: INVALID_COMMAND, errors reported by the scanner
     */
    private void openReadSub(RFIDScannerSettings.RFIDBank bank, short addr, short size, byte[] pwd, byte[] UII ) throws RFIDException {

    	String command = "";
    	StringBuilder  buf;
    	
        // An empty UII selects RFUR, which has no tag selector. A UII of 1 to 62 bytes selects
        // RFURU for that tag. A longer UII fails with INVALID_COMMAND before sending.
        if( 0 == UII.length ) {
        	command = "RFUR";
        }
        else if (UII.length <= 62){
        	command = "RFURU";
        }
        else {
        	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
        }
        // The response is matched by the command name without parameters
        String responseCommand = command;
             
        switch(bank){
        	case RESERVED:
        		command += ",00";
        		break;
        	case UII:
        		command += ",01";
        		break;
        	case TID:
        		command += ",02";
        		break;
        	case USER:
        		command += ",03";
        		break;
        	default:
        		throw new RFIDException(ErrorCode.INVALID_COMMAND);        	

        }
        // Address and size are each four hex digits, e.g. addr 2 and size 6 give ",0002,0006".
        command += String.format(",%04X", addr);
        command += String.format(",%04X", size);
        command += ",";
       
        buf = new StringBuilder();
        // Each password byte becomes two upper-case hex digits, negative bytes included, e.g.
        // {0x00, (byte)0xFF} gives "00FF". An empty password leaves the field empty after the
        // comma.
        for (int loop = 0; loop < pwd.length; loop++)
        	buf.append(String.format("%02X", pwd[loop]));
        
       	command += buf.toString();
       	// The UII field is added only in the RFURU form, after the password.
       	if ( UII.length > 0) {
       		command += ",";
	        buf = new StringBuilder();
	        for (int loop = 0; loop < UII.length; loop++)
				buf.append(String.format("%02X", UII[loop]));
			command += buf.toString();
       	}
               	
    	sdkCommon.sendCommand(command);
    	ResponceDto responce = sdkCommon.getResponse(responseCommand);
		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = responseCode.getErrorCode();
		if(!errorCode.equals(ErrorCode.NONE)){
			throw new RFIDException(errorCode);
		}
    }
	/**
     * Single-tag write
     * @param bank The category of the bank
     * @param addr Address to write.
     * @param size Number of bytes of data to write
     * @param pwd password
     * @param data data
     * @param UII UII
	 * @param timeout Timeout
     * <br>
     * Possible errors: COMMUNICATION_TIMEOUT, INVALID_STATUS, NOT_SUPPORT_COMMAND, SCANNER_CHARGING, INVALID_COMMAND,
     * ACCESS_OUT_OF_RANGE_MEMORY, SCANNER_ACCESS_LOCK_MEMORY, SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY,
     * SCANNER_WRITE_LOCK_KILL_TIMEOUT, SCANNER_WRITE_LOCK_KILL_UNKNOWN, SCANNER_TRIGGER_MODE, UNKNOWN
     */
    public void writeOneTag(RFIDScannerSettings.RFIDBank bank, short addr, short size, byte[] pwd, byte[] data,  byte[] UII, long timeout) throws RFIDException {

    	// Cleared before sending, so a result left over from an earlier write, lock or kill cannot
    	// end the wait in getTagCommResult at once.
    	getTagResponse = null;

    	try {
			this.setRFIDScanMode();

    		boolean spec = true;
    		String command = "";
    		
            // An empty UII sends RFUW without a tag selector. A UII of 1 to 62 bytes (up to 124
            // hex characters) sends RFUWU for that tag. A longer UII is rejected before anything
            // is sent.
            if( 0 == UII.length ){
            	command += "RFUW";
            	spec = true;
            }
            else if (UII.length <= 62) {        		
            	command += "RFUWU";
            }
            else {
            	spec = false;
            }
            // The response is matched by the command name without parameters
            String responseCommand = command;
            
            if(spec != true){
            	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
            }

            switch(bank){
	        	case RESERVED:
	        		command += ",00";
	        		break;
	        	case UII:
	        		command += ",01";
	        		break;
	        	case TID:
	        		command += ",02";
	        		break;
	        	case USER:
	        		command += ",03";
	        		break;
	        	default:
	        		// An unknown bank only clears spec here. The command is still built but is
	        		// rejected further down before it is sent.
	        		spec = false;
	        		break;
	        }    		
            
            // The address is the 16-bit value in four hex digits, e.g. addr 32 gives ",0020".
            command += String.format(",%04X", addr);
            command += ",";
            StringBuilder  buf = new StringBuilder();
            for (int loop = 0; loop < pwd.length; loop++)
            	buf.append(String.format("%02X", pwd[loop]));
	       	command += buf.toString();
	       	command += ",";
	        buf = new StringBuilder();
	        // Exactly size bytes of data are hex-encoded, so data must hold at least size bytes,
	        // and any extra bytes are ignored. For size 2 and data {0x12, (byte)0xAB} the field is
	        // "12AB".
	        for (int loop = 0; loop < size; loop++)
	        	buf.append(String.format("%02X", data[loop]));
	       	command += buf.toString();	       	
	       	if ( UII.length > 0) {
	       		command += ",";
		        buf = new StringBuilder();
		        for (int loop = 0; loop < UII.length; loop++)
					buf.append(String.format("%02X", UII[loop]));
				command += buf.toString();
	       	}
	        if(spec != true){
            	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
            }

	        sdkCommon.sendCommand(command);
	    	ResponceDto responce = sdkCommon.getResponse(responseCommand);
			ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
			ErrorCode errorCode = responseCode.getErrorCode();
			if(!errorCode.equals(ErrorCode.NONE)){
				throw new RFIDException(errorCode);
			}
		
			getTagCommResult(timeout);
		
		}catch(RFIDException e){
    		ErrorCode errorCode = e.getErrorCode();
			if( (errorCode == ErrorCode.COMMUNICATION_TIMEOUT)||
				(errorCode == ErrorCode.INVALID_STATUS)||
				(errorCode == ErrorCode.NOT_SUPPORT_COMMAND)||
				(errorCode == ErrorCode.SCANNER_CHARGING)||
				(errorCode == ErrorCode.INVALID_COMMAND)||
				(errorCode == ErrorCode.ACCESS_OUT_OF_RANGE_MEMORY)||
				(errorCode == ErrorCode.SCANNER_ACCESS_LOCK_MEMORY)||
				(errorCode == ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY)||
				(errorCode == ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT)||
				(errorCode == ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN)||
				(errorCode == ErrorCode.SCANNER_TRIGGER_MODE)){
					throw e;
			}
			else{
				throw new RFIDException(ErrorCode.UNKNOWN);
			}    		
    	}		
    	finally {
    		// closeSub runs whether the write succeeded or failed, so the transaction is stopped
    		// in both cases. By Java finally semantics, an exception thrown here replaces any
    		// exception from the try block.
    		closeSub();
    	}
		return;
    }

	/**
     * Single-tag Lock
     * @param target Memory bank to lock
     * @param type Lock type
     * @param pwd password
	 * @param UII UII
     * @param timeout Timeout
     * <br>
     * Possible errors: COMMUNICATION_TIMEOUT, INVALID_STATUS, NOT_SUPPORT_COMMAND, SCANNER_CHARGING, INVALID_COMMAND,
     * SCANNER_ACCESS_LOCK_MEMORY, SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY, 
     * SCANNER_WRITE_LOCK_KILL_TIMEOUT, SCANNER_WRITE_LOCK_KILL_UNKNOWN, SCANNER_TRIGGER_MODE, UNKNOWN
     */
    public void lockOneTag(byte target, RFIDScannerSettings.RFIDLock type, byte[] pwd, byte[] UII, long timeout) throws RFIDException {

    	// Cleared before sending, so a stale result cannot satisfy the wait in getTagCommResult.
    	getTagResponse = null;
    	
    	try {
			this.setRFIDScanMode();
    		
    		boolean spec = true;
    		String command = "";
            if( 0 == UII.length ){
            	command = "RFUL";
            	spec = true;
            }
            else if (UII.length <= 62) {        		
            	command = "RFULU";
            }
            else {
            	spec = false;        	
            }
            // The response is matched by the command name without parameters
            String responseCommand = command;
            
            if(spec != true){
            	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
            }

            // target is sent as two hex digits of the byte, e.g. 4 gives ",04".
            command += String.format(",%02X", target);
            // The lock types map to 00, 01, 10 and 11. An unknown type is rejected further down,
            // after the command is built and before it is sent.
            switch(type){
	        	case UNLOCK:
	        		command += ",00";
	        		break;
	        	case LOCK:
	        		command += ",01";
	        		break;
	        	case PERMANENT_UNLOCK:
	        		command += ",10";
	        		break;
	        	case PERMANENT_LOCK:
	        		command += ",11";
	        		break;
	        	default:
	        		spec = false;
	        		break;
            }		
            command += ",";
            StringBuilder  buf = new StringBuilder();
            for (int loop = 0; loop < pwd.length; loop++)
            	buf.append(String.format("%02X", pwd[loop]));
	       	command += buf.toString();
	       	
        	if ( UII.length > 0) {
        		command += ",";
		        buf = new StringBuilder();
		        for (int loop = 0; loop < UII.length; loop++)
					buf.append(String.format("%02X", UII[loop]));
				command += buf.toString();
	        }
        	if(spec != true){
            	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
            }

        	sdkCommon.sendCommand(command);
	    	ResponceDto responce = sdkCommon.getResponse(responseCommand);
			ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
			ErrorCode errorCode = responseCode.getErrorCode();
			if(!errorCode.equals(ErrorCode.NONE)){
				throw new RFIDException(errorCode);
			}
		
			getTagCommResult(timeout);

    	}catch(RFIDException e){
    		ErrorCode errorCode = e.getErrorCode();
			if( (errorCode == ErrorCode.COMMUNICATION_TIMEOUT)||
				(errorCode == ErrorCode.INVALID_STATUS)||
				(errorCode == ErrorCode.NOT_SUPPORT_COMMAND)||
				(errorCode == ErrorCode.SCANNER_CHARGING)||
				(errorCode == ErrorCode.INVALID_COMMAND)||
				(errorCode == ErrorCode.SCANNER_ACCESS_LOCK_MEMORY)||
				(errorCode == ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY)||
				(errorCode == ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT)||
				(errorCode == ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN)||
				(errorCode == ErrorCode.SCANNER_TRIGGER_MODE)){
					throw e;
			}
			else{
				throw new RFIDException(ErrorCode.UNKNOWN);
			}    		
    	}
		finally {
    		// The transaction is stopped on success and on failure alike. An exception from
    		// closeSub replaces one from the try block.
    		closeSub();
    	}		
		return;
    }

	/**
     * Single tag KILL
     * @param pwd password
	 * @param UII UII
     * @param timeout Timeout
     * <br>
     * Possible errors: COMMUNICATION_TIMEOUT, INVALID_STATUS, NOT_SUPPORT_COMMAND, SCANNER_CHARGING, INVALID_COMMAND,
     * SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY,
     * SCANNER_WRITE_LOCK_KILL_TIMEOUT, SCANNER_WRITE_LOCK_KILL_UNKNOWN, SCANNER_TRIGGER_MODE, UNKNOWN
     */
    public void killOneTag(byte[] pwd, byte[] UII, long timeout) throws RFIDException {

        // Cleared before sending, so a stale result cannot satisfy the wait in getTagCommResult.
        getTagResponse = null;
    	try {
    		this.setRFIDScanMode();
    		
    		boolean spec = true;
    		String command = "";
            if( 0 == UII.length ){
            	command = "RFUK";
            	spec = true;
            }
            else if (UII.length <= 62) {        		
            	command = "RFUKU";
            }
            else {
            	spec = false;        	
            }
            String responseCommand = "";
                       
            if(spec != true){
            	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
            }

            // Kill carries only the password and the optional UII; there is no bank or address.
            command += ",";
            StringBuilder  buf = new StringBuilder();
            for (int loop = 0; loop < pwd.length; loop++)
            	buf.append(String.format("%02X", pwd[loop]));
	       	command += buf.toString();
	       	
        	if ( UII.length > 0) {
        		command += ",";
		        buf = new StringBuilder();
		        for (int loop = 0; loop < UII.length; loop++)
					buf.append(String.format("%02X", UII[loop]));
				command += buf.toString();
	        }
        	sdkCommon.sendCommand(command);
	    	ResponceDto responce = sdkCommon.getResponse(responseCommand);
			ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
			ErrorCode errorCode = responseCode.getErrorCode();
			if(!errorCode.equals(ErrorCode.NONE)){
				throw new RFIDException(errorCode);
			}
		
			getTagCommResult(timeout);

    	}catch(RFIDException e){
    		ErrorCode errorCode = e.getErrorCode();
			if( (errorCode == ErrorCode.COMMUNICATION_TIMEOUT)||
				(errorCode == ErrorCode.INVALID_STATUS)||
				(errorCode == ErrorCode.NOT_SUPPORT_COMMAND)||
				(errorCode == ErrorCode.SCANNER_CHARGING)||
				(errorCode == ErrorCode.INVALID_COMMAND)||
				(errorCode == ErrorCode.SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY)||
				(errorCode == ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT)||
				(errorCode == ErrorCode.SCANNER_WRITE_LOCK_KILL_UNKNOWN)||
				(errorCode == ErrorCode.SCANNER_TRIGGER_MODE)){
					throw e;
			}
			else{
				throw new RFIDException(ErrorCode.UNKNOWN);
			}    		
    	}
		finally{
    		// The transaction is stopped on success and on failure alike. An exception from
    		// closeSub replaces one from the try block.
    		closeSub();
    	}
		return;
    }
    /**
     * Close transaction.
     * <br>
     * Possible errors: INVALID_STATUS, COMMUNICATION_TIMEOUT, NOT_SUPPORT_COMMAND, UNKNOWN
     */
    public void close() throws RFIDException {
    	closeSub();
    }
	/**
     * this function is close transaction.
     *  <br>
     * exception parameter
     * one of the following
     * <li>INVALID_STATUS</li>
     * <li>COMMUNICATION_TIMEOUT</li>
     * <li>NOT_SUPPORT_COMMAND</li>
     * <li>UNKNOWN</li>
     */
    protected void closeSub() throws RFIDException {

        String command = "RFUS";
    	ErrorCode errorCode;
    	ErrorCode resultCode;
    	ResponceDto responce;
    	
    	// A false send result is reported as INVALID_STATUS without waiting for a reply.
    	boolean result = sdkCommon.sendCommand(command);
		if(result == false) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}
    	responce = sdkCommon.getResponse("RFUS");
		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
		errorCode = responseCode.getErrorCode();
		if(!errorCode.equals(ErrorCode.NONE)){
			// COMMUNICATION_TIMEOUT, INVALID_STATUS and NOT_SUPPORT_COMMAND pass through. Any
			// other error becomes UNKNOWN.
			switch(errorCode){
				case COMMUNICATION_TIMEOUT:
				case INVALID_STATUS:
				case NOT_SUPPORT_COMMAND:
					resultCode = errorCode;
					break;
				default:
					resultCode = ErrorCode.UNKNOWN;
			}
			throw new RFIDException(resultCode);  
		}
	    return;
    }
	
	 /**
     * Apply the specified setting to the scanner.
     * @param settings Scanner settings
     * <br>
     * Possible errors: NPE, INVALID_COMMAND, INVALID_STATUS, NOT_SUPPORT_COMMAND
     */
    public void setSettings(RFIDScannerSettings settings) throws RFIDException {
    	
    	boolean spec = true;		
		ErrorCode errorCode;
		
        if (null == settings) {
        	 throw new NullPointerException();
        }

    	try{
	        // The trigger mode is applied first. If the scan settings then fail, the new trigger
	        // mode stays in effect on the scanner.
	        setSettingsTriggerMode(settings);
	        
	        setSettingsScan(settings);
    	}catch(RFIDException e){
    		   // Errors other than INVALID_COMMAND, INVALID_STATUS and NOT_SUPPORT_COMMAND are
    		   // reported as UNKNOWN.
    		   errorCode = e.getErrorCode();
    		   if( (errorCode != ErrorCode.INVALID_COMMAND) &&
   				   (errorCode != ErrorCode.INVALID_STATUS) && 
    			   (errorCode != ErrorCode.NOT_SUPPORT_COMMAND)){
    				throw new RFIDException(ErrorCode.UNKNOWN);
    		   }
    		   else{
    			   throw e;
    		   }
    	}
        return;
    }
    /**
     * set TriggerMode settings to the scanner.
     * @param settings Scanner settings
     * <br>
     * Possible errors: INVALID_COMMAND, INVALID_STATUS, NOT_SUPPORT_COMMAND
     */
    private void setSettingsTriggerMode(RFIDScannerSettings settings) throws RFIDException {
    	 String command = "";
    	 String command_rfu = "";
    	 ErrorCode errorCode;
    	
    	 //Trigger mode settings
         switch(settings.scan.triggerMode){
         	case AUTO_OFF:
         		command = "RFUU1";
         		command_rfu = command;
         		// Only AUTO_OFF carries a parameter: oneshot in hex, e.g. 5 gives "RFUU1,05". The
         		// reply is matched without it.
         		command += String.format(",%02X", settings.scan.oneshot);
         		break;
         	case MOMENTARY:
         		command = "RFUU2";
         		command_rfu = command;
         		break;
         	case ALTERNATE:
         		command = "RFUU3";
         		command_rfu = command;
         		break;
         	case CONTINUOUS1:
         		command = "RFUU4";
         		command_rfu = command;
         		break;
         	case CONTINUOUS2:
         		command = "RFUU5";
         		command_rfu = command;
         		break;
         	default:
         		throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
         }   
 		// Send Command
 		boolean result = sdkCommon.sendCommand(command);
 		if(result == false) {
 			throw new RFIDException(ErrorCode.INVALID_STATUS);
 		}
 		
 		ResponceDto responce = sdkCommon.getResponse(command_rfu);
 		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
 		errorCode = responseCode.getErrorCode();
 		if(!errorCode.equals(ErrorCode.NONE)){
 			throw new RFIDException(errorCode);  
 		}
    }
    
	/**
     * set basic settings to the scanner
     * @param settings Scanner settings
     * <br>
     * Possible errors: INVALID_COMMAND, INVALID_STATUS, NOT_SUPPORT_COMMAND
     */
    private void setSettingsScan(RFIDScannerSettings settings) throws RFIDException {
    	 String command = "";
    	 ErrorCode errorCode;

    	 //Basic Scan Settings
         command = "RFUPS";
         //ReaderPower 
         command += ",01#";
         // Power levels are sent in tenths as four hex digits: powerLevelRead 30 becomes 300, sent
         // as "012C". splitRFIDParams divides by 10 again when reading.
         command += String.format("%04X", (settings.scan.powerLevelRead * 10));

         //WriterPower 
         command += ",03#";
         command += String.format("%04X", (settings.scan.powerLevelWrite * 10));

         //Channel 
         command += ",04#";
         // The channel value is sent as eight hex digits, e.g. 3 gives "00000003".
         command += String.format("%08X", settings.scan.channel);

         //Qparam
         command += ",20#";
         command += String.format("%02X", settings.scan.qParam);
         
         //SessionFlag
         command += ",21#";
         // Each enum must map to one of the listed codes. An unmapped value stops the build with
         // INVALID_COMMAND, and nothing is sent.
         switch(settings.scan.sessionFlag){
         	case S0:
         		command += "00";
         		break;
         	case S1:
         		command += "01";
         		break;
         	case S2:
         		command += "02";
         		break;
         	case S3:
         		command += "03";
         		break;
        	default:
             	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
         }
         //SessionInit
         command += ",22#";
         if(false == settings.scan.sessionInit){
        	 command += "00";
         }
         else{
        	 command += "01";
         }
         //DoubleReading
         command += ",23#";
         switch(settings.scan.doubleReading){
          	case Free:
         		command += "00";
         		break;
          	case PREVENT1:
         		command += "01";
         		break;
          	case PREVENT2:
          		command += "02";
          		break;
         	default:
             	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
         }         
         //Verification
         command += ",25#";
         if(false == settings.scan.writeVeri){
        	 command += "00";
         }
         else{
        	 command += "01";
         }
         //PowerSave
         command += ",80#";
         if(false == settings.scan.powerSave){
        	 command += "00";
         }
         else{
        	 command += "01";
         }
         //Parameter 81 is always sent as 01
         command += ",81#01";
         //Polarization
         command += ",82#";
         switch(settings.scan.polarization){
          	case V:
         		command += "01";
         		break;
          	case H:
         		command += "02";
         		break;
          	case Both:
          		command += "03";
          		break;
         	default:
             	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
         }
         //LinkProfile
         command += ",83#";
         // Only link profiles 1, 2, 4 and 5 are accepted. Any other value fails before sending.
         if( (1 == settings.scan.linkProfile) ||
        	 (2 == settings.scan.linkProfile) ||
        	 (4 == settings.scan.linkProfile) ||
        	 (5 == settings.scan.linkProfile)) {
        	 command += String.format("%02X", settings.scan.linkProfile);
         } else {
         	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
         }
         //PowerSave Ext
         command += ",84#";
         switch(settings.scan.powerSaveExt){
            case DISABLE:
            	command += "00";
            	break;
            case MODE1:
            	command += "01";
            	break;
            case MODE2:
            	command += "02";
            	break;
         	default:
             	throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
         }
 		// Send Command
 		boolean result = sdkCommon.sendCommand(command);
 		if(result == false){
 			throw new RFIDException(ErrorCode.INVALID_STATUS);
 		}

 		ResponceDto responce = sdkCommon.getResponse("RFUPS");
 		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
 		errorCode = responseCode.getErrorCode();
 		if(!errorCode.equals(ErrorCode.NONE)){
 			throw new RFIDException(errorCode);  
 		}
    }
   /**
     * set Filter
     * @param filter Filtering conditions
     * @param l_ope Logical operator
     * <br>
     * Possible errors: NPE, INVALID_COMMAND, INVALID_STATUS, NOT_SUPPORT_COMMAND
     */
    public void setFilter(RFIDScannerFilter[] filter, RFIDScannerFilter.RFIDLogicalOpe l_ope) throws RFIDException {

        String arg = "";
        String command = "";
        int filterCnt = 0;
        ErrorCode errorCode;
        
        if (null == filter) {
        	 throw new NullPointerException();
        }

    	try{
	        setRFIDScanMode();
	
	        if(filter.length > 0){
	            command = "RFUFS0";
	            // l_ope is dereferenced whenever filters are given, so it must not be null. Any
	            // operator other than AND is sent as 01.
	            if( l_ope.equals(RFIDScannerFilter.RFIDLogicalOpe.AND)){
	            	command += ",00";
	            }
	            else{
	               command += ",01";
	            }            

	            for(int i=0; i<filter.length; i++){
	                filterCnt++;
	                // Filters can target only UII, TID or USER. RESERVED and any other bank are
	                // rejected.
	                switch(filter[i].bank){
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
	                // The bit offset is eight hex digits and the bit length two, e.g. offset 32
	                // and length 16 give "#00000020#10#".
	                arg += String.format("#%08X", filter[i].bitOffset);
	                arg += String.format("#%02X#", filter[i].bitLength);
	                
			        StringBuilder  buf = new StringBuilder();
	                for (int loop = 0; loop < filter[i].filterData.length; loop++) {
	                	buf.append(String.format("%02X", filter[i].filterData[loop]));
	                }
	                arg += buf.toString();
	                // Filters are sent in groups of six
	                if(6 == filterCnt){

	                    // Each group goes out with the same RFUFS0 prefix and logical operator.
	                    // For example, 14 filters are sent as groups of 6, 6 and 2, the last one
	                    // by the block below. If a later group fails, the groups sent before it
	                    // have already been accepted.
	                    sdkCommon.sendCommand(command + arg);
	                	ResponceDto responce = sdkCommon.getResponse("RFUFS0");
	            		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
	            		errorCode = responseCode.getErrorCode();
	            		if(!errorCode.equals(ErrorCode.NONE)){
	            	 		throw new RFIDException(errorCode);  
	            		}
	                    // Reset so the next group starts empty, and so the send after the loop
	                    // fires only for a partial group.
	                    arg = "";
	                    filterCnt = 0;
	                }
	            } 
	            if(!arg.equals("")){

                    sdkCommon.sendCommand(command + arg);
                	ResponceDto responce = sdkCommon.getResponse("RFUFS0");
            		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
            		errorCode = responseCode.getErrorCode();
            		if(!errorCode.equals(ErrorCode.NONE)){
            	 		throw new RFIDException(errorCode);  
            		}
	            }
	        }
	        else {
    			// An empty filter array is rejected. Filters are removed by clearFilter, which
    			// sends RFUFS0 with no arguments.
    			throw new RFIDException(ErrorCode.INVALID_COMMAND);        	
	        }
    	}catch(RFIDException e){
    		   errorCode = e.getErrorCode();
    		   if( (errorCode != ErrorCode.INVALID_COMMAND) &&
   		           (errorCode != ErrorCode.INVALID_STATUS) && 
        		   (errorCode != ErrorCode.NOT_SUPPORT_COMMAND)){
    				throw new RFIDException(ErrorCode.UNKNOWN);
    		   }
    		   else{
    			   throw e;
    		   }
    	}
        return;
    }
   /**
     * clear Filter
     * <br>
     * Possible errors: INVALID_STATUS, NOT_SUPPORT_COMMAND
     */
    public void clearFilter() throws RFIDException {

    	try{
	        setRFIDScanMode();
            String command = "RFUFS0";
            ErrorCode errorCode;
    		boolean result = sdkCommon.sendCommand(command);
    		if(result == false){
    			throw new RFIDException(ErrorCode.INVALID_STATUS);
    		}

            ResponceDto responce = sdkCommon.getResponse("RFUFS0");
    		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
    		errorCode = responseCode.getErrorCode();
    		if(!errorCode.equals(ErrorCode.NONE)){
    			throw new RFIDException(errorCode);  
    		}
    	}catch(RFIDException e){
    		   ErrorCode errorCode = e.getErrorCode();
    		   if( (errorCode != ErrorCode.INVALID_STATUS) && 
    			   (errorCode != ErrorCode.NOT_SUPPORT_COMMAND)){
    					throw new RFIDException(ErrorCode.UNKNOWN);
    		   }
    		   else{
    			   throw e;
    		   }
    	 }
        return;
    }
   /**
     * Set data delegate.
     * <p>
     * @param delegate RFIDDataDelegate to set.
     */
    public void setDataDelegate(RFIDDataDelegate delegate) {

        // The delegate is swapped while holding sdkCommon's rfidDataDelegateLock.
        synchronized (sdkCommon.rfidDataDelegateLock) {
        	sdkCommon.rfidDataDelegate = delegate;
        }
    }
    /**
     * Sending trigger.
     * <p>
     * @param pressed trigger
     */ 
    public void pressSoftwareTrigger(boolean pressed) throws RFIDException {
    	   String command = "STRIGGERS";
 		   // pressed sends 01 and released sends 00.
 		   if(true == pressed) {
 			  command += ",01";
           } else {
 			  command += ",00"; 
           }
 		
 		   boolean result = sdkCommon.sendCommand(command);
 		   if(result == false){
 				throw new RFIDException(ErrorCode.INVALID_STATUS);
 		   }
 		   ResponceDto responce = sdkCommon.getResponse("STRIGGERS");

           ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
           ErrorCode errorCode = responseCode.getErrorCode();
           if(!errorCode.equals(ErrorCode.NONE)){
	 		   // INVALID_STATUS and NOT_SUPPORT_COMMAND reach the caller. Anything else becomes
	 		   // UNKNOWN.
	 		   switch(errorCode){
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
    /**
     * Get RFIDScanner settings
     * @return RFIDScanner settings
     * <br>
     * Possible errors: INVALID_COMMAND, INVALID_STATUS, NOT_SUPPORT_COMMAND
     */
    public RFIDScannerSettings getSettings() throws RFIDException {
		RFIDScannerSettings settings = new RFIDScannerSettings();
		ErrorCode errorCode;
		
		try{
	        getSettingsTriggerMode(settings);
	        getSettingsScan(settings);
		}catch(RFIDException e){
			   errorCode = e.getErrorCode();
			   if( (errorCode != ErrorCode.INVALID_COMMAND) &&
					   (errorCode != ErrorCode.INVALID_STATUS) && 
					   (errorCode != ErrorCode.NOT_SUPPORT_COMMAND)){
				    throw new RFIDException(ErrorCode.UNKNOWN);
			   }
			   else{
				   throw e;
			   }
		}
		return settings;
    }
    /**
     * Get RFIDScanner triggerMode settings
     * @param settings Scanner settings to fill in
     * <br>
     * Possible errors: INVALID_STATUS, errors reported by the scanner
     */
    private void getSettingsTriggerMode(RFIDScannerSettings settings) throws RFIDException {
    	 ErrorCode errorCode;
    	 
    	 //TriggerMode Settings
         String command = "RFUUG";
         // Send Command
 		 boolean result = sdkCommon.sendCommand(command);
 		 if(result == false) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
 		 }
 		 // The request is RFUUG, but the reply carries the mode itself. It is matched by the RFUU
 		 // prefix, and its first field names the mode.
 		 ResponceDto responce = sdkCommon.getResponse("RFUU");
 		 ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
 		 errorCode = responseCode.getErrorCode();
 		 if(!errorCode.equals(ErrorCode.NONE)){
			 throw new RFIDException(errorCode);
 		 }
 		 String[] resArray = responce.responce.split(",");
         
         switch(resArray[0]){
         	case "RFUU1":
         		 // AUTO_OFF is taken only when the reply has three fields, the third being oneshot
         		 // in hex. Otherwise triggerMode and oneshot keep the values of the new settings
         		 // object.
         		 if(3 == resArray.length){
         			 settings.scan.triggerMode = RFIDScannerSettings.Scan.TriggerMode.AUTO_OFF;
         			 settings.scan.oneshot = Short.parseShort(resArray[2],16);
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
            // An unrecognized mode is only logged. The call still succeeds with the default
            // trigger mode.
            default:
            	// Not support
                LogUtil.i("getSettingsTriggerMode","not support params");
            	
         }   
 		
    }
    /**
     * Get scanner basic settings
     * @param settings Scanner settings to fill in
     * <br>
     * Possible errors: INVALID_STATUS, errors reported by the scanner
     */
    private void getSettingsScan(RFIDScannerSettings settings) throws RFIDException {
    	 String command = "";
    	 ErrorCode errorCode;
    	
    	 //Basic Scan Settings
         command = "RFUPG,01,03,04,20,21,22,23,25,80,82,83,84";
        
 		 // Send Command
 		 boolean result = sdkCommon.sendCommand(command);
 		 if(result == false) {
 			 throw new RFIDException(ErrorCode.INVALID_STATUS); 
 		 }
 		 // The request asks for the parameter numbers that setSettingsScan writes, except 81.
 		 ResponceDto responce = sdkCommon.getResponse("RFUPG");
 		 ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
 		 errorCode = responseCode.getErrorCode();
 		 if(!errorCode.equals(ErrorCode.NONE)){
			 throw new RFIDException(errorCode);
 		 }
 		 splitRFIDParams(responce.responce,settings);

    }
    /**
     * RFIDParams split
     * 
     */
    private void splitRFIDParams(String response, RFIDScannerSettings settings){
        String[] resArray = response.split(",");
    	String[] work;

    	for(int loop=0; loop < resArray.length; loop++){
    		// Fields without '#', such as the command name, are skipped. Every other field is a
    		// parameter number and its hex value.
    		if(resArray[loop].indexOf("#") != -1){
    			work = resArray[loop].split("#");

                // Unrecognized parameter numbers or values are logged and leave that setting at
                // its default.
                switch(work[0]){
		         	case "01":
		 				 // The inverse of setSettingsScan: "012C" is 300, giving 30. Integer
		 				 // division drops any remainder below 10.
		 				 settings.scan.powerLevelRead = Integer.parseInt(work[1], 16) / 10;
		         		 break;
		         	case "03":
		 				 settings.scan.powerLevelWrite = Integer.parseInt(work[1], 16) / 10;
		         		break;
		         	case "04":
		        		settings.scan.channel = Long.parseLong(work[1], 16);
		         		break;
		         	case "20":
		        		settings.scan.qParam = Short.parseShort(work[1], 16);
		         		break;
		         	case "21":
		         		switch(work[1]){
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
				            	// Not support
		                        LogUtil.i("splitRFIDParams","not support params");
				                break;
		         		}
		         		break;
		         	case "22":
		        		switch(work[1]){
		        			case "00":
		        				settings.scan.sessionInit = false;
		        				break;
		        			case "01":
		        				settings.scan.sessionInit = true;
		        				break;
		                    default:
		                    	// Not support
	                            LogUtil.i("splitRFIDParams","not support params");
		                        break;
		        		}
		         		break;
		         	case "23":
		        		switch(work[1]){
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
		                    	// Not support
	                            LogUtil.i("splitRFIDParams","not support params");
		                        break;
		        		}
		         		break;
		         	case "25":
		        		switch(work[1]){
		        			case "00":
		        				settings.scan.writeVeri = false;
		        				break;
		        			case "01":
		        				settings.scan.writeVeri = true;
		        				break;
		                    default:
		                    	// Not support
	                            LogUtil.i("splitRFIDParams","not support params");
		                        break;
		        		}
		         		break;
		         	case "80":
		        		switch(work[1]){
		        			case "00":
		        				settings.scan.powerSave = false;
		        				break;
		        			case "01":
		        				settings.scan.powerSave = true;
		        				break;
		                    default:
		                    	// Not support
	                            LogUtil.i("splitRFIDParams","not support params");
		                        break;
		        		}
		         		break;
		         	case "82":
		        		switch(work[1]){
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
		                    	// Not support
	                            LogUtil.i("splitRFIDParams","not support params");
		                        break;
		        		}
		         		break;
		         	case "83":
		        		switch(work[1]){
		        			case "01":
		        				settings.scan.linkProfile = 1;
		        				break;
		        			case "02":
		        				settings.scan.linkProfile = 2;
		        				break;
		        			case "04":
		        				settings.scan.linkProfile = 4;
		        				break;
		        			case "05":
		        				settings.scan.linkProfile = 5;
		        				break;
		                    default:
		                    	// Not support
	                            LogUtil.i("splitRFIDParams","not support params");
		                        break;
		        		}
		         		break;
		         	case "84":
		        		switch(work[1]){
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
		                    	// Not support
	                            LogUtil.i("splitRFIDParams","not support params");
		                        break;
		        		}
		         		break;
		            default:
		            	// Not support
	                    LogUtil.i("splitRFIDParams","not support params");
		                break;
   				}
    		}
    	}
    }
    /**
     * get data count
     * @param index Starting number of data to get
     * @return Acquired data count
     * <br>
     * Possible errors: INVALID_STATUS, NOT_SUPPORT_COMMAND, SCANNER_CHARGING
     */
 	public int getCount(int index) throws RFIDException{
 		
    	int count;
    	
    	try {
			
			// The read position is moved to index before the count is requested.
			seek(index);
			
	    	String command = "BATCH_GETCOUNT,00";

 		 	boolean result = sdkCommon.sendCommand(command);
 		 	if(result == false) {
 		 		throw new RFIDException(ErrorCode.INVALID_STATUS);
 		 	}
 		 	
 		 	ResponceDto responce = sdkCommon.getResponse("BATCH_GETCOUNT");
 		 	ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
 		    ErrorCode errorCode = responseCode.getErrorCode();
 		    if(!errorCode.equals(ErrorCode.NONE)){
 			    throw new RFIDException(errorCode);
 		    }
 		    String[] resArray = responce.responce.split(",");
 		    // The count is the third comma-separated field of the reply, read as a decimal number.
 		    count = Integer.parseInt(resArray[2], 10);
    	}catch(RFIDException e){
    		   ErrorCode errorCode = e.getErrorCode();
    		   if( (errorCode != ErrorCode.INVALID_STATUS) &&
   				   (errorCode != ErrorCode.NOT_SUPPORT_COMMAND) &&
				   (errorCode != ErrorCode.SCANNER_CHARGING)){
    			    throw new RFIDException(ErrorCode.UNKNOWN);
    		   }
    		   else{
    			   throw e;
    		   }
    	}
 	    
	    return count;
 	}
	/**
     * pull out data
     * @param index Starting number of data to get
     * <br>
     * Possible errors: COMMUNICATION_TIMEOUT, INVALID_STATUS, NOT_SUPPORT_COMMAND, SCANNER_CHARGING, INVALID_COMMAND
     */
 	public void pullData(int index) throws RFIDException{
    	try {
			
			// The read position is moved to index before the data is pulled.
			seek(index);	    		    		
	    	String command = "BATCH_PULLDATA,00";

 		 	sdkCommon.sendCommand(command);
 		 	ResponceDto responce = sdkCommon.getResponse("BATCH_PULLDATA");
		    ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
		    ErrorCode errorCode = responseCode.getErrorCode();
		    if(!errorCode.equals(ErrorCode.NONE)){
		    	throw new RFIDException(errorCode);
		    }
			    
    	}catch(RFIDException e){
    		   ErrorCode errorCode = e.getErrorCode();
    		   if( (errorCode == ErrorCode.COMMUNICATION_TIMEOUT)||
    			   (errorCode == ErrorCode.INVALID_STATUS)||
 				   (errorCode == ErrorCode.NOT_SUPPORT_COMMAND)||
				   (errorCode == ErrorCode.SCANNER_CHARGING)||
   				   (errorCode == ErrorCode.INVALID_COMMAND)){
    			    throw e;
    		   }
    		   else{
    			   throw new RFIDException(ErrorCode.UNKNOWN);
    		   }
    	 }
	        
	    return;
 	}
    /**
     * Applying the Response Settings
     * @param response Response settings
     * <br>
     * Possible errors: INVALID_COMMAND, INVALID_STATUS, NOT_SUPPORT_COMMAND, COMMUNICATION_TIMEOUT
     */
    public void setResponse(RFIDScannerResponse response) throws RFIDException {

        String command = "";
        ErrorCode errorCode;

    	command = "RFURFS";
    	command += ",00#";
    	// Any format other than BINARY is sent as 01.
    	if(RFIDScannerResponse.Format.BINARY == response.format){
        	 command += "00";
        }
        else{
        	 command += "01";
        }   

        command += ",01#";
        command += boolToCommandString(response.pc);

        command += ",02#";
        command += boolToCommandString(response.rssi);

        command += ",03#";
        command += boolToCommandString(response.antenna);

        command += ",04#";
        command += boolToCommandString(response.polarization);

        command += ",05#";
        command += boolToCommandString(response.ch);

        command += ",06#";
        command += boolToCommandString(response.phase);

 	    boolean result = sdkCommon.sendCommand(command);
		if(result == false) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}

    	ResponceDto responce = sdkCommon.getResponse("RFURFS");
 		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
 		errorCode = responseCode.getErrorCode();
 		if(!errorCode.equals(ErrorCode.NONE)){
 			switch(errorCode){
	 			case INVALID_STATUS:
				case NOT_SUPPORT_COMMAND:
				case INVALID_COMMAND:
				case COMMUNICATION_TIMEOUT:
					break;
	 			default:
	 				errorCode = ErrorCode.UNKNOWN;
     				break;
 			}
 			throw new RFIDException(errorCode);
 		}
        // The local flags are updated only after the scanner accepts the settings, so a failed
        // call leaves them unchanged.
        saveResponseParams(response);
        return;
        
    }
    /**
     * Save of response parameters
     * @param response Response settings
     */
    private void saveResponseParams(RFIDScannerResponse response) {
    	 // responseIndex is not touched here. It is set only in the constructor.
    	 responsePc = response.pc;
    	 responseRssi = response.rssi;
    	 responseAntenna = response.antenna;
    	 responsePolarization = response.polarization;
    	 responseCh = response.ch;
    	 responsePhase = response.phase;
    }
    /**
     * Converts a flag to its command value
     */
    private String boolToCommandString(boolean enabled) {

        if (enabled) {
            return "01";
        } else {
            return "00";
        }
    }    
    /**
     * Getting Response Settings
     * @return Response settings
     * <br>
     * Possible errors: INVALID_STATUS, NOT_SUPPORT_COMMAND, COMMUNICATION_TIMEOUT
     */
    public RFIDScannerResponse getResponse() throws RFIDException {
    	
        String command = "";
    	ErrorCode errorCode;
       
        command = "RFURFG,00,01,02,03,04,05,06";
        
    	boolean result = sdkCommon.sendCommand(command);
 		if(result == false){
 			throw new RFIDException(ErrorCode.INVALID_STATUS);
 		}
 		
 		ResponceDto responce = sdkCommon.getResponse("RFURFG");
 		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
 		errorCode = responseCode.getErrorCode();
 		if(!errorCode.equals(ErrorCode.NONE)){
 			switch(errorCode){
	 			case INVALID_STATUS:
				case NOT_SUPPORT_COMMAND:
				case COMMUNICATION_TIMEOUT:
					break;
	 			default:
	 				errorCode = ErrorCode.UNKNOWN;
     				break;
 			}
 			throw new RFIDException(errorCode);
 		}
    	RFIDScannerResponse rfidScannerResponse = new RFIDScannerResponse();
        splitResponseFormatParams(responce.responce, rfidScannerResponse);
        // Reading the settings also refreshes the local flags. A flag missing from the reply takes
        // the value of a new RFIDScannerResponse.
        saveResponseParams(rfidScannerResponse);
        return rfidScannerResponse;
    }
    /**
     * Parses response format parameters
     * @param response Response message
	 * @param responseSettings Response settings
     */
    private void splitResponseFormatParams(String response,RFIDScannerResponse responseSettings ) throws RFIDException{
        String[] resArray = response.split(",");
    	String[] work;

    	for(int loop=0; loop < resArray.length; loop++){
    		// Fields without '#' are logged and skipped.
    		if(resArray[loop].contains("#")){
    			work = resArray[loop].split("#");
                switch(work[0]){
		         	case "00":
		         		switch(work[1]){
		         			case "00":
		         				responseSettings.format = RFIDScannerResponse.Format.BINARY;
		         				break;
		         			case "01":
		         				responseSettings.format = RFIDScannerResponse.Format.TEXT;
		         				break;
	                    	default:
	                    	// Not support
                            LogUtil.d("splitResponse","not support response format params");
	                        break;
		         		}
		         		break;
		         	case "01":
		         		switch(work[1]){
		         			case "00":
		         				responseSettings.pc = false;
		         				break;
		         			case "01":
		         				responseSettings.pc = true;
		         				break;
	                    	default:
	                    	// Not support
                            LogUtil.d("splitResponse","not support pc params");
	                        break;
		         		}
		         		break;
		         	case "02":
		         		switch(work[1]){
		         			case "00":
		         				responseSettings.rssi = false;
		         				break;
		         			case "01":
		         				responseSettings.rssi = true;
		         				break;
	                    	default:
	                    	// Not support
                            LogUtil.d("splitResponse","not support rssi params");
	                        break;
		         		}
		         		break;
		         	case "03":
		         		switch(work[1]){
		         			case "00":
		         				responseSettings.antenna = false;
		         				break;
		         			case "01":
		         				responseSettings.antenna = true;
		         				break;
	                    	default:
	                    	// Not support
                            LogUtil.d("splitResponse","not support antenna params");
	                        break;
		         		}
		         		break;
		         	case "04":
		         		switch(work[1]){
		         			case "00":
		         				responseSettings.polarization = false;
		         				break;
		         			case "01":
		         				responseSettings.polarization = true;
		         				break;
	                    	default:
	                    	// Not support
                            LogUtil.d("splitResponse","not support polarization params");
	                        break;
		         		}
		         		break;
		         	case "05":
		         		switch(work[1]){
		         			case "00":
		         				responseSettings.ch = false;
		         				break;
		         			case "01":
		         				responseSettings.ch = true;
		         				break;
	                    	default:
	                    	// Not support
                            LogUtil.d("splitResponse","not support ch params");
	                        break;
		         		}
		         		break;
		         	case "06":
		         		switch(work[1]){
		         			case "00":
		         				responseSettings.phase = false;
		         				break;
		         			case "01":
		         				responseSettings.phase = true;
		         				break;
	                    	default:
	                    	// Not support
                            LogUtil.d("splitResponse","not support phase params");
	                        break;
		         		}
		         		break;
		   	         default:
		   	         	// Not support
                      LogUtil.d("splitResponse","not support param");
	                   break;
    			}

    		}
    		else{
            	LogUtil.d("splitResponse","not RFID response params");
    		}
    	}
    }
    /**
     * Clear buffer
     * <br>
     * Possible errors: INVALID_STATUS, NOT_SUPPORT_COMMAND
     */
    public void clearDoubleReadingBuffer() throws RFIDException {

        String command = "RFUC";
        ErrorCode errorCode;
    	boolean result = sdkCommon.sendCommand(command);
 		if(result == false){
 			throw new RFIDException(ErrorCode.INVALID_STATUS);
 		}

        ResponceDto responce = sdkCommon.getResponse("RFUC");
 		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
 		errorCode = responseCode.getErrorCode();
 		if(!errorCode.equals(ErrorCode.NONE)){
 			// INVALID_STATUS and NOT_SUPPORT_COMMAND pass through. Any other error becomes
 			// UNKNOWN.
 			switch(errorCode){
	 			case INVALID_STATUS:
				case NOT_SUPPORT_COMMAND:
					break;
	 			default:
	 				errorCode = ErrorCode.UNKNOWN;
     				break;
 			}
 			throw new RFIDException(errorCode);
 		}
 
        return;
    }
    /**
     * Switches the scanner to RFID mode by issuing the CMU command.
     * <br>
     * Possible errors: INVALID_STATUS, errors reported by the scanner
     */
    protected void setRFIDScanMode() throws RFIDException{
    	    	
        // Every tag operation first switches to RFID mode with CMU. Its error code is thrown
        // unmapped, and each public caller maps it.
        boolean result = sdkCommon.sendCommand("CMU");
       	if(result == false) {
       		throw new RFIDException(ErrorCode.INVALID_STATUS);
       	}
        ResponceDto responce = sdkCommon.getResponse("CMU");
 		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
 		ErrorCode errorCode = responseCode.getErrorCode();
 		if(!errorCode.equals(ErrorCode.NONE)){
 			throw new RFIDException(errorCode);
 		}
    }
	/**
     * Waits until getTagResponse is set or the timeout elapses
     * @param timeout Response timeout
     */
    protected void getTagCommResult(long timeout) throws RFIDException {
    	long tm = 0;
    	// At least 1 ms so that short timeouts still elapse
    	long interval = Math.max(timeout/10, 1L);
    	
    	// Polls the result every tenth of the timeout. With timeout 3000 the result is checked
    	// about every 300 ms, for up to ten sleeps. A timeout of 0 or less skips the loop, so only
    	// the final check below runs.
    	while (tm < timeout) {
    		if(null != getTagResponse){
    			break;
    		}
            try {
                Thread.sleep(interval);
                tm += interval;
            } catch (Exception e) {
            	// An interrupted or failed sleep does not advance tm, so the wait goes on rather
            	// than ending early.
            	LogUtil.e("Thread.sleep", e.getMessage());
            }
        }
    	// A result that is still null means nothing arrived in time, reported as
    	// SCANNER_WRITE_LOCK_KILL_TIMEOUT. Any result other than NONE is thrown as the scanner's
    	// own error code.
    	if (null == getTagResponse ) {
			throw new RFIDException(ErrorCode.SCANNER_WRITE_LOCK_KILL_TIMEOUT);
    	}
    	else if (!getTagResponse.equals(ErrorCode.NONE)) {
			throw new RFIDException(getTagResponse);
    	}
    }
    
    /**
     * Moves the batch data read position to the given index
     *  <br>
     *  @param index Starting number of data to get
     * <br>
     * Possible errors: INVALID_STATUS, errors reported by the scanner
     */
    private void seek(int index) throws RFIDException{
		
		// The index is zero-padded to six decimal digits, e.g. 25 gives "BATCH_SEEK,00,000025".
		String arg = "BATCH_SEEK,00," + String.format("%06d", index);
		
		boolean result = sdkCommon.sendCommand(arg);
		if(result == false) {
			throw new RFIDException(ErrorCode.INVALID_STATUS);
		}
		ResponceDto responce = sdkCommon.getResponse("BATCH_SEEK");
		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = responseCode.getErrorCode();
		if(!errorCode.equals(ErrorCode.NONE)){
   			throw new RFIDException(errorCode);
    	}
	    
	    return;
	}
    
    /**
     * Clear the starting number to receive the data.
     *  <br>
     * <br>
     * Possible errors: errors reported by the scanner
     */
	private void clearBatch() throws RFIDException{
		
		// Without an index the read position is cleared. The send result is not checked, only the
		// reply.
		String arg = "BATCH_SEEK,00";
		
		sdkCommon.sendCommand(arg);
		
		ResponceDto responce = sdkCommon.getResponse("BATCH_SEEK");
		ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
		ErrorCode errorCode = responseCode.getErrorCode();
		if(!errorCode.equals(ErrorCode.NONE)){
   			throw new RFIDException(errorCode);
    	}
	    
	    return;
	}
		
	/**
     * Returns the EPD controller
     */
    public EPD getEPD(){
    	
    	// The constructor leaves epd null, so this returns whatever was assigned afterwards.
    	return epd;
    }
    
    /**
     * EPD controller class
     */
    public class EPD{
		/**
		 * sdkCommon and rfidScanner are public fields that must be assigned before use.
		 * writeEpaper relies on rfidScanner for the mode switch, the result wait and closing.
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
			boolean result = true;
			LogUtil.d(TAG, "createWorkPanel");
			String comand = "RFUPNLC,";
	    	ErrorCode errorCode;
			
	    	// An unknown colour is rejected without sending. Width and height are zero-padded to
	    	// four decimal digits, e.g. 296 and 128 give ",0296,0128".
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
	    	
			comand += String.format(",%04d", width);
			comand += String.format(",%04d", height);

			if(result == true)
			{
				result = sdkCommon.sendCommand(comand);
				if(result == false) {
					throw new RFIDException(ErrorCode.INVALID_STATUS);
				}
				ResponceDto responce = sdkCommon.getResponse("RFUPNLC");
				ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
				errorCode = responseCode.getErrorCode();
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
	    			
			// The colour codes here differ from createWorkPanel: NONE is 00, WHITE 01 and BLACK
			// 02.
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
				// Only x and y are checked for negative values. Width and height are sent as
				// given.
				if((x < 0) || (y < 0)){
					result = false;
				}
				if(result == true){
					command += String.format(",%04d", x);
					command += String.format(",%04d", y);
					command += String.format(",%04d", width);
					command += String.format(",%04d", height);
					command += ",";

					// The ASCII header and the raw bitmap bytes are joined into one frame sent
					// with a CRC. The image bytes are not hex-encoded.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						baos.write(command.getBytes(Charset.forName("UTF-8")));
						baos.write(data);
						command_bin = baos.toByteArray();
					} catch (IOException e) {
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
				ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
				errorCode = responseCode.getErrorCode();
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
			
			// The bank number is two decimal digits, e.g. 3 gives ",03". No range check is made
			// here.
			command += String.format(",%02d", index);

			if(result == true)
			{
				result = sdkCommon.sendCommand(command);
				if(result == false) {
					throw new RFIDException(ErrorCode.INVALID_STATUS);
				}
				ResponceDto responce = sdkCommon.getResponse("RFUPNLS");
				ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
				errorCode = responseCode.getErrorCode();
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
			
			// The bank number is two decimal digits, e.g. 3 gives ",03". No range check is made
			// here.
			command += String.format(",%02d", index);

			if(result == true)
			{
				result = sdkCommon.sendCommand(command);
				if(result == false) {
					throw new RFIDException(ErrorCode.INVALID_STATUS);
				}
				ResponceDto responce = sdkCommon.getResponse("RFUPNLL");
				ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
				errorCode = responseCode.getErrorCode();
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
	    
			command += String.format(",%02d", index);
			command += String.format(",%04d", width);
			command += String.format(",%04d", height);
			command += ",";
			// The header and raw data are joined into one frame as in editWorkPanel. A failure to
			// build it is reported as INVALID_COMMAND.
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
				ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
				errorCode = responseCode.getErrorCode();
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
	    	String response = "";
	    	byte[] response_bin = null;

			// A negative bank number is rejected without sending.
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
				ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
				errorCode = responseCode.getErrorCode();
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
					// The reply carries the fields as text and the bitmap as raw bytes, and both
					// are needed to split it.
					response = responce.responce;
					response_bin = responce.responseBinary;
					return splitEPDBitmapResponse(response, response_bin);
				}
			}
			else{
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}
		}
		
		private EPDBitmap splitEPDBitmapResponse(String response, byte[] response_bin) throws RFIDException {
			
			boolean result = true;
			EPDBitmap rfidScannerEPDBitmap = new EPDBitmap(); 
	        String[] resArray = response.split(",");
	    	
	        try{
				// Width and height are the third and fourth fields. A missing or non-numeric field
				// ends in INVALID_RESPONSE.
				rfidScannerEPDBitmap.width = Integer.parseInt(resArray[2]);
				rfidScannerEPDBitmap.height = Integer.parseInt(resArray[3]);

				// The bitmap data follows the fourth comma of the binary response
				String response_bin_str = new String(response_bin, Charset.forName("UTF-8"));
				int idx = 0;
				// Steps past four commas in the binary reply, and the bitmap is every byte after
				// that. If the fourth comma is at position 19, the data starts at 20.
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
			// A negative timeout is rejected before anything is sent. Zero is allowed and leaves a
			// single result check.
			if( 0 > timeout){
				throw new RFIDException(ErrorCode.INVALID_COMMAND);
			}
	    	// Cleared on the owning scanner before sending, because getTagCommResult waits on that
	    	// scanner's getTagResponse.
	    	rfidScanner.getTagResponse = null;
	    	try {
				rfidScanner.setRFIDScanMode();

	    		String command = "RFUEPU,";
	            // type is two decimal digits, e.g. 1 gives "01".
	            command += String.format("%02d", type);
	            command += ",";
	            StringBuilder  buf = new StringBuilder();
	            for (int loop = 0; loop < pwd.length; loop++){
	            	buf.append(String.format("%02X", pwd[loop]));
	            }
		       	command += buf.toString();

		        // An empty uii omits the UII field, so the command ends after the password.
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

		        sdkCommon.sendCommand(command);
		        ResponceDto responce = sdkCommon.getResponse("RFUEPU");
				ResponseDtoErrorInfo responseCode = new ResponseDtoErrorInfo(responce);
		 		errorCode = responseCode.getErrorCode();
		 		if(!errorCode.equals(ErrorCode.NONE)){
		 			throw new RFIDException(errorCode);
		 		}
			
				rfidScanner.getTagCommResult(timeout);
			
			}catch(RFIDException e){
				// Only the listed codes reach the caller. Everything else becomes UNKNOWN.
				errorCode = e.getErrorCode();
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
	    		// The owning scanner's transaction is stopped on every path. An exception from
	    		// closeSub replaces one from the try block.
	    		rfidScanner.closeSub();
	    	}		
	  
			
			return;
		}
		
	}
    
    /**
     * EPD Bitmap Class
     */
    public class EPDBitmap{
    	public int width;
    	public int height;
    	public byte[] data = null;  
    }   
}
