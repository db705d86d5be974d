/*
 * Plain JUnit checks of how ResponseDtoErrorInfo maps a ResponceDto's reply text and eight-digit
 * error code to an ErrorCode. The cases cover success, an unsupported command, groups of codes
 * that share one error, single codes, an unlisted code and a timeout. errorOf fills only those two
 * fields and returns the mapped code.
 */
package com.mellerix.scannersdk.Exception;

import static org.junit.Assert.assertEquals;

import com.mellerix.scannersdk.Dto.ResponceDto;
import org.junit.Test;

public class ResponseDtoErrorInfoTest {

    private static ErrorCode errorOf(String response, String code) {
        ResponceDto dto = new ResponceDto();
        dto.responce = response;
        dto.errorCode = code;
        return new ResponseDtoErrorInfo(dto).getErrorCode();
    }

    @Test
    public void mapsReplyCodeGroups() {
        assertEquals(ErrorCode.NONE, errorOf("VER,00000000,Ver1.00.00", "00000000"));
        // The reply text alone decides here, since the code is the same as in the success case
        // just above.
        assertEquals(ErrorCode.NOT_SUPPORT_COMMAND, errorOf("NOT_SUPPORT,00000000", "00000000"));
        for (String code : new String[]{"0000A300", "0000A301", "80000034", "80000037", "80000040"}) {
            // The code is passed as the assertion message, so a failure names which code in the
            // group mapped wrongly.
            assertEquals(code, ErrorCode.INVALID_STATUS, errorOf("X," + code, code));
        }
        for (String code : new String[]{"0000A303", "0000A304", "80000005"}) {
            assertEquals(code, ErrorCode.INVALID_COMMAND, errorOf("X," + code, code));
        }
        assertEquals(ErrorCode.SCANNER_CHARGING, errorOf("X,0000AA00", "0000AA00"));
        assertEquals(ErrorCode.SCANNER_TRIGGER_MODE, errorOf("X,0000AA01", "0000AA01"));
        assertEquals(ErrorCode.INVALID_FILE, errorOf("X,80000041", "80000041"));
        assertEquals(ErrorCode.INVALID_MODEL, errorOf("X,80000801", "80000801"));
        assertEquals(ErrorCode.INVALID_VERSION, errorOf("X,80000804", "80000804"));
        assertEquals(ErrorCode.SCANNER_INCOMPLETE_UPGRADE, errorOf("X,80000980", "80000980"));
        assertEquals(ErrorCode.SCANNER_WRITE_FIRMWARE, errorOf("X,80000981", "80000981"));
        // Any code that is not listed falls back to UNKNOWN.
        assertEquals(ErrorCode.UNKNOWN, errorOf("X,12345678", "12345678"));
        // A timed-out getResponse carries only its code.
        assertEquals(ErrorCode.COMMUNICATION_TIMEOUT, errorOf("", ResponseErrorCode.TIMEOUT.getCode()));
    }
}
