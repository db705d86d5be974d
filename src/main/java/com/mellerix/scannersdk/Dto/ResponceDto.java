package com.mellerix.scannersdk.Dto;

/**
 * This class is for Responce of Scanner command.
 */
public class ResponceDto {
    /**
     * Responce data.
     */
    public String   responce = "";
    /**
     * Error code.
     */
    public String   errorCode = "";
    /**
     * Payload bytes of the response.
     */
    public byte[]   responseBinary = null;
}
