package com.mellerix.scannersdk.Exception;

/**
 * This enum is used to return an error code.
 */
public enum ErrorCode {
    /**
     * Communication error.
     */
    COMMUNICATION_ERROR("Communication error."),
    /**
     * Communication timeout.
     */
    COMMUNICATION_TIMEOUT("Communication timeout."),
    /**
     * Session establishment error.
     */
    SESSION_NOT_ESTABLISHED("Session establishment error."),
    /**
     * Handshake format error.
     */
    HANDSHAKE_INVALID_FORMAT("Handshake format error."),
    /**
     * Unsupported scanner.
     */
    HANDSHAKE_NO_REQUIRED_ITEM("Unsupported scanner."),
    /**
     * Close timeout.
     */
    CLOSE_TIMEOUT("Close timeout."),
    /**
     * Command queue overflow.
     */
    TOO_MUCH_COMMAND_QUEUE("Command queue overflow."),
    /**
     * Invalid command error.
     */
    INVALID_COMMAND("Invalid command error."),
    /**
     * Invalid status error (called API before claimed etc).
     */
    INVALID_STATUS("Invalid status error (called API before claimed etc)."),
    /**
     * Invalid response is sent by SP1.
     */
    INVALID_RESPONSE("Invalid response is sent by SP1."),
    /**
     * Unsupported command is sent by SP1.
     */
    NOT_SUPPORT_COMMAND("Unsupported command is sent by SP1."),
    /**
     * Access out of memory range.
     */
    ACCESS_OUT_OF_RANGE_MEMORY("Access out of memory range."),
    /**
     * Access locked memory.
     */
    SCANNER_ACCESS_LOCK_MEMORY("Access locked memory."),
    /**
     * Writing power is not enough.
     */
    SCANNER_POWER_SHORTAGE_OF_WRITE_MEMORY("Writing power is not enough."),
    /**
     * Timeout to write, lock, or kill the tag.
     */
    SCANNER_WRITE_LOCK_KILL_TIMEOUT("Timeout to write, lock, or kill the tag."),
    /**
     * Unknown error to write, lock, or kill the tag.
     */
    SCANNER_WRITE_LOCK_KILL_UNKNOWN("Unknown error to write, lock, or kill the tag."),
    /**
     * Error during charge (Scanner during charge can not read RF tags).
     */
    SCANNER_CHARGING("Error during charge (Scanner during charge can not read RF tags)."),
    /**
     * Trigger mode error (Write, Lock, or Kill don't support some trigger mode).
     */
    SCANNER_TRIGGER_MODE("Trigger mode error (Write, Lock, or Kill don't support some trigger mode)."),
    /**
     * Invalid operation error.
     */
    INVALID_OPERATION("Invalid operation error."),
    /**
     * Sent firmware file doesn't SP1's.
     */
    INVALID_MODEL("Sent firmware file doesn't SP1's."),
    /**
     * Downgrade error.
     */
    INVALID_VERSION("Downgrade error."),
    /**
     * Invalid firmware file.
     */
    INVALID_FILE("Invalid firmware file."),
    /**
     * Error during write the firmware. SP1 will be powered off automatically.
     */
    SCANNER_WRITE_FIRMWARE("Error during write the firmware. SP1 will be powered off automatically."),
    /**
     * Because of upgrade communication error etc., finished without complete to upgrade firmware. SP1 will be powered off automatically.
     */
    SCANNER_INCOMPLETE_UPGRADE("Because of upgrade communication error etc., finished without complete to upgrade firmware. SP1 will be powered off automatically."),
    /**
     * Execution error.
     */
    EXECUTE("Execution error."),
    /**
     * Temperature error of the scanner.
     */
    SCANNER_TEMP_ERROR("Temperature error of the scanner."),
    /**
     * E-paper tag lost.
     */
    SCANNER_EPD_LOST("E-paper tag lost."),
    /**
     * Timeout to charge the e-paper tag.
     */
    SCANNER_EPD_CHARGE_TIMEOUT("Timeout to charge the e-paper tag."),
    /**
     * Timeout of the e-paper operation.
     */
    SCANNER_EPD_OPERATION_TIMEOUT("Timeout of the e-paper operation."),
    /**
     * Unknown error.
     */
    UNKNOWN("Unknown error."),

    /**
     * NONE carries an empty message and means no error. ResponseDtoErrorInfo yields it for a
     * success code whose response does not start with "NOT_SUPPORT". Compare against NONE rather
     * than testing the message.
     */
    NONE("");

    /**
     * Each constant holds fixed English text, the same as its Javadoc. The text cannot change at
     * run time.
     */
    private final String message;
    /**
     * コンストラクタ
     * @param msg エラーメッセージ
     */
    ErrorCode(String msg) {
        // The text is passed once per constant at declaration. Adding a constant requires a
        // message; use an empty one, as NONE does, only for a non-error.
        message = msg;
    }

    /**
     * エラーメッセージを取得します。
     * @return エラーメッセージ
     */
    public String getErrorMessage() {
        // Returns text for display or logging. Do not use it to identify the error; compare the
        // constant itself.
        return message;
    }
}
