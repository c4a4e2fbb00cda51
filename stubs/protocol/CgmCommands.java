// Stand-in for the sensor maker's protocol library (no registry serves it). It does real AES and real
// framing, but the frame layout below is this stand-in's own, not the maker's.
//
// Frame layout:
// - Every frame is upper-case hex: one command byte, then the body. Keys are 16 bytes; defaultKey
//   comes as 32 hex digits. Every encrypted body is AES/ECB/PKCS5Padding.
// - login:        "A1" + AES(defaultKey, UTF-8 loginName)
// - login answer: "A1" + AES(defaultKey, 16-byte session key)
// - device info:  "A2"; answer "A2" + AES(key, ASCII serial number)
// - device data:  "A6" + AES(key, 01); history: "A6" + AES(key, 00);
//                 answer "A6" + AES(key, storeIndex as two bytes, little-endian)
// - sensor data:  "A7" + AES(key, storeIndex, startPoint, count: two bytes each, little-endian);
//                 answer "A7" + AES(key, points)
// - A frame whose command byte is not the one expected, or whose body does not decrypt under the
//   key, throws IllegalArgumentException.
package protocol;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.function.Consumer;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import model.CgmDeviceData;
import model.CgmDeviceInfo;
import model.CgmSensorData;

public class CgmCommands {
    private final Consumer<String> log;

    /** log, when not null, is handed each frame built or parsed. */
    public CgmCommands(Consumer<String> log) {
        this.log = log;
    }

    public String loginCmd(String loginName, String defaultKey) {
        return frame("A1", fromHex(defaultKey), loginName.getBytes(StandardCharsets.UTF_8));
    }

    /** The session key that the sensor's login answer carries. */
    public byte[] getAesKey2(String loginBackValue, String defaultKey) {
        return body("A1", loginBackValue, fromHex(defaultKey));
    }

    public String deviceInfoCmd() {
        return logged("A2");
    }

    public CgmDeviceInfo parseDeviceInfo(String frame, byte[] key) {
        return new CgmDeviceInfo(new String(body("A2", frame, key), StandardCharsets.US_ASCII));
    }

    public String deviceDataCmd(byte[] key) {
        return frame("A6", key, new byte[] {1});
    }

    public String deviceHistoryCmd(byte[] key) {
        return frame("A6", key, new byte[] {0});
    }

    public CgmDeviceData parseDeviceData(String frame, byte[] key) {
        byte[] b = body("A6", frame, key);
        return new CgmDeviceData((b[0] & 0xFF) | (b[1] & 0xFF) << 8);
    }

    public String sensorDataCmd(byte[] key, int storeIndex, int startPoint, int count) {
        return frame("A7", key, new byte[] {
                (byte) storeIndex, (byte) (storeIndex >> 8),
                (byte) startPoint, (byte) (startPoint >> 8),
                (byte) count, (byte) (count >> 8)});
    }

    public CgmSensorData parseSensorData(String frame, byte[] key) {
        return new CgmSensorData(toHex(body("A7", frame, key)));
    }

    private String frame(String command, byte[] key, byte[] plain) {
        return logged(command + toHex(aes(Cipher.ENCRYPT_MODE, key, plain)));
    }

    private byte[] body(String command, String frame, byte[] key) {
        logged(frame);
        if (!frame.regionMatches(true, 0, command, 0, 2)) {
            throw new IllegalArgumentException("expected command " + command + ": " + frame);
        }
        return aes(Cipher.DECRYPT_MODE, key, fromHex(frame.substring(2)));
    }

    private String logged(String frame) {
        if (log != null) log.accept(frame);
        return frame;
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("odd hex length: " + hex);
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
