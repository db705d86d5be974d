package com.mellerix.scannersdk.Exception;

import com.mellerix.scannersdk.Dto.ResponceDto;

/**
 * This class is used to return an error code.
 */
public class ResponseDtoErrorInfo {
    private ErrorCode errorCode;
    
    /**
     * Responce info DTO.
     * @param responceDto last responce.
     */
    public ResponseDtoErrorInfo(ResponceDto responceDto){
        // errorCodeOf never returns null: unlisted codes map to NOT_ERROR_CODE, which reaches the
        // default branch. responceDto and its responce must be non-null; a null errorCode maps to
        // NOT_ERROR_CODE.
        ResponseErrorCode responseErrorCode = ResponseErrorCode.errorCodeOf(responceDto.errorCode);
        
        switch (responseErrorCode) {
            case SUCCESS:
                // Only a response that starts with "NOT_SUPPORT" counts (index 0). The same text
                // later in the response is ignored. Such a response overrides even a success code.
                if (0 == responceDto.responce.indexOf("NOT_SUPPORT")) {
                    errorCode = ErrorCode.NOT_SUPPORT_COMMAND;
                } else {
                    errorCode = ErrorCode.NONE;
                }
                break;
            // State-related codes, including PARAMETERS, are all reported as INVALID_STATUS.
            case OPERATING_MODE:
            case RUN_CONDITIONS:
            case NOT_OPEN:
            case ALREADY_OPEN:
            case PARAMETERS:
                errorCode = ErrorCode.INVALID_STATUS;
                break;
            // Format and range errors are all reported as INVALID_COMMAND.
            case FORMAT:
            case ARGUMENTS_OUT_OF_RANGE:
            case PARAMETERS_OUT_OF_RANGE:
                errorCode = ErrorCode.INVALID_COMMAND;
                break;
            case CHARGING:
                errorCode = ErrorCode.SCANNER_CHARGING;
                break;
            case TRIGGER_MODE:
                errorCode = ErrorCode.SCANNER_TRIGGER_MODE;
                break;
            case TIMEOUT:
                errorCode = ErrorCode.COMMUNICATION_TIMEOUT;
                break;
            case BROKEN_OS:
                errorCode = ErrorCode.INVALID_FILE;
                break;
            case INVALID_FIRMWARE:
                errorCode = ErrorCode.INVALID_MODEL;
                break;
            case UNABLE_TO_UPGRADE:
                errorCode = ErrorCode.INVALID_VERSION;
                break;
            case UPGRADE_NOT_FINISHED:
                errorCode = ErrorCode.SCANNER_INCOMPLETE_UPGRADE;
                break;
            case FAULT_FLASH_OS:
                errorCode = ErrorCode.SCANNER_WRITE_FIRMWARE;
                break;
            default:
                // Same prefix test as for success. Any other unmapped code, NOT_ERROR_CODE
                // included, becomes UNKNOWN.
                if (0 == responceDto.responce.indexOf("NOT_SUPPORT")) {
                    errorCode = ErrorCode.NOT_SUPPORT_COMMAND;
                } else {
                    errorCode = ErrorCode.UNKNOWN;
                }
                break;
        }
    }

    /**
     * get error code.
     * @return error code enum.
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
