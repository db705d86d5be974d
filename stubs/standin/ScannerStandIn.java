/*
 * The device thread loops until stop(). On each turn it first swaps in the spare socket once the
 * SDK has closed the connected one. Then it either reads one whole frame when bytes are waiting or
 * runs one queued job, so replies and pushed packets never interleave. A frame with a bad length,
 * CRC or ETX is dropped without an answer. A good one is logged for hasReceived and dispatched by
 * handle on its first comma field, with all state kept on that thread. Commands for tags reply OK
 * first, then send tag packets shaped by the response-format items; unknown commands get
 * NOT_SUPPORT.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Util.CRC16;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in for the handheld Bluetooth barcode and RFID scanner, a device that cannot run here.
 * Under Robolectric it does the host's part (Bluetooth on, the scanner paired) and plays the
 * scanner's side of the framed protocol in PROTOCOL.md over Robolectric's Bluetooth socket: it
 * reads the SDK's frames, keeps the scanner's state and computes each answer from it. Everything
 * it writes leaves from its one device thread, because Java's pipes fail once the thread that
 * last wrote has ended; what a caller asks it to push is queued to that thread.
 */
public class ScannerStandIn {

    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    private static final byte PAD = 0x1A;

    private static final String OK = "00000000";
    private static final String BAD_ARGUMENT = "0000A303";

    /** Defaults of the communication parameters (CPS / CPG items). */
    private static final String[][] COMM_DEFAULTS = {{"01", "00"}, {"02", "003C"}, {"03", "00"}, {"10", "01"},
            {"11", "01"}, {"12", "03"}, {"13", "02"}, {"14", "02"}, {"15", "01"}, {"21", "01"}, {"22", "01"},
            {"23", "01"}};

    /** Defaults of the Bluetooth settings (BPS / BPG items). */
    private static final String[][] BT_DEFAULTS = {{"01", "00"}, {"11", "00"}, {"12", "00"}, {"13", "0000"},
            {"21", "00"}, {"22", "000000000000"}, {"23", "HOST"}, {"24", "0000"}, {"25", "00"}};

    /** Defaults of the RFID response format (RFURFS / RFURFG items 00 to 06). */
    private static final String[][] RESPONSE_DEFAULTS = {{"00", "00"}, {"01", "01"}, {"02", "01"}, {"03", "01"},
            {"04", "01"}, {"05", "00"}, {"06", "00"}};

    /** Barcode settings before any set, in the shape setSettings sends them (BAR_SETTING, BAR_CODE, BAR_OPTION). */
    private static final String[] BAR_SETTING_DEFAULTS = {"00", "00", "05", "04", "03", "04", "00", "00", "00", "00",
            "00"};
    private static final String[] BAR_CODE_DEFAULTS = {"F", "A:A", "A:B", "A:C", "I:2-99", "H:2-99", "N:3-99",
            "M:1-99", "L:1-99", "K:1-99", "R:S", "R:L", "R:E1-99", "Q:M1-22;L1-40;S1-4", "Z:S1-24;R1-6", "Y"};
    private static final String[] BAR_OPTION_DEFAULTS = {"01", "01", "01", "01", "01", "01", "01", "01", "00"};
    /** Defaults of the RFID settings (RFUPS / RFUPG items), e.g. read and write power 24 (in tenths). */
    private static final String[][] RFID_DEFAULTS = {{"01", "00F0"}, {"03", "00F0"}, {"04", "00001FF8"},
            {"20", "04"}, {"21", "00"}, {"22", "00"}, {"23", "00"}, {"25", "00"}, {"80", "01"}, {"81", "01"},
            {"82", "03"}, {"83", "04"}, {"84", "00"}};

    /** Write power (RFUPS item 03, in tenths) a tag needs to be written: level 10. */
    private static final int WRITE_POWER = 100;
    /** Signal strength the tags answer with, on the scanner's one antenna. */
    private static final int RSSI = 0x0150;
    private static final int ANTENNA = 1;
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    /** E-paper drawing banks 00 to 09. */
    private static final int PANEL_BANKS = 10;
    /** Largest panel, in pixels, whose upload reply still fits in the SDK's largest packet. */
    private static final int PANEL_MAX_PIXELS = 0x18000 - 64;

    // What GET_INFO, ID, IDF and VER report.
    private final String model = "MX-100R";
    private final boolean has1D = false;
    private final boolean has2D = true;
    private final boolean hasRfid = true;
    private final String region = "JP";
    private final String serialNumber = "123456";
    private final String partNumber = "MX100R2D01";
    private final String version = "Ver1.00.00";
    /** Battery level VBAT reports: 1 under 10 %, 2 under 40 %, 3 over 40 %. */
    public volatile int battery = 3;
    /** When set, the scanner refuses firmware images as made for another model. */
    public volatile boolean refuseFirmware = false;
    /** When set, the scanner leaves the next GET_INFO unanswered, then clears it. */
    public volatile boolean ignoreNextGetInfo = false;
    /** When set, the next GET_INFO leaves out which readers the scanner has (1D, 2D, Rfid), then clears it. */
    public volatile boolean omitReadersInNextGetInfo = false;

    private final BluetoothDevice device;
    private final Map<String, String> commParams = new LinkedHashMap<>();
    private final Map<String, String> savedCommParams = new LinkedHashMap<>();
    private final Map<String, String> btSettings = new LinkedHashMap<>();
    private final Map<String, String> responseFormat = new LinkedHashMap<>();
    private boolean keyEvents = false;
    private boolean triggerPressed = false;
    private String[] barSetting = BAR_SETTING_DEFAULTS;
    private String[] barCode = BAR_CODE_DEFAULTS;
    private String[] barOption = BAR_OPTION_DEFAULTS;
    private boolean readerOpen = false;

    /** E-paper panels: one byte a pixel, row by row, 00 white and 01 black. */
    private record Panel(int width, int height, byte[] pixels) {
    }
    private Panel workPanel;
    private final Panel[] panelBanks = new Panel[PANEL_BANKS];
    private boolean receivingFirmware = false;
    private int nextBlock;
    private final ByteArrayOutputStream firmwareBlocks = new ByteArrayOutputStream();
    private volatile byte[] firmware;

    // RFID: the tags in the field (added from the caller's thread), settings, the open inventory or
    // read (its command, null when stopped), filters, double-reading memory and the batch.
    private final List<Tag> tags = new CopyOnWriteArrayList<>();
    private final Map<String, String> rfidSettings = new LinkedHashMap<>();
    private String[] triggerMode;
    private String[] session;
    private boolean softTrigger = false;
    private final List<String[]> filters = new ArrayList<>();
    private String filterLogic = "00";
    private boolean filterGoesOn = false;
    private final Set<String> seen = new HashSet<>();
    private final List<Tag> batch = new ArrayList<>();
    private int seek = 0;
    private int tagsMade = 0;

    private final List<String> received = new ArrayList<>();
    private final LinkedBlockingQueue<Runnable> outbox = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    private Thread deviceThread;
    private InputStream fromSdk;
    private OutputStream toSdk;
    /** The socket served, and once it is connected, the spare served after the SDK closes it. */
    private BluetoothSocket socket;
    private BluetoothSocket spare;
    private PipedInputStream spareSink;

    private ScannerStandIn(BluetoothDevice device) {
        this.device = device;
        reset(COMM_DEFAULTS, commParams);
        reset(BT_DEFAULTS, btSettings);
        reset(RESPONSE_DEFAULTS, responseFormat);
        resetRfid();
    }

    /**
     * Does the host's part (Bluetooth on, this scanner paired under the given name and address)
     * and serves the RFCOMM socket that the SDK opens to it.
     */
    public static ScannerStandIn pair(String name, String address) throws IOException {
        ScannerStandIn scanner = master(name, address);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(List.of(scanner.device)));
        // Robolectric hands out one shared socket for this test, the one the SDK will connect.
        scanner.serve(scanner.device.createRfcommSocketToServiceRecord(CommConst.SPP_UUID));
        return scanner;
    }

    /**
     * Does the host's part (Bluetooth on) for a scanner in master mode, one that is not paired and
     * connects to the phone by itself with connectIn().
     */
    public static ScannerStandIn master(String name, String address) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return new ScannerStandIn(device);
    }

    /**
     * Connects to the socket the SDK accepts on (tests register ServerSocketShadow to reach it) and
     * serves the socket accepted.
     */
    public void connectIn() throws InterruptedException {
        ServerSocketShadow listening = ServerSocketShadow.accepting(5000);
        if (null == listening) {
            throw new IllegalStateException("The SDK is not accepting");
        }
        serve(listening.deviceConnected(device));
    }

    /** Serves a socket: the SDK's writes are read from its sink, the replies fed to its input. */
    private void serve(BluetoothSocket socket) {
        use(socket, sinkOf(socket));
        deviceThread = new Thread(this::run, "scanner-stand-in");
        deviceThread.start();
    }

    private void use(BluetoothSocket socket, PipedInputStream sink) {
        this.socket = socket;
        fromSdk = sink;
        toSdk = shadowOf(socket).getInputStreamFeeder();
    }

    private static PipedInputStream sinkOf(BluetoothSocket socket) {
        // A sink larger than the pipe's default 1 KB, so that each of the SDK's writes (an
        // XMODEM block is 1029 bytes) goes in whole and the keep-alive cannot land inside it.
        PipedInputStream sink = new PipedInputStream(64 * 1024);
        try {
            shadowOf(socket).setOutputStream(new PipedOutputStream(sink));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sink;
    }

    /**
     * Robolectric hands out one shared socket, and a closed one refuses connect. So once the SDK
     * has connected, a spare is made ready for its next connect, and served once it closes this one.
     */
    private void changeSocket() {
        if (null == spare && socket.isConnected()) {
            ShadowBluetoothDevice.reset();
            try {
                spare = device.createRfcommSocketToServiceRecord(CommConst.SPP_UUID);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            spareSink = sinkOf(spare);
        } else if (null != spare && !socket.isConnected()) {
            use(spare, spareSink);
            spare = null;
        }
    }

    /** Switches the scanner off: the device thread ends and the SDK's link breaks. */
    public void stop() throws InterruptedException {
        running = false;
        if (null != deviceThread) {
            deviceThread.join(5000);
        }
    }

    /** Pulls the trigger; a KSTA packet goes out while key events are on. */
    public void pullTrigger() {
        outbox.add(() -> setTrigger(true));
    }

    /** Lets the trigger go. */
    public void releaseTrigger() {
        outbox.add(() -> setTrigger(false));
    }

    /**
     * Scans barcodes, each given as symbology letter, AIM identifier and data (e.g. "A", "]E0",
     * "4901234567894"): they go out as one BARC packet while the reader is open, nothing while closed.
     */
    public void scanBarcodes(String... fields) {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (int i = 0; i + 2 < fields.length; i += 3) {
            byte[] data = fields[i + 2].getBytes(StandardCharsets.UTF_8);
            records.writeBytes((fields[i] + fields[i + 1]).getBytes(StandardCharsets.US_ASCII));
            records.writeBytes(new byte[]{(byte) data.length, (byte) (data.length >> 8), 0, 0});
            records.writeBytes(data);
        }
        scanRecords(records.toByteArray());
    }

    /** Pushes these bytes as the records of one BARC packet while the reader is open (e.g. a record cut short). */
    public void scanRecords(byte[] records) {
        outbox.add(() -> {
            if (readerOpen) {
                send("BARC", records);
            }
        });
    }

    /** The firmware image last received whole, without the padding of its last block. */
    public byte[] getFirmware() {
        return firmware;
    }

    /** Puts a tag with this UII (hex) in the field; its kill and access passwords are zero. */
    public void addTag(String uii) {
        addTag(uii, "00000000", "00000000");
    }

    /** Puts a tag in the field: its UII, kill password and access password in hex. */
    public void addTag(String uii, String killPassword, String accessPassword) {
        tags.add(new Tag(HEX.parseHex(uii), HEX.parseHex(killPassword + accessPassword), ++tagsMade));
    }

    /** Pushes a tag packet whose UII length runs past its end, as a garbled read would give. */
    public void pushGarbledTag() {
        outbox.add(() -> send("RFIB", bytes("RFUGI,".getBytes(StandardCharsets.US_ASCII),
                new byte[]{0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xE2, 0x00})));
    }

    /** True once the scanner has received this command (the whole text), within the timeout. */
    public boolean hasReceived(String command, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            synchronized (received) {
                if (received.contains(command)) {
                    return true;
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    // ---------------------------------------------------------------- device thread

    private void run() {
        while (running) {
            try {
                changeSocket();
                if (fromSdk.available() > 0) {
                    readFromSdk();
                } else {
                    Runnable job = outbox.poll(5, TimeUnit.MILLISECONDS);
                    if (null != job) {
                        job.run();
                    }
                }
            } catch (IOException e) {
                // The SDK's writing thread ended mid-frame: the frame is lost, the scanner goes on.
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Reads what the SDK sent: a frame starts with STX; other bytes are skipped. */
    private void readFromSdk() throws IOException {
        if (receivingFirmware) {
            receiveFirmware();
            return;
        }
        int first = fromSdk.read();
        if (STX != first) {
            return;
        }
        byte[] lengthDigits = readFully(6);
        int length;
        try {
            length = Integer.parseInt(new String(lengthDigits, StandardCharsets.US_ASCII), 16);
        } catch (NumberFormatException e) {
            return;
        }
        if (length < 12) {
            return;
        }
        byte[] rest = readFully(length - 7);
        byte[] payload = Arrays.copyOfRange(rest, 0, rest.length - 5);
        String crc = new String(rest, rest.length - 5, 4, StandardCharsets.US_ASCII);
        byte[] covered = new byte[6 + payload.length];
        System.arraycopy(lengthDigits, 0, covered, 0, 6);
        System.arraycopy(payload, 0, covered, 6, payload.length);
        if (ETX != rest[rest.length - 1] || !crc.equals(String.format("%04X", CRC16.CRC16CCITT(covered)))) {
            return;
        }
        if (payload.length > 0) {
            handle(payload);
        }
    }

    private byte[] readFully(int count) throws IOException {
        byte[] buffer = new byte[count];
        int done = 0;
        while (done < count) {
            int n = fromSdk.read(buffer, done, count - done);
            if (n < 0) {
                throw new IOException("end of stream");
            }
            done += n;
        }
        return buffer;
    }

    /** Answers one command. */
    private void handle(byte[] payload) {
        String text = new String(payload, StandardCharsets.UTF_8);
        synchronized (received) {
            received.add(text);
        }
        String[] args = text.split(",", -1);
        String name = args[0];
        switch (name) {
            case "GET_INFO":
                if (ignoreNextGetInfo) {
                    ignoreNextGetInfo = false;
                    break;
                }
                String readers = omitReadersInNextGetInfo ? ""
                        : ",1D=" + flag(has1D) + ",2D=" + flag(has2D) + ",Rfid=" + flag(hasRfid);
                omitReadersInNextGetInfo = false;
                reply(name, OK + ",Model=" + model + readers + ",RfDest=" + region);
                break;
            case "ID":
                reply(name, OK + ",ID.:" + serialNumber);
                break;
            case "IDF":
                reply(name, OK + ",ID.:" + partNumber + serialNumber);
                break;
            case "VER":
                reply(name, OK + "," + version);
                break;
            case "VBAT":
                reply(name, OK + "," + battery);
                break;
            case "CPS":
                setItems(name, args, commParams, ScannerStandIn::validCommParam);
                break;
            case "CPW":
                savedCommParams.clear();
                savedCommParams.putAll(commParams);
                reply(name, OK);
                break;
            case "CPG":
                reply(name, OK + items(args, commParams));
                break;
            case "BPS":
                setItems(name, args, btSettings, ScannerStandIn::validBtSetting);
                break;
            case "BPG":
                reply(name, OK + items(args, btSettings));
                break;
            case "B1":
            case "B2":
            case "B3":
                reply(name, OK);
                break;
            case "PINIT":
                initialize(args);
                break;
            case "KSRES":
                if (2 == args.length && (args[1].equals("00") || args[1].equals("01"))) {
                    keyEvents = args[1].equals("01");
                    reply(name, OK);
                } else {
                    reply(name, BAD_ARGUMENT);
                }
                break;
            case "KSG":
                if (2 == args.length && args[1].equals("01")) {
                    reply(name, OK + ",01#" + (triggerPressed ? "01" : "00"));
                } else {
                    reply(name, BAD_ARGUMENT);
                }
                break;
            case "RFURFG":
                reply(name, OK + items(args, responseFormat));
                break;
            case "RFUPNLC":
                createPanel(args);
                break;
            case "RFUPNLI":
                drawPanel(args, afterCommas(payload, 6));
                break;
            case "RFUPNLS":
            case "RFUPNLL":
            case "RFUPNLU":
                bankPanel(name, args);
                break;
            case "RFUPNLD":
                downloadPanel(args, afterCommas(payload, 4));
                break;
            case "CMB":
                reply(name, OK);
                break;
            case "BAR_OPEN":
            case "BAR_CLOSE":
                readerOpen = name.equals("BAR_OPEN");
                reply(name, OK);
                break;
            case "BAR_SETTING":
                barSetting = setBarcode(name, args, barSetting, "([0-9A-F]{2,},){10}[0-9A-F]{2,}");
                break;
            case "BAR_CODE":
                barCode = setBarcode(name, args, barCode, "[FMACR](,([AIHNMLKRQGZYXV&][^,]*)?)*");
                break;
            case "BAR_OPTION":
                barOption = setBarcode(name, args, barOption, "([0-9A-F]{2},){8}[0-9A-F]{2}");
                break;
            case "BAR_SETTING_GET":
                reply(name, OK + "," + String.join(",", barSettingReport()));
                break;
            case "BAR_CODE_GET":
                reply(name, OK + "," + String.join(",", barCode));
                break;
            case "BAR_OPTION_GET":
                reply(name, OK + "," + String.join(",", barOption));
                break;
            case "SYSMDFY2":
                if (2 != args.length || !args[1].equals("02")) {
                    reply(name, BAD_ARGUMENT);
                } else if (refuseFirmware) {
                    reply(name, "80000801");
                } else {
                    sendRaw(new byte[]{'C'});
                    receivingFirmware = true;
                    nextBlock = 1;
                    firmwareBlocks.reset();
                }
                break;
            case "RFURFS":
                setItems(name, args, responseFormat, (id, value) -> value.matches("0[01]"));
                break;
            case "CMU":
                reply(name, OK);
                break;
            case "RFUU1":
            case "RFUU2":
            case "RFUU3":
            case "RFUU4":
            case "RFUU5":
                if (text.matches("RFUU1,H{2}|RFUU[2-5]".replace("H", "[0-9A-F]"))) {
                    triggerMode = args;
                    reply(name, OK);
                } else {
                    reply(name, BAD_ARGUMENT);
                }
                break;
            case "RFUUG":
                replyText(triggerMode[0] + "," + OK + (2 == triggerMode.length ? "," + triggerMode[1] : ""));
                break;
            case "RFUPS":
                setItems(name, args, rfidSettings, ScannerStandIn::validRfidSetting);
                break;
            case "RFUPG":
                reply(name, OK + items(args, rfidSettings));
                break;
            case "RFUFS0":
                setFilters(text, args);
                break;
            case "STRIGGERS":
                if (text.matches("STRIGGERS,0[01]")) {
                    softTrigger = args[1].equals("01");
                    reply(name, OK);
                    readTags();
                } else {
                    reply(name, BAD_ARGUMENT);
                }
                break;
            case "RFUC":
                seen.clear();
                reply(name, OK);
                break;
            case "BATCH_SEEK":
                batchSeek(text, args);
                break;
            case "BATCH_GETCOUNT":
                reply(name, OK + "," + (batch.size() - seek));
                break;
            case "BATCH_PULLDATA":
                reply(name, OK);
                for (int i = seek; i < batch.size(); i++) {
                    sendTag("RFUGI", i, batch.get(i), 0, null);
                }
                break;
            case "RFUI":
            case "RFUR":
            case "RFURU":
                if (valid(text, name, name.equals("RFUI") ? "" : ",0[0-3],H{4},H{4},H{8}")) {
                    session = args;
                    batch.subList(seek, batch.size()).clear();
                    reply(name, OK);
                    readTags();
                } else {
                    reply(name, BAD_ARGUMENT);
                }
                break;
            case "RFUS":
                session = null;
                reply(name, OK);
                break;
            case "RFUW":
            case "RFUWU":
                if (valid(text, name, ",0[0-3],H{4},H{8},(HH)+")) {
                    reply(name, OK);
                    writeTag(args);
                } else {
                    reply(name, BAD_ARGUMENT);
                }
                break;
            case "RFUL":
            case "RFULU":
                if (valid(text, name, ",0[0-3],(00|01|10|11),H{8}")) {
                    reply(name, OK);
                    lockTag(args);
                } else {
                    reply(name, BAD_ARGUMENT);
                }
                break;
            case "RFUK":
            case "RFUKU":
                if (valid(text, name, ",H{8}")) {
                    reply(name, OK);
                    killTag(args);
                } else {
                    reply(name, BAD_ARGUMENT);
                }
                break;
            case "RFUEPU":
                if (valid(text, name, ",[0-9]{2},H{8}(,(HH)+)?")) {
                    reply(name, OK);
                    writeEpaper(args);
                } else {
                    reply(name, BAD_ARGUMENT);
                }
                break;
            default:
                if (name.matches("L[23]?[ROBG]")) {
                    reply(name, OK);
                } else {
                    replyText("NOT_SUPPORT," + OK);
                }
                break;
        }
    }

    /**
     * Receives XMODEM-1K: a block with the expected number and a good CRC is kept and ACKed, any
     * other NAKed; EOT is ACKed and ends the image. The SDK's keep-alive frame (STX, "00...") is
     * skipped: a block's number and its complement always add up to 255.
     */
    private void receiveFirmware() throws IOException {
        int first = fromSdk.read();
        if (EOT == first) {
            sendRaw(new byte[]{ACK});
            receivingFirmware = false;
            byte[] image = firmwareBlocks.toByteArray();
            int length = image.length;
            while (length > 0 && PAD == image[length - 1]) {
                length--;
            }
            firmware = Arrays.copyOf(image, length);
            // The scanner writes the image, then reports from the device thread.
            CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS)
                    .execute(() -> outbox.add(() -> reply("SYSMDFY2", OK)));
            return;
        }
        if (STX != first) {
            return;
        }
        byte[] number = readFully(2);
        if ('0' == number[0] && '0' == number[1]) {
            readFully(12 - 3);
            return;
        }
        byte[] rest = readFully(1024 + 2);
        byte[] data = Arrays.copyOf(rest, 1024);
        int crc = (rest[1024] & 0xFF) << 8 | rest[1025] & 0xFF;
        if ((nextBlock & 0xFF) == (number[0] & 0xFF) && 255 == (number[0] & 0xFF) + (number[1] & 0xFF)
                && CRC16.CRC16CCITT(data) == crc) {
            firmwareBlocks.writeBytes(data);
            nextBlock++;
            sendRaw(new byte[]{ACK});
        } else {
            sendRaw(new byte[]{NAK});
        }
    }

    /** PINIT: 00 communication, 01 Bluetooth, 02 RFID, 03 all, 04 barcode settings to defaults. */
    private void initialize(String[] args) {
        String target = 2 == args.length ? args[1] : "";
        switch (target) {
            case "00":
                reset(COMM_DEFAULTS, commParams);
                break;
            case "01":
                reset(BT_DEFAULTS, btSettings);
                break;
            case "02":
                reset(RESPONSE_DEFAULTS, responseFormat);
                resetRfid();
                break;
            case "03":
                reset(COMM_DEFAULTS, commParams);
                reset(BT_DEFAULTS, btSettings);
                reset(RESPONSE_DEFAULTS, responseFormat);
                resetBarcode();
                resetRfid();
                break;
            case "04":
                resetBarcode();
                break;
            default:
                reply("PINIT", BAD_ARGUMENT);
                return;
        }
        reply("PINIT", OK);
    }

    private void resetBarcode() {
        barSetting = BAR_SETTING_DEFAULTS;
        barCode = BAR_CODE_DEFAULTS;
        barOption = BAR_OPTION_DEFAULTS;
    }

    /** The stored BAR_SETTING fields with the decode level and the three minimum lengths in decimal. */
    private String[] barSettingReport() {
        String[] report = barSetting.clone();
        for (int i = 2; i <= 5; i++) {
            report[i] = String.valueOf(Integer.parseInt(report[i], 16));
        }
        return report;
    }

    /** Stores a barcode set command's arguments if they have the expected shape; else keeps the old ones. */
    private String[] setBarcode(String name, String[] args, String[] old, String shape) {
        String[] fields = Arrays.copyOfRange(args, 1, args.length);
        if (!String.join(",", fields).matches(shape)) {
            reply(name, BAD_ARGUMENT);
            return old;
        }
        reply(name, OK);
        return fields;
    }

    private static void reset(String[][] defaults, Map<String, String> items) {
        items.clear();
        for (String[] item : defaults) {
            items.put(item[0], item[1]);
        }
    }

    private interface Validator {
        boolean valid(String id, String value);
    }

    /** Stores "id#value" items; one unknown id or bad value refuses the whole command. */
    private void setItems(String name, String[] args, Map<String, String> items, Validator validator) {
        Map<String, String> update = new LinkedHashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] item = args[i].split("#", -1);
            if (2 != item.length || !items.containsKey(item[0]) || !validator.valid(item[0], item[1])) {
                reply(name, BAD_ARGUMENT);
                return;
            }
            update.put(item[0], item[1]);
        }
        items.putAll(update);
        reply(name, OK);
    }

    /** ",id#value" for each id asked that the scanner holds. */
    private static String items(String[] args, Map<String, String> items) {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            if (items.containsKey(args[i])) {
                out.append(',').append(args[i]).append('#').append(items.get(args[i]));
            }
        }
        return out.toString();
    }

    private static boolean validCommParam(String id, String value) {
        switch (id) {
            case "02":
                return value.matches("[0-9A-F]{4}");
            case "12":
            case "13":
            case "14":
                return value.matches("0[1-3]");
            case "23":
                return value.matches("0[0-2]");
            default:
                return value.matches("0[01]");
        }
    }

    private static boolean validBtSetting(String id, String value) {
        switch (id) {
            case "01":
                return value.matches("0[0-2]");
            case "11":
                return value.matches("0[0-3]|FF");
            case "12":
            case "21":
                return value.matches("0[01]");
            case "13":
            case "24":
                return value.matches("[0-9]{1,8}");
            case "22":
                return value.matches("[0-9A-Fa-f]{12}");
            case "23":
                return value.length() >= 1 && value.length() <= 16;
            default:
                return value.matches("00|FF");
        }
    }

    /** RFUPNLC,colour,w,h: a new work panel filled with the colour (00 white, 01 black). */
    private void createPanel(String[] args) {
        int colour = decimal(args, 1);
        int width = decimal(args, 2);
        int height = decimal(args, 3);
        if (colour < 0 || colour > 1 || width < 1 || height < 1 || width * height > PANEL_MAX_PIXELS) {
            reply("RFUPNLC", BAD_ARGUMENT);
            return;
        }
        byte[] pixels = new byte[width * height];
        Arrays.fill(pixels, (byte) colour);
        workPanel = new Panel(width, height, pixels);
        reply("RFUPNLC", OK);
    }

    /** RFUPNLI,transparent,x,y,w,h,bitmap: draws into the work panel, leaving out the transparent colour. */
    private void drawPanel(String[] args, byte[] bitmap) {
        int transparent = decimal(args, 1);
        int x = decimal(args, 2);
        int y = decimal(args, 3);
        int width = decimal(args, 4);
        int height = decimal(args, 5);
        if (null == workPanel || transparent < 0 || transparent > 2 || x < 0 || y < 0 || width < 0 || height < 0
                || x + width > workPanel.width() || y + height > workPanel.height()
                || bitmap.length != width * height) {
            reply("RFUPNLI", BAD_ARGUMENT);
            return;
        }
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                byte pixel = bitmap[row * width + column];
                // Transparent 01 leaves out white (00), 02 black (01); 00 draws every pixel.
                if (0 == transparent || pixel != transparent - 1) {
                    workPanel.pixels()[(y + row) * workPanel.width() + x + column] = pixel;
                }
            }
        }
        reply("RFUPNLI", OK);
    }

    /** RFUPNLS / RFUPNLL / RFUPNLU,bank: saves the work panel to a bank, loads it from one, uploads one. */
    private void bankPanel(String name, String[] args) {
        int bank = decimal(args, 1);
        if (bank < 0 || bank >= PANEL_BANKS || null == ("RFUPNLS".equals(name) ? workPanel : panelBanks[bank])) {
            reply(name, BAD_ARGUMENT);
            return;
        }
        if ("RFUPNLS".equals(name)) {
            panelBanks[bank] = new Panel(workPanel.width(), workPanel.height(), workPanel.pixels().clone());
            reply(name, OK);
        } else if ("RFUPNLL".equals(name)) {
            Panel panel = panelBanks[bank];
            workPanel = new Panel(panel.width(), panel.height(), panel.pixels().clone());
            reply(name, OK);
        } else {
            Panel panel = panelBanks[bank];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(String.format("%s,%s,%04d,%04d,", name, OK, panel.width(), panel.height())
                    .getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(panel.pixels());
            send("OTHR", out.toByteArray());
        }
    }

    /** RFUPNLD,bank,w,h,bitmap: stores the bitmap in the bank. */
    private void downloadPanel(String[] args, byte[] bitmap) {
        int bank = decimal(args, 1);
        int width = decimal(args, 2);
        int height = decimal(args, 3);
        if (bank < 0 || bank >= PANEL_BANKS || width < 1 || height < 1 || width * height > PANEL_MAX_PIXELS
                || bitmap.length != width * height) {
            reply("RFUPNLD", BAD_ARGUMENT);
            return;
        }
        panelBanks[bank] = new Panel(width, height, bitmap);
        reply("RFUPNLD", OK);
    }

    /** The raw bytes after the n-th comma of a binary command: its bitmap (empty when there are fewer commas). */
    private static byte[] afterCommas(byte[] payload, int n) {
        int at = 0;
        for (int i = 0; i < n && at < payload.length; i++) {
            while (at < payload.length && ',' != payload[at]) {
                at++;
            }
            at++;
        }
        return Arrays.copyOfRange(payload, Math.min(at, payload.length), payload.length);
    }

    /** Field i as a decimal number of up to four digits, or -1 when missing or not a number. */
    private static int decimal(String[] args, int i) {
        return i < args.length && args[i].matches("[0-9]{1,4}") ? Integer.parseInt(args[i]) : -1;
    }

    private void setTrigger(boolean pressed) {
        triggerPressed = pressed;
        if (keyEvents) {
            send("KSTA", new byte[]{(byte) (pressed ? 0x01 : 0x00)});
        }
        if (pressed) {
            readTags();
        }
    }

    private static String flag(boolean on) {
        return on ? "1" : "0";
    }

    // ---------------------------------------------------------------- RFID

    /**
     * A tag in the field, laid out as a real one: bank 00 holds the kill and access passwords, 01
     * the stored CRC, the PC and the UII (so the UII starts at byte 4, bit 32), 02 the TID and 03
     * the user memory. Addresses and sizes are in bytes. Each bank has a lock state as RFUL sets
     * it (00 unlocked, 01 locked, 10 and 11 the same for good), lock targets 00 to 03 being the
     * banks; the TID is locked for good.
     */
    private static final class Tag {
        final byte[][] banks;
        final String[] locks = {"00", "00", "11", "00"};

        Tag(byte[] uii, byte[] reserved, int serial) {
            int pc = (uii.length + 1) / 2 << 11;
            byte[] pcAndUii = Arrays.copyOf(bytes(new byte[]{(byte) (pc >> 8), (byte) pc}, uii), 2 + (pc >> 11) * 2);
            int crc = CRC16.CRC16CCITT(pcAndUii);
            banks = new byte[][]{reserved, bytes(new byte[]{(byte) (crc >> 8), (byte) crc}, pcAndUii),
                    bytes(HEX.parseHex("E2801105"), new byte[]{0, 0, (byte) (serial >> 8), (byte) serial}),
                    new byte[32]};
        }

        int pc() {
            return (banks[1][2] & 0xFF) << 8 | banks[1][3] & 0xFF;
        }

        byte[] uii() {
            return Arrays.copyOfRange(banks[1], 4, 4 + (pc() >> 11) * 2);
        }

        boolean secured(byte[] password) {
            return Arrays.equals(password, Arrays.copyOfRange(banks[0], 4, 8));
        }
    }

    private void resetRfid() {
        reset(RFID_DEFAULTS, rfidSettings);
        triggerMode = new String[]{"RFUU4"};
        filters.clear();
        seen.clear();
    }

    /** True when the command's fields match the pattern (H a hex digit), the U forms ending in a UII. */
    private static boolean valid(String text, String name, String pattern) {
        String uii = name.matches("RFU[RWLK]U") ? ",(HH)+" : "";
        return text.matches(name + (pattern + uii).replace("H", "[0-9A-F]"));
    }

    private static boolean validRfidSetting(String id, String value) {
        switch (id) {
            case "01":
            case "03":
                return value.matches("[0-9A-F]{4}");
            case "04":
                return value.matches("[0-9A-F]{8}");
            case "20":
                return value.matches("0[0-9A-F]");
            case "21":
                return value.matches("0[0-3]");
            case "23":
            case "84":
                return value.matches("0[0-2]");
            case "81":
                return value.equals("01");
            case "82":
                return value.matches("0[1-3]");
            case "83":
                return value.matches("0[1245]");
            default:
                return value.matches("0[01]");
        }
    }

    /**
     * RFUFS0 alone clears the filters; with entries it sets them, a full group of six going on in
     * the next RFUFS0 (setFilter sends six a command).
     */
    private void setFilters(String text, String[] args) {
        if (!text.matches("RFUFS0(,0[01](,0[1-3]#H{8}#H{2}#(HH)*){1,6})?".replace("H", "[0-9A-F]"))) {
            reply("RFUFS0", BAD_ARGUMENT);
            return;
        }
        if (!filterGoesOn || 1 == args.length) {
            filters.clear();
        }
        for (int i = 2; i < args.length; i++) {
            filters.add(args[i].split("#", -1));
        }
        filterLogic = 1 == args.length ? "00" : args[1];
        filterGoesOn = 8 == args.length;
        reply("RFUFS0", OK);
    }

    /** BATCH_SEEK,00 clears the batch; BATCH_SEEK,00,<index> seeks to an index within it. */
    private void batchSeek(String text, String[] args) {
        if (text.equals("BATCH_SEEK,00")) {
            batch.clear();
            seek = 0;
        } else if (text.matches("BATCH_SEEK,00,[0-9]{6}") && Integer.parseInt(args[2]) <= batch.size()) {
            seek = Integer.parseInt(args[2]);
        } else {
            reply("BATCH_SEEK", BAD_ARGUMENT);
            return;
        }
        reply("BATCH_SEEK", OK);
    }

    /** True when the tag answers: it has the UII asked for (if any) and passes the filters. */
    private boolean answers(Tag tag, String uii) {
        if (null != uii && !uii.equals(HEX.formatHex(tag.uii()))) {
            return false;
        }
        boolean any = filters.isEmpty();
        boolean all = true;
        for (String[] filter : filters) {
            boolean match = matches(tag.banks[Integer.parseInt(filter[0])], Long.parseLong(filter[1], 16),
                    Integer.parseInt(filter[2], 16), HEX.parseHex(filter[3]));
            any |= match;
            all &= match;
        }
        return filterLogic.equals("00") ? all : any;
    }

    /** True when the memory holds the data's first length bits at the bit offset. */
    private static boolean matches(byte[] memory, long offset, int length, byte[] data) {
        for (int i = 0; i < length; i++) {
            long at = offset + i;
            if (at / 8 >= memory.length || i / 8 >= data.length
                    || (memory[(int) (at / 8)] >> (7 - at % 8) & 1) != (data[i / 8] >> (7 - i % 8) & 1)) {
                return false;
            }
        }
        return true;
    }

    /** The first tag that answers to a write, lock or kill (to its UII for the U forms), or null. */
    private Tag target(String[] args, int uiiField) {
        for (Tag tag : tags) {
            if (answers(tag, args.length > uiiField ? args[uiiField] : null)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * 0204 when a wrong password is given (a zero one asks for no access) or the bank is locked
     * against the access (locks keep writes out, and for the passwords reads too), else 0.
     */
    private static int access(Tag tag, int bank, byte[] password, boolean write) {
        boolean secured = tag.secured(password);
        boolean locked = tag.locks[bank].equals("11") || tag.locks[bank].equals("01") && !secured;
        return !secured && !Arrays.equals(password, new byte[4]) || (write || 0 == bank) && locked ? 0x0204 : 0;
    }

    /**
     * One pass of the open inventory or read, while the trigger is pulled or the software trigger
     * on: a packet for each tag that answers and that double-reading prevention (RFUPS item 23)
     * has not yet seen; each goes into the batch.
     */
    private void readTags() {
        if (null == session || !(triggerPressed || softTrigger)) {
            return;
        }
        boolean prevent = !rfidSettings.get("23").equals("00");
        for (Tag tag : tags) {
            String uii = 6 == session.length ? session[5] : null;
            if (!answers(tag, uii) || prevent && !seen.add(HEX.formatHex(tag.uii()))) {
                continue;
            }
            batch.add(tag);
            if (session[0].equals("RFUI")) {
                sendTag("RFUGI", batch.size() - 1, tag, 0, null);
                continue;
            }
            int bank = Integer.parseInt(session[1]);
            int address = Integer.parseInt(session[2], 16);
            int size = Integer.parseInt(session[3], 16);
            int result = access(tag, bank, HEX.parseHex(session[4]), false);
            if (0 == result && address + size > tag.banks[bank].length) {
                result = 0x0203;
            }
            sendTag("RFUGR", batch.size() - 1, tag, result,
                    0 == result ? Arrays.copyOfRange(tag.banks[bank], address, address + size) : null);
        }
    }

    /** RFUW[U],bank,address,password,data[,uii]: no tag, no result. */
    private void writeTag(String[] args) {
        Tag tag = target(args, 5);
        if (null == tag) {
            return;
        }
        int bank = Integer.parseInt(args[1]);
        int address = Integer.parseInt(args[2], 16);
        byte[] data = HEX.parseHex(args[4]);
        int result = access(tag, bank, HEX.parseHex(args[3]), true);
        if (0 == result && address + data.length > tag.banks[bank].length) {
            result = 0x0203;
        } else if (0 == result && Integer.parseInt(rfidSettings.get("03"), 16) < WRITE_POWER) {
            result = 0x020B;
        }
        sendTag("RFUGW", 0, tag, result, null);
        if (0 == result) {
            System.arraycopy(data, 0, tag.banks[bank], address, data.length);
        }
    }

    /** RFUL[U],target,lock,password[,uii]: needs the access password; a lock for good stays. */
    private void lockTag(String[] args) {
        Tag tag = target(args, 4);
        if (null == tag) {
            return;
        }
        int bank = Integer.parseInt(args[1], 16);
        int result = !tag.secured(HEX.parseHex(args[3])) || tag.locks[bank].startsWith("1") ? 0x0204 : 0;
        sendTag("RFUGL", 0, tag, result, null);
        if (0 == result) {
            tag.locks[bank] = args[2];
        }
    }

    /** RFUK[U],password[,uii]: a tag with a kill password set dies when given it, else 020F. */
    private void killTag(String[] args) {
        Tag tag = target(args, 2);
        if (null == tag) {
            return;
        }
        byte[] killPassword = Arrays.copyOfRange(tag.banks[0], 0, 4);
        boolean killed = !Arrays.equals(killPassword, new byte[4])
                && Arrays.equals(killPassword, HEX.parseHex(args[1]));
        sendTag("RFUGK", 0, tag, killed ? 0 : 0x020F, null);
        if (killed) {
            tags.remove(tag);
        }
    }

    /** RFUEPU,type,password[,uii]: the e-paper tag takes the panel when given its access password. */
    private void writeEpaper(String[] args) {
        Tag tag = target(args, 3);
        if (null != tag) {
            sendTag("RFUGW", 0, tag, tag.secured(HEX.parseHex(args[2])) ? 0 : 0x0204, null);
        }
    }

    /**
     * Sends a tag packet with the optional fields the response format (RFURFS items) asks for:
     * binary RFIB, or text RFID for inventory and read packets when item 00 is 01.
     */
    private void sendTag(String command, int index, Tag tag, int result, byte[] data) {
        byte[] uii = tag.uii();
        int pc = tag.pc();
        int polarization = Integer.parseInt(rfidSettings.get("82"), 16);
        boolean read = command.equals("RFUGR");
        boolean inventory = command.equals("RFUGI");
        if ((read || inventory) && on("00")) {
            StringBuilder text = new StringBuilder(command).append(',').append(HEX.formatHex(uii));
            text.append(on("01") ? String.format(",%04X", pc) : "");
            text.append(on("02") ? String.format(",%04X", RSSI) : "");
            text.append(on("03") ? "," + ANTENNA : "");
            text.append(on("04") ? "," + polarization : "");
            if (read) {
                text.append(String.format(",%04X", result)).append(0 == result ? "," + HEX.formatHex(data) : "");
            }
            send("RFID", text.toString().getBytes(StandardCharsets.US_ASCII));
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes((command + ",").getBytes(StandardCharsets.US_ASCII));
        littleEndian(out, index, 4);
        littleEndian(out, uii.length, 2);
        out.writeBytes(uii);
        if (on("02")) {
            littleEndian(out, RSSI, 2);
        }
        if (on("01")) {
            out.writeBytes(new byte[]{(byte) (pc >> 8), (byte) pc});
        }
        if (on("03")) {
            out.write(ANTENNA);
        }
        if (on("04")) {
            out.write(polarization);
        }
        if (on("05")) {
            // The lowest channel of the channel mask (RFUPS item 04).
            out.write(Long.numberOfTrailingZeros(Long.parseLong(rfidSettings.get("04"), 16)));
        }
        if (on("06")) {
            // The tags stand still: phase 0.
            out.write(0);
        }
        if (!inventory) {
            littleEndian(out, result, 2);
        }
        if (read && 0 == result) {
            littleEndian(out, data.length, 2);
            out.writeBytes(data);
        }
        send("RFIB", out.toByteArray());
    }

    private boolean on(String formatItem) {
        return responseFormat.get(formatItem).equals("01");
    }

    private static void littleEndian(ByteArrayOutputStream out, int value, int count) {
        for (int i = 0; i < count; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static byte[] bytes(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    // ---------------------------------------------------------------- frames to the SDK

    private void reply(String name, String rest) {
        replyText(name + "," + rest);
    }

    private void replyText(String text) {
        send("OTHR", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends one packet: STX, length, type, payload, CRC over [1, len-5), ETX. Device thread only. */
    private void send(String type, byte[] payload) {
        int length = 1 + 6 + 4 + payload.length + 4 + 1;
        ByteArrayOutputStream covered = new ByteArrayOutputStream();
        covered.writeBytes(String.format("%06X", length).getBytes(StandardCharsets.US_ASCII));
        covered.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        covered.writeBytes(payload);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(STX);
        frame.writeBytes(covered.toByteArray());
        frame.writeBytes(String.format("%04X", CRC16.CRC16CCITT(covered.toByteArray())).getBytes(StandardCharsets.US_ASCII));
        frame.write(ETX);
        sendRaw(frame.toByteArray());
    }

    private void sendRaw(byte[] bytes) {
        try {
            toSdk.write(bytes);
            toSdk.flush();
        } catch (IOException e) {
            // Nobody reads any more (the SDK's receive thread has ended): the bytes are lost.
        }
    }
}
