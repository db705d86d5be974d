package com.mellerix.scannersdk.Exception;

/**
 * This enum is used to return an response error code.
 */
public enum ResponseErrorCode {

    /**
     * Response code SUCCESS.
     */
    SUCCESS("00000000"),
    /**
     * Response code OPERATING_MODE.
     */
    OPERATING_MODE("0000A300"),
    /**
     * Response code RUN_CONDITIONS.
     */
    RUN_CONDITIONS("0000A301"),
    /**
     * Response code FORMAT.
     */
    FORMAT("0000A303"),
    /**
     * Response code ARGUMENTS_OUT_OF_RANGE.
     */
    ARGUMENTS_OUT_OF_RANGE("0000A304"),
    /**
     * Response code CHARGING.
     */
    CHARGING("0000AA00"),
    /**
     * Response code TRIGGER_MODE.
     */
    TRIGGER_MODE("0000AA01"),
    /**
     * Response code PARAMETERS_OUT_OF_RANGE.
     */
    PARAMETERS_OUT_OF_RANGE("80000005"),
    /**
     * Response code NOT_OPEN.
     */
    NOT_OPEN("80000034"),
    /**
     * Response code ALREADY_OPEN.
     */
    ALREADY_OPEN("80000037"),
    /**
     * Response code PARAMETERS.
     */
    PARAMETERS("80000040"),
    /**
     * Response code BROKEN_OS.
     */
    BROKEN_OS("80000041"),
    /**
     * Response code INVALID_FIRMWARE.
     */
    INVALID_FIRMWARE("80000801"),
    /**
     * Response code UNABLE_TO_UPGRADE.
     */
    UNABLE_TO_UPGRADE("80000804"),
    /**
     * Response code UPGRADE_NOT_FINISHED.
     */
    UPGRADE_NOT_FINISHED("80000980"),
    /**
     * Response code FAULT_FLASH_OS.
     */
    FAULT_FLASH_OS("80000981"),
    /**
     * Response code TIMEOUT.
     */
    TIMEOUT("TIMEOUT"),
    /**
     * Response code NOT_ERROR_CODE.
     */
    NOT_ERROR_CODE("");
    
    /**
     * Codes are eight hex digits, except the literal "TIMEOUT" and NOT_ERROR_CODE's empty code.
     */
    private final String code;
    private ResponseErrorCode(String argCode) {
        code = argCode;
    }
    /**
     * get error code.
     * @return error code.
     */
    public String getCode() {
        return code;
    }
    /**
     * get error code enum.
     * @param code response error code.
     * @return error code enum.
     */
    public static ResponseErrorCode errorCodeOf(String code){        
        // Linear search over all constants, first match wins. Each code must therefore stay
        // unique.
        for (ResponseErrorCode responseErrorCode : ResponseErrorCode.values()) {
            // The match is exact and case-sensitive, so "0000a300" does not match OPERATING_MODE.
            // A null argument matches nothing.
            if(responseErrorCode.getCode().equals(code)){
                return responseErrorCode;
            }
        }
        // A null or unlisted code falls back to NOT_ERROR_CODE.
        return NOT_ERROR_CODE;
    }
}
