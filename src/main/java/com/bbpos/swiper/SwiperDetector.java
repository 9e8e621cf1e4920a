/*
 * Polls the sticky headset-plug broadcast every 100 ms until it reports a headset that is plugged
 * in and has a microphone, or until two minutes pass, then broadcasts
 * INTENT_ACTION_DEVICE_DETECTED with an isDevicePresent extra. run blocks, so it is meant for its
 * own thread; another thread reads progress through the volatile flag and state and can end the
 * loop with stopDetector. The broadcast is sent on every exit: success, timeout or stop.
 */
package com.bbpos.swiper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

final class SwiperDetector implements Runnable {

	private static final String LOG_TAG = "com.bbpos.swiper.SwiperAPI";

	private boolean DEBUG_MODE = false;

	static final String INTENT_ACTION_DEVICE_DETECTED = "com.bbpos.swiper.DEVICE_DETECTED";

	private static final long MAX_DETECT_DURATION = 120* 1000; // 2 min

	private static final int MICROPHONE_PRESENT = 1;
	private static final int HEADSET_PLUGGED = 1;

	private Context context;
	private boolean isDevicePresent;
	private volatile boolean isDetectingForDevice;
	/**
	 * Stays null until the loop sets SUCCESS or FAIL, or stopDetector sets INTERRUPTED.
	 */
	private volatile DetectorState state;

	public SwiperDetector(Context ctx) {
		context = ctx;
	}

	private void log(String msg) {
		if (DEBUG_MODE) {
			Log.d(LOG_TAG, msg);
		}
	}

	boolean isDetectingForDevice() {
		return isDetectingForDevice;
	}

	boolean isDevicePresent() {
		return isDevicePresent;
	}

	void stopDetector() {
		// The loop sees the cleared flag at its next check, up to one 100 ms sleep later, and then
		// still sends the broadcast with isDevicePresent false.
		state = DetectorState.INTERRUPTED;
		isDetectingForDevice = false;
	}

	enum DetectorState {
		INTERRUPTED, SUCCESS, FAIL
	}

	DetectorState getState() {
		return state;
	}

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		Intent intent;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

		Intent result;
		long t = System.currentTimeMillis();
		isDevicePresent = false;
		// A stop that came before this thread began is kept.
		isDetectingForDevice = state != DetectorState.INTERRUPTED;
		while (isDevicePresent == false && isDetectingForDevice == true) {
			if (System.currentTimeMillis() - t > MAX_DETECT_DURATION) {
				log("DetectorTimeout");

				state = DetectorState.FAIL;
				isDetectingForDevice = false;
				break;
			}
			else {
				// polls the sticky headset plug broadcast
				result = context.registerReceiver(null, intentFilter);
				if (result == null) {
					isDevicePresent = false;
				} else {
					// Bundle.getInt returns 0 for a missing key, so an extra that is absent counts
					// as unplugged or as having no microphone.
					int headsetState = result.getExtras().getInt("state");
					int microphone = result.getExtras().getInt("microphone");
					log("sticky intent ACTION_HEADSET_PLUG: "
							+ "HEADSET_PLUGGED(" + headsetState + ")=" + (headsetState == HEADSET_PLUGGED ? "Plugged" : "Unplugged")
							+ " MICROPHONE_PRESENT(" + microphone + ")=" + (microphone == MICROPHONE_PRESENT ? "Present" : "NotPresent")
							);
					isDevicePresent = (headsetState == HEADSET_PLUGGED)
							&& (microphone == MICROPHONE_PRESENT);
				}
				if (isDevicePresent) {
					state = DetectorState.SUCCESS;
					isDetectingForDevice = false;
					break;
				} else {
					try {
						// An interrupt only ends the sleep; the loop continues until detection,
						// timeout or stopDetector.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		log("broadcast INTENT_ACTION_DEVICE_DETECTED");
		intent = new Intent(INTENT_ACTION_DEVICE_DETECTED);
		intent.putExtra("isDevicePresent", isDevicePresent);
		context.sendBroadcast(intent);
	}
}
