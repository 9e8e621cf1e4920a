/*
 * Device stand-in: the audio-jack card reader. Handed to Robolectric's ShadowAudioRecord as the
 * microphone input, it answers like the reader does: silence, and for each card swiped, a format
 * 0x0A packet (masked PAN, expiry, name field, KSN, encrypted track, CRC-8) sent as Manchester
 * (bi-phase) code at 22 samples a bit, 44100 samples a second, in real time. The track is
 * encrypted with this stand-in's own Triple-DES key; decryptTrack reads it back for the gateway
 * stand-in.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowAudioRecord;

public final class CardReaderSignal implements ShadowAudioRecord.AudioRecordSource {
    private static final int SAMPLE_RATE = 44100;
    private static final int HALF_BIT = 11;
    private static final short LEVEL = 8000;
    private static final int PREAMBLE_ZERO_BITS = 128;
    private static final byte[] TRACK_KEY = "stand-in reader track ke".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] DEVICE_SERIAL = {(byte) 0xFF, (byte) 0xFF, 0x01, 0x23, 0x45, 0x67, (byte) 0x80};

    private final ConcurrentLinkedQueue<short[]> swipes = new ConcurrentLinkedQueue<>();
    private short[] sending;
    private int position;
    private int swipeCount;

    /** Swipes a card: pan digits, expiry as YYMM, the track-1 name field ("DOE/JOHN^"). */
    public void swipe(String pan, String expiry, String name) {
        swipes.add(signal(packet(pan, expiry, name, false)));
    }

    /** Swipes a card whose packet arrives with a wrong CRC, as a bad read does. */
    public void swipeWithBrokenCrc(String pan, String expiry, String name) {
        swipes.add(signal(packet(pan, expiry, name, true)));
    }

    @Override
    public synchronized int readInShortArray(short[] audio, int offset, int size, boolean isBlocking) {
        try {
            Thread.sleep(size * 1000L / SAMPLE_RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (int i = 0; i < size; i++) {
            if (sending == null) {
                sending = swipes.poll();
                position = 0;
            }
            audio[offset + i] = sending == null ? 0 : sending[position++];
            if (sending != null && position == sending.length) {
                sending = null;
            }
        }
        return size;
    }

    private byte[] packet(String pan, String expiry, String name, boolean breakCrc) {
        byte[] p = new byte[86];
        p[0] = 0x0A;
        p[1] = (byte) pan.length();
        System.arraycopy(bcd(pan.substring(0, 6)), 0, p, 2, 3);
        System.arraycopy(bcd(pan.substring(pan.length() - 4)), 0, p, 5, 2);
        System.arraycopy(bcd(expiry), 0, p, 7, 2);
        byte[] nameField = String.format("%-26s", name).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(nameField, 0, p, 9, 26);
        byte[] ksn = Arrays.copyOf(DEVICE_SERIAL, 10);
        int counter = ++swipeCount;
        ksn[7] = (byte) (counter >> 16);
        ksn[8] = (byte) (counter >> 8);
        ksn[9] = (byte) counter;
        System.arraycopy(ksn, 0, p, 35, 10);
        System.arraycopy(encryptTrack(ksn, ";" + pan + "=" + expiry + "101?"), 0, p, 45, 40);
        p[85] = (byte) (crc8(p, 85) ^ (breakCrc ? 0x55 : 0));
        return p;
    }

    private static byte[] bcd(String digits) {
        byte[] packed = new byte[digits.length() / 2];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = (byte) ((digits.charAt(2 * i) - '0') << 4 | (digits.charAt(2 * i + 1) - '0'));
        }
        return packed;
    }

    /** CRC-8, polynomial x^8 + x^2 + x + 1 (0x07), starting at 0, most significant bit first. */
    static int crc8(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return crc;
    }

    /**
     * Quiet lead-in, zero bits to settle the decoder, a 1 start bit, the packet most significant
     * bit first, and a quiet tail. A bit is two half-bit levels; a 1 rises in its middle, a 0 falls.
     */
    private static short[] signal(byte[] packet) {
        ByteArrayOutputStream bits = new ByteArrayOutputStream();
        for (int i = 0; i < PREAMBLE_ZERO_BITS; i++) {
            bits.write(0);
        }
        bits.write(1);
        for (byte b : packet) {
            for (int bit = 7; bit >= 0; bit--) {
                bits.write((b >> bit) & 1);
            }
        }
        byte[] sequence = bits.toByteArray();
        int quiet = SAMPLE_RATE / 10;
        short[] samples = new short[quiet + sequence.length * 2 * HALF_BIT + quiet];
        int at = quiet;
        for (byte bit : sequence) {
            short first = bit == 1 ? (short) -LEVEL : LEVEL;
            for (int i = 0; i < HALF_BIT; i++) {
                samples[at++] = first;
            }
            for (int i = 0; i < HALF_BIT; i++) {
                samples[at++] = (short) -first;
            }
        }
        return samples;
    }

    private static byte[] encryptTrack(byte[] ksn, String track) {
        return trackCipher(Cipher.ENCRYPT_MODE, ksn, Arrays.copyOf(track.getBytes(StandardCharsets.US_ASCII), 40));
    }

    /** The track the reader encrypted, from the hex KSN and encrypted track of its mag data. */
    public static String decryptTrack(String ksnHex, String encryptedHex) {
        byte[] plain = trackCipher(Cipher.DECRYPT_MODE, hex(ksnHex), hex(encryptedHex));
        int end = 0;
        while (end < plain.length && plain[end] != 0) {
            end++;
        }
        return new String(plain, 0, end, StandardCharsets.US_ASCII);
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Triple-DES in CBC mode, the KSN's last 8 bytes as the starting vector. */
    private static byte[] trackCipher(int mode, byte[] ksn, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(TRACK_KEY, "DESede"), new IvParameterSpec(Arrays.copyOfRange(ksn, 2, 10)));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
