/*
 * Runs a background service that drives a card swiper attached through the headset jack,
 * restarting its read cycle after timeouts, errors, interruptions and plug events, and
 * broadcasting device status and decoded card data. onCreate builds the controller with a listener
 * whose callbacks call restartSwiperAgain, killSwiper or both. Three static fields hold shared
 * state that any code in the package can read. toCheckWhetherServiceStopped is cleared at create
 * and set at unbind and destroy. While it is set, most callbacks stop restarting and killSwiper
 * tears the controller down.
 */
package com.jalrorex.sdkadvanced;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.bbpos.swiper.SwiperController;

public class HeadsetService extends Service{
	
	/**
	 * One controller for the service's lifetime; the null checks guard calls made before onCreate
	 * assigns it.
	 */
	private SwiperController swiperController	=	null;
	/**
	 * Static, so it outlives an instance; true once the service is unbinding or destroyed, which
	 * blocks most restarts and lets killSwiper release the controller.
	 */
	static boolean toCheckWhetherServiceStopped	=	false;
	/**
	 * Set true on plug and false on unplug; nothing in this file reads it.
	 */
	static boolean isDeviceConnected			=	false;
	/**
	 * Holds the last onError message; reset to empty on create, start and destroy.
	 */
	static String isError						=	"";

	@Override
	public IBinder onBind(Intent arg0) {
		APIBLogs.i("HeadsetService", "onBind");
		// No binder is offered, so clients cannot call into the service directly.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		APIBLogs.i("HeadsetService", "onCreate");
	
		// The field is static, so an error left by an earlier instance is cleared here.
		this.isError						=	"";
		
		// The controller gets this service as its context; killSwiper, called from most callbacks,
		// does nothing until the stopped flag is set.
		this.swiperController	=	new SwiperController(HeadsetService.this, new SwiperController.SwiperStateChangedListener() {

			@Override
			public void onWaitingForDevice() {
				APIBLogs.i("HeadsetService", "onWaitingForDevice");
				killSwiper();
			}

			@Override
			public void onWaitingForCardSwipe() {
				APIBLogs.i("HeadsetService", "onWaitingForCardSwipe");
				killSwiper();
			}

			@Override
			public void onTimeout() {
				APIBLogs.i("HeadsetService", "onTimeout");
				// A timeout re-arms the reader unless the service is shutting down.
				if (!toCheckWhetherServiceStopped)
					restartSwiperAgain();
				killSwiper();
			}

			@Override
			public void onError(String errorMessage) {
				APIBLogs.i("HeadsetService", "onError");	
				isError				=	errorMessage;
				// Only this exact message, ignoring case, is shown to the user and skips the
				// restart; any other message restarts the swiper while the service runs.
				if (errorMessage.equalsIgnoreCase("SD card is not available.")){
					Toast.makeText(HeadsetService.this, "SD card is not available.", Toast.LENGTH_LONG).show();
				}
				else {
					if (!toCheckWhetherServiceStopped)
						restartSwiperAgain();
				}
				killSwiper();
			}

			@Override
			public void onNoDeviceDetected() {
				APIBLogs.i("HeadsetService", "onNoDeviceDetected");
				killSwiper();
			}

			@Override
			public void onInterrupted() {
				APIBLogs.i("HeadsetService", "onInterrupted");
				if (!toCheckWhetherServiceStopped)
					restartSwiperAgain();
				killSwiper();
			}

			@Override
			public void onDevicePlugged() {
	        	// The plug event is broadcast before the swiper is restarted.
	        	Intent intent	=	new Intent("");
	    		intent.putExtra("deviceStatus", "plugged");
	    		sendBroadcast(intent);		
				Toast.makeText(HeadsetService.this, "The device is connected.", 2000).show();
				
				APIBLogs.i("HeadsetService", "onDevicePlugged");
				isDeviceConnected	=	true;

				if (!toCheckWhetherServiceStopped)
					restartSwiperAgain();
				killSwiper();
			}

			@Override
			public void onDeviceUnplugged() {
				killSwiper();
	        	Intent intent	=	new Intent("");
	    		intent.putExtra("deviceStatus", "unplugged");
	    		sendBroadcast(intent);
				Toast.makeText(HeadsetService.this, "The device is disconnected.", 2000).show();
				
				APIBLogs.i("HeadsetService", "onDeviceUnplugged");
				// After an unplug, any read still in progress is stopped and the connected flag is
				// cleared.
				if (swiperController != null) {
					if (swiperController.getSwiperState() != com.bbpos.swiper.SwiperController.SwiperControllerState.STATE_IDLE)
						swiperController.stopSwiper();
				}
				isDeviceConnected	=	false;
			}

			@Override
			public void onDecodingStart() {
				APIBLogs.i("HeadsetService", "onDecodingStart");
				killSwiper();
			}

			@Override
			public void onDecodeCompleted(String encTrack, String ksn, String formatID, String maskedPAN, String cardHolderName, String expDate, String partialTrack) {
				// Format "1" takes the name field, trims it and cuts it at the separator, so "
				// ABC/XY^123 " becomes "ABC/XY". Formats "3" and "7" use partialTrack as the name,
				// and any other format keeps the name as given.
				if (formatID.equalsIgnoreCase("1")) {
					cardHolderName = cardHolderName.toString().trim();
					/* The name field ends at the '^' track separator */
					if (cardHolderName.indexOf(94) != -1)
						cardHolderName = cardHolderName.substring(0, cardHolderName.indexOf(94));
				}
				else if (formatID.equalsIgnoreCase("3") || formatID.equalsIgnoreCase("7")) {
					cardHolderName = partialTrack;
				}

				String magData;
				// Builds an @-separated record of tag, format id, encoding label, ksn and
				// encrypted track. Format "1" is labelled BASE64 and every other format HEX, so
				// format "3" with ksn K and track T gives "NAB2@3@HEX@K@T".
				if (formatID.equalsIgnoreCase("1"))
					magData	=	"NAB2@"+formatID+"@BASE64@"+ksn+"@"+encTrack;
				else
					magData	=	"NAB2@"+formatID+"@HEX@"+ksn+"@"+encTrack;

				Intent intent	=	new Intent("");
				// setPackage limits delivery to receivers in this app; the plug and unplug
				// broadcasts set no package.
				intent.setPackage(getPackageName());
				intent.putExtra("card_holder_name", cardHolderName);
				intent.putExtra("card_number", maskedPAN);
				intent.putExtra("expiry_date", expDate);
				intent.putExtra("mag_data", magData);
				intent.putExtra("deviceStatus", "swpieSuccess");
				sendBroadcast(intent);		

				// Unlike the other callbacks that restart, this one does not check the stopped
				// flag.
				restartSwiperAgain();
			}

			@Override
			public void onDecodeError(SwiperController.DecodeResult decodeError) {
				APIBLogs.i("HeadsetService", "onDecodeError");
				if (decodeError == com.bbpos.swiper.SwiperController.DecodeResult.DECODE_SWIPE_FAIL
						|| decodeError == com.bbpos.swiper.SwiperController.DecodeResult.DECODE_CRC_ERROR
						|| decodeError == com.bbpos.swiper.SwiperController.DecodeResult.DECODE_COMM_ERROR) {
				}
				// Any decode result restarts the read while the service runs.
				if (!toCheckWhetherServiceStopped)
					restartSwiperAgain();
				killSwiper();
			}

		});
		
		// Enables plug and unplug detection so onDevicePlugged and onDeviceUnplugged can fire.
		swiperController.setDetectDeviceChange(true);
		
		// Cleared only after the controller exists, so callbacks may restart it.
		toCheckWhetherServiceStopped	=	false;
	}

	/**
	 * If the controller is idle, starts a read. Otherwise it stops the read and starts again only
	 * if the state reads idle right after stopSwiper; if stopping has not finished, no restart
	 * happens on this call.
	 */
	private void restartSwiperAgain() {
		if (swiperController != null) {
			if (swiperController.getSwiperState() == com.bbpos.swiper.SwiperController.SwiperControllerState.STATE_IDLE) {
				APIBLogs.i("HeadsetService", "startSwiper");
				swiperController.startSwiper();
			}
			else {
				APIBLogs.i("HeadsetService", "stopSwiper");
				swiperController.stopSwiper();
				if (swiperController.getSwiperState() == com.bbpos.swiper.SwiperController.SwiperControllerState.STATE_IDLE) {
					APIBLogs.i("HeadsetService", "startSwiper");
					swiperController.startSwiper();
				}
			}
		}
	}
	
	/**
	 * Does nothing while the service runs. Once the stopped flag is set, it disables detection,
	 * stops any active read and deletes the controller, so a callback during shutdown tears down
	 * instead of restarting.
	 */
	private void killSwiper() {
		if (toCheckWhetherServiceStopped) {
			if (swiperController != null) {
				swiperController.setDetectDeviceChange(false);
				if (swiperController.getSwiperState() != com.bbpos.swiper.SwiperController.SwiperControllerState.STATE_IDLE)
					swiperController.stopSwiper();
				swiperController.deleteSwiper();
			}
		}
	}
			
	
	/**
	 * Clears the shared error on each start request.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		APIBLogs.i("HeadsetService", "onStart");
		isError	=	"";
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Stops plug events and marks the service as stopping, so later callbacks release the
		// controller instead of restarting it.
		if (swiperController != null)
			swiperController.setDetectDeviceChange(false);
		toCheckWhetherServiceStopped	=	true;
		return super.onUnbind(intent);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		APIBLogs.i("HeadsetService", "onDestroy");
		// Set before teardown so a callback arriving during the stop does not restart the swiper.
		toCheckWhetherServiceStopped	=	true;
		if (swiperController != null) {
			// A stop is sent only when a read is active; the controller is deleted either way.
			if (swiperController.getSwiperState() != com.bbpos.swiper.SwiperController.SwiperControllerState.STATE_IDLE)
				swiperController.stopSwiper();
			swiperController.deleteSwiper();
		}
		isError									=	"";
	}
}
