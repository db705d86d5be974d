/*
 * Parses one tag report from the scanner into fields read through getters, either from a binary
 * frame or from a comma-separated text line. Each constructor delegates to its split method. An
 * exception or an unrecognised result code makes that method fail, and the constructor then sets
 * tagUii to null, which getUII returns, so a null UII is the failure signal. The boolean flags say
 * which optional fields the report carries; fields are positional, so the flags must match the
 * report or later fields are read from the wrong offsets.
 */
package com.mellerix.scannersdk.RFID;

import java.nio.charset.Charset;
import java.util.Arrays;

public class RFIDData {

    public enum RFIDResult {
        OK,
        ERROR_MEM_RANGE,
        ERROR_LOCK_MEM_ACCESS,
        ERROR_LACK_OF_POWER,
        ERROR_OTHER
    }
    /**
     * Fields whose flag is false keep these -1 or empty defaults.
     */
    private int tagIndex = -1;
    private byte[] tagUii = new byte[0];
    private int tagPc = -1;
    private int tagRssi = -1;
    private byte tagAntenna = -1;
    private byte tagPolarization = -1;
    private byte tagCh = -1;
    private byte tagPhase = -1;

    /**
     * Stays OK for RFUGI reports, which carry no result code.
     */
    private RFIDResult tagCommResult = RFIDResult.OK;
    private byte[] tagData = new byte[0];

    public RFIDData(byte[] response,
                    boolean resIndex,
                    boolean resPc,
                    boolean resRssi,
                    boolean resAntenna,
                    boolean resPolarization,
                    boolean resCh,
                    boolean resPhase) {
        boolean result = true;

        try {
            result = splitRFTagInfoBinary(response, resIndex, resPc, resRssi, resAntenna, resPolarization, resCh, resPhase);
        }catch(Exception e) {
            result = false;
        }

        // Parsing failure, including an index past the end of the frame, is reported only through
        // a null UII.
        if (false == result) {
            tagUii = null;
        }

    }

    /**
     * Bytes 11 to 15 hold the command name and fields start at 17; multi-byte values are
     * little-endian except PC, and the binary order puts RSSI before PC, unlike the text form.
     */
    private boolean splitRFTagInfoBinary(byte[] response,
                                         boolean resIndex,
                                         boolean resPc,
                                         boolean resRssi,
                                         boolean resAntenna,
                                         boolean resPolarization,
                                         boolean resCh,
                                         boolean resPhase) {
        boolean result = true;


        // An index is 4 bytes, e.g. 01 02 00 00 gives 0x201 = 513.
        byte[] cmd = Arrays.copyOfRange(response, 11, 16);
        String command = new String(cmd, Charset.forName("UTF-8"));

        int nextPos = 17;

        if (true == resIndex) {
            //tagIndex
            tagIndex = (response[nextPos] & 0xff)
                    +((response[nextPos + 1] & 0xff) * 0x100)
                    +((response[nextPos + 2] & 0xff) * 0x10000)
                    +((response[nextPos + 3] & 0xff) * 0x1000000);
            nextPos += 4;
        }

        // A two-byte length such as 0C 00 gives 12 UII bytes; if the frame is shorter, copyOfRange
        // pads the copy with zeros instead of throwing.
        int uiiLength = (response[nextPos] & 0xff) + ((response[nextPos + 1] & 0xff) * 0x100);
        nextPos += 2;
        tagUii = Arrays.copyOfRange(response, nextPos, nextPos + uiiLength);
        nextPos += uiiLength;

        if (true == resRssi) {
            //Rssi
            tagRssi = ((response[nextPos] & 0xff) + ((response[nextPos + 1] << 8) & 0xff00));
            nextPos += 2;
        }
        if (true == resPc) {
            // PC is big-endian: 0x30 then 0x00 gives 0x3000.
            tagPc = ((response[nextPos] << 8) & 0xff00) + (response[nextPos + 1] & 0xff);
            nextPos += 2;
        }
        if (true == resAntenna) {
            // Antenna, polarization, channel and phase are single signed bytes taken as they are.
            tagAntenna = response[nextPos];
            nextPos += 1;
        }
        if (true == resPolarization) {
            tagPolarization = response[nextPos];
            nextPos += 1;
        }
        if (true == resCh) {
            tagCh = response[nextPos];
            nextPos += 1;
        }
        if (true == resPhase) {
            tagPhase = response[nextPos];
            nextPos += 1;
        }
        // resultCode stays -1 for RFUGI, which has no result code, so the data block below is
        // skipped for it.
        int resultCode = -1;

        if(!(command.equals(RFUGI))) {

            // For example 03 02 gives 0x203, which maps to ERROR_MEM_RANGE.
            resultCode = ((response[nextPos] & 0xff) + ((response[nextPos + 1] << 8) & 0xff00));
            nextPos += 2;

            switch (resultCode) {
                case 0x0:
                    tagCommResult = RFIDResult.OK;
                    break;
                case 0x203:
                    tagCommResult = RFIDResult.ERROR_MEM_RANGE;
                    break;
                case 0x204:
                    tagCommResult = RFIDResult.ERROR_LOCK_MEM_ACCESS;
                    break;
                case 0x20b:
                    tagCommResult = RFIDResult.ERROR_LACK_OF_POWER;
                    break;
                case 0x20f:
                    tagCommResult = RFIDResult.ERROR_OTHER;
                    break;
                default:
                    // The result stays OK here, but the false return makes the constructor null
                    // the UII.
                    result = false;
                    break;
            }
        }
        // Only a successful RFUGR carries a data block: a two-byte little-endian length, then that
        // many bytes; the -1 kept for RFUGI keeps it out.
        if(command.equals(RFUGR) &&  0 == resultCode) {
            int len = (response[nextPos] & 0xff) + ((response[nextPos + 1] & 0xff) * 0x100);
            nextPos += 2;
            tagData = Arrays.copyOfRange(response, nextPos, nextPos + len);
        }

        return result;
    }
    /**
     * The text form has no index, channel or phase fields, so those getters keep returning -1.
     */
    public RFIDData(String response,
                    boolean resPc,
                    boolean resRssi,
                    boolean resAntenna,
                    boolean resPolarization) {
        boolean result = true;

        try {
            result = splitRFTagInfoAcii(response, resPc, resRssi, resAntenna, resPolarization);
        } catch (Exception e) {
            result = false;
        }

        if (false == result) {
            tagUii = null;
        }
    }

    /**
     * Command names accepted as the first text field and compared against the binary command
     * bytes.
     */
    private static final String RFUGI = "RFUGI";
    private static final String RFUGR = "RFUGR";
    private static final String RFUGW = "RFUGW";
    private static final String RFUGL = "RFUGL";
    private static final String RFUGK = "RFUGK";

    private boolean splitRFTagInfoAcii(String response,
                                       boolean resPc,
                                       boolean resRssi,
                                       boolean resAntenna,
                                       boolean resPolarization) {
        boolean result = true;

        String[] resArray = response.split(",");

        // An unlisted command fails at once and no field is parsed.
        switch (resArray[0]) {
            case RFUGI:
            case RFUGR:
            case RFUGW:
            case RFUGL:
            case RFUGK:
                break;
            default:
                result = false;
                break;
        }
        if (true == result) {
            //UII
            int nextPos = 1;

            // The hex string is split into single characters and paired; an odd count makes the
            // loop read past the end and throw, which counts as failure.
            String[] strUii = resArray[nextPos].split("");
            byte[] tempTagUii = new byte[strUii.length / 2];

            int index = 0;
            for (int loop = 0; loop < strUii.length; loop += 2) {
                String work = strUii[loop] + strUii[loop + 1];
                // The cast keeps the low 8 bits, so "E2" gives 226 and is stored as -30.
                int uii = Integer.parseInt(work, 16);
                tempTagUii[index] = (byte) uii;
                index++;
            }
            tagUii = tempTagUii;
            nextPos += 1;

            if (true == resPc) {
                // PC and RSSI are parsed as hex, while antenna and polarization are parsed as
                // decimal bytes.
                tagPc = Integer.parseInt(resArray[nextPos], 16);
                nextPos += 1;
            }
            if (true == resRssi) {
                tagRssi = Integer.parseInt(resArray[nextPos], 16);
                nextPos += 1;
            }
            if (true == resAntenna) {
                tagAntenna = Byte.parseByte(resArray[nextPos]);
                nextPos += 1;
            }
            if (true == resPolarization) {
                tagPolarization = Byte.parseByte(resArray[nextPos]);
                nextPos += 1;
            }

            if (!(resArray[0].equals(RFUGI))) {
                // Matching is case-sensitive, so "020b" would fall to the default branch and fail.
                switch (resArray[nextPos]) {
                    case "0000":
                        tagCommResult = RFIDResult.OK;
                        break;
                    case "0203":
                        tagCommResult = RFIDResult.ERROR_MEM_RANGE;
                        break;
                    case "0204":
                        tagCommResult = RFIDResult.ERROR_LOCK_MEM_ACCESS;
                        break;
                    case "020B":
                        tagCommResult = RFIDResult.ERROR_LACK_OF_POWER;
                        break;
                    case "020F":
                        tagCommResult = RFIDResult.ERROR_OTHER;
                        break;
                    default:
                        result = false;
                        break;
                }
            }

            if (resArray[0].equals(RFUGR)) {
                // The data field follows the result code only when the read succeeded, and it is
                // decoded like the UII.
                if (resArray[nextPos].equals("0000")) {
                    //DATA
                    nextPos += 1;
                    String[] strData = resArray[nextPos].split("");
                    byte[] tempTagData = new byte[strData.length / 2];

                    index = 0;
                    for (int loop = 0; loop < strData.length; loop += 2) {
                        String work = strData[loop] + strData[loop + 1];
                        int data = Integer.parseInt(work, 16);
                        tempTagData[index] = (byte) data;
                        index++;
                    }
                    tagData = tempTagData;
                }
            }
        }

        return result;
    }

    /**
     * Returns a copy, so callers cannot change the stored bytes; it is empty unless a successful
     * RFUGR was parsed.
     */
    public byte[] getData(){ return tagData.clone(); }
    /**
     * Get RSSI.
     * @return RSSI.
     */
    public int getRSSI(){
        return tagRssi;
    }
    /**
     * Get PC.
     * @return PC.
     */
    public int getPC(){ return tagPc; }
    /**
     * Get antenna.
     * @return antenna.
     */
    public byte getAntenna(){ return tagAntenna; }
    /**
     * Polarization.
     * @return Polarization.
     */
    public byte getPolarization(){ return tagPolarization; }
    /**
     * Get channel.
     * @return channel.
     */
    public byte getCh(){return tagCh;}
    /**
     * Get phase.
     * @return phase.
     */
    public byte getPhase(){return tagPhase;}

    /**
     * Get UII.
     * @return UII, or null when the response failed to parse.
     */
    public byte[] getUII(){ return null == tagUii ? null : tagUii.clone(); }

    /**
     * 検出したタグのインデックスを取得します。
     * @return タグインデックス
     */
    public int getIndex(){ return tagIndex; }

    /**
     * Meaningful only for reports other than RFUGI; otherwise it stays OK.
     */
    public RFIDResult getResult() {return tagCommResult;}
}
