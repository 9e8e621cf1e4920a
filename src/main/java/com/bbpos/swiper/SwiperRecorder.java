package com.bbpos.swiper;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Powers the reader by playing the tone file, records its answer from the microphone input
 * (44100 Hz, mono, 16 bit), finds a swipe in it and decodes the swipe. Each state change is
 * broadcast as STOP_RECORDING; Swiper's receiver reads the state back with getRecorderState, once
 * per broadcast and in the order they were sent.
 */
final class SwiperRecorder implements Runnable {

	private static final String LOG_TAG = "com.bbpos.swiper.SwiperAPI";

	private boolean DEBUG_MODE = false;

	static final String INTENT_ACTION_STOP_RECORDING = "com.bbpos.swiper.STOP_RECORDING";

	private static final int SAMPLE_RATE = 44100;
	/**
	 * 44100 / 20 = 2205 samples per block. The tone is read and the microphone recorded one block
	 * at a time.
	 */
	private static final int BLOCK_SIZE = SAMPLE_RATE / 20; // 50 ms
	// The decoder looks at the last 1.6 s (1.4 s of transmission and 0.2 s before it).
	private static final int DECODE_WINDOW = (int) (1.6 * SAMPLE_RATE);
	// Mean square of a block above this (an amplitude of 1000) is the reader transmitting.
	private static final double SWIPE_ENERGY_THRESHOLD = 1000.0 * 1000.0;
	// This many quiet blocks after the transmission end it.
	private static final int QUIET_BLOCKS_AFTER_SWIPE = 4;
	/**
	 * The recorder skips this header so only sample data reaches the track. The tests check its
	 * size fields.
	 */
	private static final int WAV_HEADER_LENGTH = 44;

	enum RecorderState {
		FAIL_TO_START, ERROR, INTERRUPTED, TIMEOUT, NO_DEVICES_DETECTED, RECORDING_CARD, DECODING_CARD, DECODE_CARD_SUCCESS, DECODE_CARD_FAIL
	}

	private final Context context;
	private final long powerUpTime;
	private final Thread createThread;
	private final String toneFile;

	/**
	 * These fields are written on the recording thread and read from Swiper's receiver, so each
	 * write must be seen there.
	 */
	private volatile boolean isStopped = false;
	private volatile RecorderState state;
	/**
	 * Each broadcast has its own queued state, so a late receiver still reads the state that
	 * broadcast was for. It does not read whatever state the recorder has reached since.
	 */
	private final ConcurrentLinkedQueue<RecorderState> reported = new ConcurrentLinkedQueue<RecorderState>();
	private volatile SwiperController.DecodeResult decodeResult;
	private volatile char[] result;

	SwiperRecorder(Context context, long powerUpTime, Thread createThread, String inputFileVersion) {
		this.context = context;
		this.powerUpTime = powerUpTime;
		this.createThread = createThread;
		this.toneFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ context.getPackageName() + "/files/inphase" + inputFileVersion + ".wav";
	}

	private void log(String msg) {
		if (DEBUG_MODE) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * Ends the recording within one block; the recorder then reports INTERRUPTED.
	 */
	void stopRecorder() {
		isStopped = true;
	}

	/**
	 * Take one call per broadcast. When the queue is empty, this gives the latest state.
	 */
	RecorderState getRecorderState() {
		RecorderState next = reported.poll();
		return next != null ? next : state;
	}

	SwiperController.DecodeResult getDecodeResult() {
		return decodeResult;
	}

	String getEncTrack() {
		return SwiperDecoder.getEncTrack(result);
	}

	String getKsn() {
		return SwiperDecoder.getKSN(result);
	}

	String getFormatID() {
		return SwiperDecoder.getFormatID(result);
	}

	String getMaskedPAN() {
		return SwiperDecoder.getMaskedPAN(result);
	}

	String getExpiryDate() {
		return SwiperDecoder.getExpiryDate(result);
	}

	String getPartialTrack() {
		return SwiperDecoder.getPartialTrack(result);
	}

	/**
	 * The state is set and queued before the broadcast goes out, so the receiver always finds it.
	 */
	private void report(RecorderState newState, String message) {
		log("recorder state: " + newState);
		state = newState;
		reported.add(newState);
		Intent intent = new Intent(INTENT_ACTION_STOP_RECORDING);
		if (message != null) {
			intent.putExtra("message", message);
		}
		context.sendBroadcast(intent);
	}

	/** Waits up to millis, or until the recorder is stopped. */
	private void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!isStopped && System.currentTimeMillis() < end) {
			try {
				// Sleeps in steps of at most 20 ms so a stop is noticed quickly. An interrupt ends
				// the wait early.
				Thread.sleep(Math.min(20, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Override
	public void run() {
		// The tone file may still be being written.
		while (!isStopped && createThread != null && createThread.isAlive()) {
			pause(20);
		}
		File tone = new File(toneFile);
		// When already stopped, this check is skipped and the run ends below with INTERRUPTED
		// rather than FAIL_TO_START.
		if (!isStopped && (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !tone.exists())) {
			report(RecorderState.FAIL_TO_START, "SD card is not available.");
			return;
		}
		// Gives the reader powerUpTime ms before recording begins.
		pause(powerUpTime);
		if (isStopped) {
			report(RecorderState.INTERRUPTED, null);
			return;
		}

		InputStream toneIn = null;
		AudioTrack track = null;
		AudioRecord record = null;
		try {
			try {
				toneIn = new BufferedInputStream(new FileInputStream(tone));
				toneIn.skip(WAV_HEADER_LENGTH);
				// Stereo 8-bit output is 2 bytes per frame. So the 2 * 2205 = 4410 tone bytes
				// written per block play for the same 50 ms as one recorded block.
				int trackBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
				track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_8BIT, Math.max(trackBuffer, BLOCK_SIZE * 2), AudioTrack.MODE_STREAM);
				int recordBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				// The buffer is at least 2205 * 4 bytes: two blocks of 16-bit samples, or 100 ms.
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(recordBuffer, BLOCK_SIZE * 4));
				track.play();
				record.startRecording();
			} catch (IOException | RuntimeException e) {
				log("recorder failed to start: " + e);
				report(RecorderState.FAIL_TO_START, "Failed to start recorder.");
				return;
			}
			// Reported only once both the track and the recording are running.
			report(RecorderState.RECORDING_CARD, null);
			try {
				record(toneIn, track, record);
			} catch (IOException e) {
				log("tone file read failed: " + e);
				report(RecorderState.ERROR, "Failed to record.");
			}
		} finally {
			if (record != null) {
				record.release();
			}
			if (track != null) {
				track.release();
			}
			try {
				if (toneIn != null) {
					toneIn.close();
				}
			} catch (IOException e) {
				log("tone file close failed: " + e);
			}
		}
	}

	/**
	 * Plays the tone and records block by block, keeping the last DECODE_WINDOW samples, until a
	 * transmission has come and gone (then decodes it), the tone runs out (TIMEOUT), a read fails
	 * (ERROR) or the recorder is stopped (INTERRUPTED).
	 */
	private void record(InputStream toneIn, AudioTrack track, AudioRecord record) throws IOException {
		byte[] toneBlock = new byte[BLOCK_SIZE * 2];
		short[] block = new short[BLOCK_SIZE];
		short[] window = new short[DECODE_WINDOW];
		boolean transmitting = false;
		int quietBlocks = 0;

		while (true) {
			if (isStopped) {
				report(RecorderState.INTERRUPTED, null);
				return;
			}
			// A short read writes only the bytes it got. End of file means the tone is done.
			int toneBytes = toneIn.read(toneBlock);
			if (toneBytes <= 0) {
				// The reader is powered only while the tone plays.
				report(RecorderState.TIMEOUT, null);
				return;
			}
			track.write(toneBlock, 0, toneBytes);

			// A blocking read, so it paces the loop at about one block per 50 ms.
			int read = record.read(block, 0, BLOCK_SIZE);
			if (read < 0) {
				report(RecorderState.ERROR, "Failed to record.");
				return;
			}
			// Slides the window. The oldest read samples drop off the front and the new ones go on
			// the end, so the newest sample is always last. With read = 2205, 68355 samples move
			// left.
			System.arraycopy(window, read, window, 0, DECODE_WINDOW - read);
			System.arraycopy(block, 0, window, DECODE_WINDOW - read, read);

			// Only the samples actually read count, so a short read never includes stale ones.
			if (AudioCommon.calEnergy(Arrays.copyOf(block, read), read) > SWIPE_ENERGY_THRESHOLD) {
				transmitting = true;
				quietBlocks = 0;
			} else if (transmitting && ++quietBlocks >= QUIET_BLOCKS_AFTER_SWIPE) {
				decode(window);
				return;
			}
		}
	}

	private void decode(short[] window) {
		report(RecorderState.DECODING_CARD, null);
		char[] decoded = SwiperDecoder.decode(window, Manchester.MANCHESTER_INPUT_TYPE_CARD_DATA);
		// Success needs at least two characters, and the first must be one of the three format
		// IDs.
		if (decoded.length > 1 && (decoded[0] == Manchester.MANCHESTER_FORMAT_ID_1
				|| decoded[0] == Manchester.MANCHESTER_FORMAT_ID_7 || decoded[0] == Manchester.MANCHESTER_FORMAT_ID_10)) {
			// result and decodeResult are set before the report so the getters see them when the
			// broadcast arrives.
			result = decoded;
			report(RecorderState.DECODE_CARD_SUCCESS, null);
		} else {
			// An empty decode has no first character to map, so it counts as an unknown error.
			decodeResult = decoded.length == 0 ? SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR
					: SwiperDecoder.getDecodeError(decoded[0]);
			report(RecorderState.DECODE_CARD_FAIL, null);
		}
	}
}
