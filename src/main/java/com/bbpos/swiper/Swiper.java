/*
 * Runs one card-read session for a reader plugged into the headset jack, driven by the state field
 * and by broadcasts. The constructor starts a background thread that writes tone WAV files into
 * the app's external files folder. startSwiper registers ServiceReceiver and runs a SwiperDetector
 * thread. Its DEVICE_DETECTED broadcast starts a SwiperRecorder thread, and each later
 * STOP_RECORDING broadcast is turned into a listener callback. Every outcome that ends the session
 * goes through resetSwiper, which returns to idle and unregisters the receiver. deleteSwiper also
 * releases the plug receiver and waits for the tone thread to finish.
 */
package com.bbpos.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.bbpos.swiper.AudioCommon.ToneType;
import com.bbpos.swiper.SwiperController.SwiperControllerState;
import com.bbpos.swiper.SwiperDetector.DetectorState;

import java.io.File;
import java.io.FilenameFilter;

final class Swiper {
	private Context context;
	private SwiperController.SwiperStateChangedListener stateChangedListener;

	/**
	 * Moves between IDLE, WAITING_FOR_DEVICE, RECORDING and DECODING. It is read by the start and
	 * stop methods and by both broadcast receivers.
	 */
	private SwiperController.SwiperControllerState state;

	private ServiceReceiver serviceReceiver;
	private RouteChangeReceiver routeChangeReceiver;
	/**
	 * All three flags start false. DEBUG_MODE gates every log call, and the other two pick which
	 * tone files ToneGenerator writes.
	 */
	private boolean DEBUG_MODE = false;
	private boolean HAS_HEADER = false;
	private boolean ANTI_PHASE = false;
	
	private static final String LOG_TAG = "com.bbpos.swiper.SwiperAPI";

	private static final int HEADSET_UNPLUGGED = 0;
	private static final int HEADSET_PLUGGED = 1;
	private static final int MICROPHONE_PRESENT = 1;
	/**
	 * Counted in seconds: startRecorder multiplies it by 1000 and compares the result with elapsed
	 * milliseconds.
	 */
	private static final long BLACKBERRY_OUTPUT = 3;

	private SwiperDetector detector;
	private Thread detectThread;
	private SwiperRecorder recorder;
	private Thread recordThread;
	private ToneGenerator toneGenerator;
	private Thread createThread;
	
	private boolean detectDeviceChange;
	private static final int INPUT_FILE_LENGTH = 126;
	/**
	 * This string is part of both tone file names, and removeUnusedFiles keeps only names that
	 * contain it. Changing it makes the old tone files get deleted and regenerated on the next
	 * start.
	 */
	static final String INPUT_FILE_VERSION = "1101301";
	static final String INPUT_FILE_INPHASE = "inphase1101301.wav";
	static final String INPUT_FILE_ANTIPHASE = "outphase1101301.wav";

	/**
	 * Wall-clock milliseconds when the last recording ended. Zero means no recording has ended
	 * yet, so the first recording gets no power-up delay.
	 */
	private long endTime = 0;
	
	public Swiper(Context context, SwiperController.SwiperStateChangedListener listener) {
		state = SwiperController.SwiperControllerState.STATE_IDLE;
		
		this.context = context;
		this.stateChangedListener = listener;
		detectDeviceChange = false;
		
		if (DEBUG_MODE) {
			log("============================");
			log("MANUFACTURER: " + android.os.Build.MANUFACTURER);
			log("BRAND       : " + android.os.Build.BRAND);
			log("PRODUCT     : " + android.os.Build.PRODUCT);
			log("MODEL       : " + android.os.Build.MODEL);
			log("============================");
		}
		
		// The default of 5 becomes 7 for three specific device models. The value is passed through
		// ToneGenerator to AudioCommon.createTone.
		int freq = 5;
		if (android.os.Build.MANUFACTURER.equalsIgnoreCase("motorola") && android.os.Build.MODEL.equalsIgnoreCase("MB860")) {
			freq = 7;
		} else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("motorola") && android.os.Build.MODEL.equalsIgnoreCase("DROID X2")) {
			freq = 7;
		} else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("motorola") && android.os.Build.MODEL.equalsIgnoreCase("MB855")) {
			freq = 7;
		}
		
		log("freq: " + freq);
		
		String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files";
		toneGenerator = new ToneGenerator(saveDir, freq);
		// Tone generation runs off the caller's thread. The same thread object is handed to each
		// SwiperRecorder, and ToneGenerator.run nulls the field when it finishes.
		createThread = new Thread(toneGenerator);
		createThread.start();
	}

	private void log(String msg) {
		if (DEBUG_MODE) {
			Log.d(LOG_TAG, msg);
		}
	}

	/**
	 * Calls made in any state other than idle are ignored. The receiver is registered before the
	 * detector starts so that the detector's broadcast has a listener.
	 */
	void startSwiper() {
		if (state == SwiperControllerState.STATE_IDLE) {
			this.registerServiceReceiver();
			this.startDetector();
		}
	}

	/**
	 * The worker to stop depends on the current state, and each stop joins its thread, so this
	 * blocks until that thread exits. The session is reset in every case.
	 */
	void stopSwiper() {
		if (state == SwiperControllerState.STATE_WAITING_FOR_DEVICE) {
			this.stopDetector();
		} else if (state == SwiperControllerState.STATE_RECORDING || state == SwiperControllerState.STATE_DECODING) {
			this.stopRecorder();
		}
		resetSwiper();
	}

	SwiperControllerState getSwiperState() {
		return state;
	}
	
	boolean isDevicePresent() {
		boolean result = false;
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// A null receiver only returns the last sticky headset intent without registering
		// anything. A headset with state 1 but microphone 0 gives false, and so does no sticky
		// intent at all.
		Intent stickyIntent = context.registerReceiver(null, intentFilter);
		
	    if (stickyIntent != null) {
	    	int headsetState = stickyIntent.getExtras().getInt("state");
	    	int microphoneState = stickyIntent.getExtras().getInt("microphone");
	    	
	    	if (headsetState == HEADSET_PLUGGED && microphoneState == MICROPHONE_PRESENT) {
				result = true;
	    	}
		}
	    return result;
	}
	
	boolean detectDeviceChange() {
		return detectDeviceChange;
	}
	
	/**
	 * Registers only on a false-to-true change, so repeated true calls never register twice. A
	 * true-to-false change unregisters.
	 */
	void setDetectDeviceChange(boolean bDetect) {
		if (detectDeviceChange != bDetect) {
			if (bDetect) {
				this.routeChangeReceiver = new RouteChangeReceiver();
				
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
				context.registerReceiver(this.routeChangeReceiver, intentFilter);
			} else if (detectDeviceChange) {
				if (routeChangeReceiver != null) {
					context.unregisterReceiver(routeChangeReceiver);
					this.routeChangeReceiver = null;
				}
			}
		}
		detectDeviceChange = bDetect;
	}

	/**
	 * ToneGenerator.stop only clears a flag that is checked before each file, so a file already
	 * being written is finished. The join below can therefore block until that write completes.
	 */
	void deleteSwiper() {
		log("deleteSwiper()");
		
		if (state != SwiperControllerState.STATE_IDLE) {
			this.stopSwiper();
		} else {
			resetSwiper();
		}
		if (this.routeChangeReceiver != null) {
			context.unregisterReceiver(this.routeChangeReceiver);
			this.routeChangeReceiver = null;
		}
		if (this.toneGenerator != null) {
			this.toneGenerator.stop();
		}
		try {
			Thread creating = this.createThread;
			if (creating != null && creating.isAlive()) {
				creating.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each terminal callback calls this, so no further detector or recorder broadcasts are handled
	 * until startSwiper is called again.
	 */
	private void resetSwiper() {
		log("resetSwiper()");
		
		state = SwiperControllerState.STATE_IDLE;
		this.unregisterServiceReceiver();
		System.gc();
	}

	/**
	 * Called from ServiceReceiver when the detector reports a device present.
	 */
	private void startRecorder() {
		// Do not start a second recorder while one is already running
		if (state != SwiperControllerState.STATE_RECORDING && state != SwiperControllerState.STATE_DECODING) {

			log("startRecorder()");
			log("===== FSK output =====");

			// Example: bbOutput is 3 * 1000 = 3000 ms. If the last recording ended 1200 ms ago,
			// powerUpTime is 3000 - 1200 = 1800 ms, and after 5000 ms it is 0. The value is passed
			// to SwiperRecorder.
			long bbOutput = BLACKBERRY_OUTPUT * 1000;
			long powerUpTime = 0;

			log("endTime = " + endTime);
			
			if (endTime > 0) {
				long timeDiff = System.currentTimeMillis() - endTime;
				log("timeDiff = " + timeDiff);
				log("bbOutput = " + (bbOutput));
				
				if (timeDiff < bbOutput) {
					powerUpTime = bbOutput - timeDiff;
				} else {
					powerUpTime = 0;
				}
			}
			log("powerUpTime = " + powerUpTime);
			
			// Stops and joins any earlier recorder thread, so only one recorder thread runs at a
			// time.
			this.stopRecorder();
			recorder = new SwiperRecorder(context, powerUpTime, createThread, INPUT_FILE_VERSION);
			
			if (recorder == null) {
				this.onError("Failed to start recorder.");
			} else {
				// The state is set before the thread starts, so the headset-unplug branch of
				// ServiceReceiver already sees RECORDING.
				state = SwiperControllerState.STATE_RECORDING;
				recordThread = new Thread(recorder);
				recordThread.start();
			}
		}
	}

	/**
	 * Leaves the state unchanged; callers or later callbacks set it. When this is called from a
	 * receiver, the join blocks that receiver until the recorder exits.
	 */
	private void stopRecorder() {
		log("stopRecorder()");
		
		if (recorder != null) {
			recorder.stopRecorder();
		}
		try {
			if (recordThread != null && recordThread.isAlive()) {
				recordThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void startDetector() {
		if (state == SwiperControllerState.STATE_IDLE) {
			log("startDetector()");
			
			detector = new SwiperDetector(context);
			if (detector == null) {
				this.onError("Failed to start detector");
			} else {
				// The detector field already points at the new object here. This call signals it
				// only if it reports that it is detecting, but it joins any earlier detectThread
				// that is still alive before the new thread is created.
				this.stopDetector();
				state = SwiperControllerState.STATE_WAITING_FOR_DEVICE;
				detectThread = new Thread(detector);
				detectThread.start();
				onWaitingForDevice();
			}
		}
	}
	
	private void stopDetector() {
		// Signals the detector only while it is detecting or the session is waiting. The join is
		// tried in every case.
		if (detector != null && (detector.isDetectingForDevice() || state == SwiperControllerState.STATE_WAITING_FOR_DEVICE)) {
			detector.stopDetector();
		}
		try {
			if (detectThread != null && detectThread.isAlive()) {
				detectThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void registerServiceReceiver() {
		if (serviceReceiver == null) {
			serviceReceiver = new ServiceReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.bbpos.swiper.DEVICE_DETECTED");
			intentFilter.addAction("com.bbpos.swiper.STOP_RECORDING");
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			// On API 33 and later the receiver is registered as not exported. The null guard keeps
			// repeated starts from registering twice.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(serviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(serviceReceiver, intentFilter);
			}
			log("register ServiceReceiver");
		}
	}

	private void unregisterServiceReceiver() {
		if (serviceReceiver != null) {
			context.unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
			log("unregister ServiceReceiver");
		}
	}

	private class RouteChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int headsetState = intent.getExtras().getInt("state");
				int microphoneState = intent.getExtras().getInt("microphone");
				// Counts as plugged only when state is 1 and a microphone is reported. Events are
				// forwarded whatever the session state is.
				boolean bPlugged = headsetState == HEADSET_PLUGGED && microphoneState == MICROPHONE_PRESENT;
				if (bPlugged) {
					stateChangedListener.onDevicePlugged();
				} else {
					stateChangedListener.onDeviceUnplugged();
				}
			}
		}
	}
	
	private class ServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.bbpos.swiper.DEVICE_DETECTED")) {
				if (detector != null) {
					// The result comes from the detector's own state. The isDevicePresent extra is
					// read only on SUCCESS, and a missing extra counts as no device.
					if (detector.getState() == DetectorState.SUCCESS) {
						boolean isDevicePresent = intent.getBooleanExtra("isDevicePresent", false);
						if (isDevicePresent) {
							startRecorder();
						} else {
							onNoDeviceDetected();
						}
					} else if (detector.getState() == DetectorState.INTERRUPTED) {
						onInterrupted();
					} else {
						onNoDeviceDetected();
					}
				}
			} else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// Plug events matter only while recording. An unplug stops the recorder, but no
				// listener callback is made here and the state stays RECORDING.
				if (state == SwiperControllerState.STATE_RECORDING) {
					int headsetState = intent.getExtras().getInt("state");
					int microphoneState = intent.getExtras().getInt("microphone");
					log("received ACTION_HEADSET_PLUG: " + (headsetState == HEADSET_UNPLUGGED ? "Unplugged" : "Plugged") + " " + (microphoneState == MICROPHONE_PRESENT ? "Present" : "NotPresent"));
					if (headsetState == HEADSET_UNPLUGGED) {
						stopRecorder();
					}
				}
			} else if (intent.getAction().equals("com.bbpos.swiper.STOP_RECORDING")) {
				if (recorder != null) {
					SwiperRecorder.RecorderState recorderState = recorder.getRecorderState();
					log("received RECORDSTATE_RECORDING: " + recorderState);
					// endTime is stamped on every outcome that ends the audio capture,
					// DECODING_CARD included, but not on RECORDING_CARD or on either decode
					// result. That time feeds the power-up wait in startRecorder.
					switch (recorderState) {
					case FAIL_TO_START:
					case ERROR:
						endTime = System.currentTimeMillis();
						onError(intent.getStringExtra("message"));
						break;
					case INTERRUPTED:
						endTime = System.currentTimeMillis();
						onInterrupted();
						break;
					case TIMEOUT:
						endTime = System.currentTimeMillis();
						onTimeout();
						break;
					case NO_DEVICES_DETECTED:
						endTime = System.currentTimeMillis();
						onNoDeviceDetected();
						break;
					case RECORDING_CARD:
						onWaitingForCardSwipe();
						break;
					case DECODING_CARD:
						endTime = System.currentTimeMillis();
						onDecodingStart();
						break;
					case DECODE_CARD_SUCCESS:
						onDecodeCompleted();
						break;
					case DECODE_CARD_FAIL:
						onDecodeError(recorder.getDecodeResult());
						break;
					}
				}
			}
		}
	}
	


	private class ToneGenerator implements Runnable {
		/**
		 * Set true at the start of run and cleared by stop(). create() checks it before writing
		 * each file.
		 */
		private boolean isRunning;
		private String saveDir;
		private int freq;

		public ToneGenerator(String saveDir, int freq) {
			this.saveDir = saveDir;
			this.freq = freq;
		}

		public void stop() {
			isRunning = false;
		}

		@Override
		public void run() {
			isRunning = true;
			
			boolean mExternalStorageAvailable = false;
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                mExternalStorageAvailable = true;
            } else {
                // Not mounted for writing, so no tone files can be created
                mExternalStorageAvailable = false;
            }

            
            // Without mounted storage nothing is removed or created, and the thread just ends.
            if (mExternalStorageAvailable) {
				this.removeUnusedFiles();
				
				// With both flags false, only the in-phase file is written.
				if (HAS_HEADER) {
					this.create(ToneType.ANTI_PHASE, this.freq);
					this.create(ToneType.IN_PHASE, this.freq);
				} else {
					if (ANTI_PHASE) {
						this.create(ToneType.ANTI_PHASE, this.freq);
					} else {
						this.create(ToneType.IN_PHASE, this.freq);
					}
				}
			}
			
			isRunning = false;
			// Clears the outer field, not a local, which marks generation as finished for
			// deleteSwiper.
			createThread = null;
		}
		
		private void create(ToneType toneType, int freq) {
			if (!isRunning) {
				log("Tone5kGenerator: [STOP] deleteSwiper is called");
				return;
			}
			
			String filename = (toneType == ToneType.ANTI_PHASE ? INPUT_FILE_ANTIPHASE : INPUT_FILE_INPHASE);

			File file = new File(this.saveDir + "/" + filename); 
			long nStart = 0;
			// An existing file is kept as is, so each tone file is generated once per version in
			// saveDir.
			if (file.exists()) {
				log("Tone5kGenerator: " + filename + " exists!");
			} else {
				log("Tone5kGenerator: [START] creating " + filename);
				nStart = System.currentTimeMillis();
				AudioCommon.createTone(this.saveDir, filename, INPUT_FILE_LENGTH, toneType, freq);
				log("Tone5kGenerator: [END] creating " + filename + " (" + (System.currentTimeMillis() - nStart) / 1000.0 + "s)");
			}
		}
		
		private void removeUnusedFiles() {
			File file;
			log("Tone5kGenerator: [START] removing files: ");
			long nStart = System.currentTimeMillis();
			
			file = new File(this.saveDir);
			// Deletes every entry that neither ends with "Track" nor contains the version string.
			// For example, inphase1101301.wav is kept. listFiles returns null when the folder is
			// missing or unreadable, and then nothing is deleted.
			FilenameFilter ff = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.endsWith("Track")) {
			            return false;
			        }
			        if (name.contains(INPUT_FILE_VERSION)) {
			        	return false;
			        }
			        return true;
			    }
			};
            File[] files = file.listFiles(ff);
            if (files != null) {
                for (File f : files) {
                    log(f.getName());
                    f.delete();
                }
            }
            
			log("Tone5kGenerator: [END] removing files (" + (System.currentTimeMillis() - nStart) / 1000.0 + "s)");
		}
	}

	/**
	 * These relays reset before calling the listener where the session ends. The listener
	 * therefore sees IDLE and can call startSwiper again from inside its callback.
	 */
	private void onWaitingForDevice() {
		log("onWaitingForDevice()");
		stateChangedListener.onWaitingForDevice();
	}
	
	private void onWaitingForCardSwipe() {
		log("onWaitingForCardSwipe()");
		stateChangedListener.onWaitingForCardSwipe();
	}
	
	private void onNoDeviceDetected() {
		log("onNoDeviceDetected()");
		resetSwiper();
		stateChangedListener.onNoDeviceDetected();
	}
	
	private void onError(String errorMessage) {
		log("onError(): " + errorMessage);
		resetSwiper();
		stateChangedListener.onError(errorMessage);
	}
	
	private void onInterrupted() {
		log("onInterrupted()");
		resetSwiper();
		stateChangedListener.onInterrupted();
	}
	
	private void onTimeout() {
		log("onTimeout()");
		resetSwiper();
		stateChangedListener.onTimeout();
	}
	
	private void onDecodingStart() {
		log("onDecodingStart()");
		// Unlike the other relays, this keeps the session open. Only the state changes, to
		// DECODING.
		state = SwiperControllerState.STATE_DECODING;
		stateChangedListener.onDecodingStart();
	}
	
	private void onDecodeCompleted() {
		log("onCardDecodeCompleted");
		// All card fields are read from the recorder before resetSwiper, while it is still
		// referenced.
		String encTrack = recorder.getEncTrack();
		String ksn = recorder.getKsn();
		String formatID = recorder.getFormatID();
		String pan = recorder.getMaskedPAN();
		String expiryDate = recorder.getExpiryDate();
		String cardHolderName = recorder.getPartialTrack();
		String secureMsr = cardHolderName;

		// For format ID "7" the name is cut at the first '^': a partial track of "ABC^DEF" gives
		// "ABC". secureMsr keeps the full partial track.
		if (formatID.equalsIgnoreCase("7")) {
			int index = cardHolderName.indexOf("^");
			if (index != -1) {
				cardHolderName = cardHolderName.substring(0, index);
			}
		}
		
		resetSwiper();

		stateChangedListener.onDecodeCompleted(encTrack, ksn, formatID, pan, cardHolderName, expiryDate, secureMsr);
    }

	private void onDecodeError(SwiperController.DecodeResult decoderState) {
        log("onDecodeError()");
        resetSwiper();
        stateChangedListener.onDecodeError(decoderState);
    }
	
}
