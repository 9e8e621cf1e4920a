/*
 * Drives the audio-jack reader end to end under Robolectric. A CardReaderSignal is set as the
 * audio source for the shadowed AudioRecord, and a sticky headset-plug broadcast brings the
 * controller to the point of waiting for a swipe. The listener turns each callback into a short
 * event string. Each test then makes the reader swipe a card, swipe with a broken CRC, or be
 * unplugged, and polls for the matching event while idling the main looper so that broadcasts are
 * delivered.
 */
package com.bbpos.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.CardReaderSignal;

@RunWith(RobolectricTestRunner.class)
public class SwiperControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CardReaderSignal reader = new CardReaderSignal();
    /**
     * Events may be added while waitFor iterates over the list; this list's iterators walk a
     * snapshot, so that iteration never throws ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private SwiperController controller;

    /** Restarts the reader after a plug and stops it after an unplug, as HeadsetService does. */
    private final SwiperController.SwiperStateChangedListener listener = new SwiperController.SwiperStateChangedListener() {
        public void onWaitingForDevice() { events.add("waitingForDevice"); }
        public void onWaitingForCardSwipe() { events.add("waitingForCardSwipe"); }
        public void onTimeout() { events.add("timeout"); }
        public void onError(String errorMessage) { events.add("error " + errorMessage); }
        public void onNoDeviceDetected() { events.add("noDevice"); }
        public void onInterrupted() { events.add("interrupted"); }
        public void onDecodingStart() { events.add("decodingStart"); }

        // Restarts the reader on every plug, and stops it on an unplug only when it is not already
        // idle.
        public void onDevicePlugged() {
            events.add("plugged");
            controller.startSwiper();
        }

        public void onDeviceUnplugged() {
            events.add("unplugged");
            if (controller.getSwiperState() != SwiperController.SwiperControllerState.STATE_IDLE) {
                controller.stopSwiper();
            }
        }

        public void onDecodeCompleted(String encTrack, String ksn, String formatID, String maskedPAN, String cardHolderName, String expDate, String partialTrack) {
            // Records the format ID, masked PAN, expiry date, bracketed holder name and the
            // lengths of the KSN and the encrypted track, so a test can compare the whole outcome
            // as one string.
            events.add("decoded " + formatID + " " + maskedPAN + " " + expDate + " [" + cardHolderName + "] " + ksn.length() + " " + encTrack.length());
        }

        public void onDecodeError(SwiperController.DecodeResult decodeResult) {
            events.add("decodeError " + decodeResult);
        }
    };

    @Before
    public void plugInReader() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAudioRecord.setSource(reader);
        controller = new SwiperController(context, listener);
        controller.setDetectDeviceChange(true);
        headsetPlug(1);
        waitFor("waitingForCardSwipe");
    }

    @After
    public void deleteSwiper() {
        controller.deleteSwiper();
    }

    private void headsetPlug(int state) {
        // State 1 means plugged and 0 unplugged; a sticky broadcast also reaches a receiver
        // registered after it was sent.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", 1));
    }

    /**
     * Returns the first recorded event that starts with prefix. Each round idles the main looper
     * so pending broadcasts run, and after 30 s it fails with the list of events seen so far.
     */
    private String waitFor(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    @Test
    public void swipeDecodesToCardData() throws Exception {
        reader.swipe("4111111111111111", "2812", "DOE/JOHN^");
        // Format ID 10, the PAN masked except its first six and last four digits, the expiry date,
        // the padded holder name, a KSN of 20 characters and an encrypted track of 80.
        assertEquals("decoded 10 411111XXXXXX1111 2812 [DOE/JOHN^                 ] 20 80", waitFor("decoded"));
        // The second waitFor returns the same decoded string, so this checks that decoding started
        // before it completed.
        assertTrue(events.toString(), events.indexOf("decodingStart") < events.indexOf(waitFor("decoded")));
        assertEquals(SwiperController.SwiperControllerState.STATE_IDLE, controller.getSwiperState());

        controller.deleteSwiper(); // waits for the tone file to be written
        File tone = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/files/" + Swiper.INPUT_FILE_INPHASE);
        try (InputStream in = new FileInputStream(tone)) {
            // In the WAV header read little-endian, offset 4 holds the file length minus 8 and
            // offset 40 the data length, the file length minus 44; a 1044-byte file should hold
            // 1036 and 1000.
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(tone.length() - 8, header.getInt(4));
            assertEquals(tone.length() - 44, header.getInt(40));
        }
    }

    @Test
    public void swipeWithBrokenCrcIsADecodeError() throws Exception {
        reader.swipeWithBrokenCrc("5454545454545454", "2701", "ROE/JANE^");
        // A transmission whose CRC does not match is reported through onDecodeError as
        // DECODE_CRC_ERROR, not as decoded data.
        assertEquals("decodeError DECODE_CRC_ERROR", waitFor("decodeError"));
    }

    @Test
    public void unplugWhileWaitingForSwipe() throws Exception {
        // The unplug reaches the listener, which stops the reader, so the state falls back to
        // idle.
        headsetPlug(0);
        waitFor("unplugged");
        assertEquals(SwiperController.SwiperControllerState.STATE_IDLE, controller.getSwiperState());
    }
}
