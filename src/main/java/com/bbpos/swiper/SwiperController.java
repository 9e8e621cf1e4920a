package com.bbpos.swiper;

import android.content.Context;

/**
 * The public face of the audio-jack card reader. Swiper does the work; the listener hears each
 * state change, from device detection through recording to the decoded card data.
 */
public final class SwiperController {

	public enum SwiperControllerState {
		STATE_IDLE, STATE_WAITING_FOR_DEVICE, STATE_RECORDING, STATE_DECODING
	}

	/**
	 * Only failures are listed here; a good swipe arrives through onDecodeCompleted instead.
	 */
	public enum DecodeResult {
		DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR, DECODE_UNKNOWN_ERROR
	}

	public interface SwiperStateChangedListener {
		void onWaitingForDevice();

		void onWaitingForCardSwipe();

		void onTimeout();

		void onError(String errorMessage);

		void onNoDeviceDetected();

		void onInterrupted();

		void onDevicePlugged();

		void onDeviceUnplugged();

		void onDecodingStart();

		/**
		 * cardHolderName can carry trailing spaces: the tests get "DOE/JOHN^" back padded with
		 * spaces.
		 */
		void onDecodeCompleted(String encTrack, String ksn, String formatID, String maskedPAN, String cardHolderName, String expDate, String partialTrack);

		void onDecodeError(DecodeResult decodeResult);
	}

	private final Swiper swiper;

	/**
	 * Every call below hands straight on to this one Swiper, which is also the one holding the
	 * listener.
	 */
	public SwiperController(Context context, SwiperStateChangedListener listener) {
		swiper = new Swiper(context, listener);
	}

	public void startSwiper() {
		swiper.startSwiper();
	}

	public void stopSwiper() {
		swiper.stopSwiper();
	}

	public void deleteSwiper() {
		swiper.deleteSwiper();
	}

	public void setDetectDeviceChange(boolean detect) {
		swiper.setDetectDeviceChange(detect);
	}

	public SwiperControllerState getSwiperState() {
		return swiper.getSwiperState();
	}
}
