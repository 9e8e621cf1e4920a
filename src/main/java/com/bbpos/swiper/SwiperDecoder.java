/*
 * Decodes a buffer of audio samples into byte values held in a char array by running
 * Manchester.decode with each of three decode modes in turn, and returns the first result that is
 * a swipe failure or that has the format byte and length expected for the input type. If no mode
 * succeeds, it falls back to the result of one mode, chosen by device manufacturer. The other
 * static helpers read fields out of such a result: element 0 is the format byte (0x0a, 0x07 or
 * 0x01), which sets the offsets, and nibbles are turned into hex or digit text.
 */
package com.bbpos.swiper;

import android.os.Build;
import android.util.Log;

final class SwiperDecoder {

	private static final String LOG_TAG = "com.bbpos.swiper.SwiperAPI";

	private static boolean DEBUG_MODE = false;

	private static final int DEVICE_TYPE_UNKNOWN = 0;
	private static final int DEVICE_TYPE_G3 = 2;
	private static final int DEVICE_TYPE_MAGGIE = 3;

	private static final int MANCHESTER_ERROR_CODE_SWIPE_FAIL = 0x00ff;
	/**
	 * Masking with 0xff leaves 0xfe here and 0xfd on the next line, so the three error codes are
	 * 0xff, 0xfe and 0xfd.
	 */
	private static final int MANCHESTER_ERROR_CODE_CRC_FAIL = 0x00ff & 0xfe;
	private static final int MANCHESTER_ERROR_CODE_COMM_ERROR = 0x00ff & 0xfd;

	private static final int MANCHESTER_DECODE_MODE_ZERO_CROSS = 1;
	private static final int MANCHESTER_DECODE_MODE_PULSE_DETECTION = 2;
	private static final int MANCHESTER_DECODE_MODE_DIFF = 3;
	private static final int MANCHESTER_DATA_FORMAT_1_2K_104BYTES = 1;
	/**
	 * The order sets which mode is tried first, and each value minus one indexes errorResults in
	 * decode, so modes 1 to 3 fill slots 0 to 2.
	 */
	private static final int decodeMode[] = {MANCHESTER_DECODE_MODE_ZERO_CROSS, MANCHESTER_DECODE_MODE_PULSE_DETECTION, MANCHESTER_DECODE_MODE_DIFF};

	private static void log(String msg) {
		if (DEBUG_MODE) {
			Log.d(LOG_TAG, msg);
		}
	}

	static String convert2Str(byte[] input) {
		if (input != null) {
			StringBuilder sb = new StringBuilder(input.length);
			for (byte b : input) {
				// Adding 0x100 forces three hex digits so that substring(1) keeps two with zero
				// padding; byte 0x0a gives "10a", which becomes "0a".
				sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
			}
			return sb.toString();
		}
		else
			return "";
	}

	static String convert2Str(char[] input) {
		if (input != null) {
			StringBuilder sb = new StringBuilder(input.length);
			for (char b : input) {
				// Only the low 8 bits of each char are printed, so 0x1ff comes out as "ff".
				sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
			}
			return sb.toString();
		}
		else
			return "";
	}

	private static final char[] EMPTY_ARRAY = new char[0];

	public SwiperDecoder() {
	}

	/**
	 * A null buffer gives the empty array, and so does any exception raised during decoding,
	 * including reading element 0 of an empty result.
	 */
	static char[] decode(short[] buffer, int inputType) {
		char[] ucResult;
		if (buffer == null) {
			ucResult = EMPTY_ARRAY;
		} else {
			char[][] errorResults = new char[3][];
			try {
				for (int dmode: decodeMode) {
					ucResult = Manchester.decode(buffer, buffer.length, dmode, MANCHESTER_DATA_FORMAT_1_2K_104BYTES, inputType);
					log("[SwiperDecoder] decoder: 2K, decodeMethod: " + dmode);
					log("[SwiperDecoder] decoder result: " + convert2Str(ucResult));
					// A null result ends the whole decode at once, without trying the modes that
					// remain.
					if (ucResult == null) {
						return EMPTY_ARRAY;
					} else if (ucResult[0] == MANCHESTER_ERROR_CODE_SWIPE_FAIL) {
						log("[ReaderDecoder] SWIPE_FAIL");
						return ucResult;
					} else {
						int iResultLen = ucResult.length;
						// A result is accepted only if its format byte matches the input type and
						// it is at least as long as that format needs; a card result starting with
						// MANCHESTER_FORMAT_ID_7 but shorter than MANCHESTER_FORMAT_7_LENGTH falls
						// through as an error.
						if (((inputType == Manchester.MANCHESTER_INPUT_TYPE_CARD_DATA) && (ucResult[0] == Manchester.MANCHESTER_FORMAT_ID_1) && (iResultLen >= Manchester.MANCHESTER_FORMAT_1_LENGTH))
								|| ((inputType == Manchester.MANCHESTER_INPUT_TYPE_CARD_DATA) && (ucResult[0] == Manchester.MANCHESTER_FORMAT_ID_7) && (iResultLen >= Manchester.MANCHESTER_FORMAT_7_LENGTH))
								|| ((inputType == Manchester.MANCHESTER_INPUT_TYPE_CARD_DATA) && (ucResult[0] == Manchester.MANCHESTER_FORMAT_ID_10) && (iResultLen >= Manchester.MANCHESTER_FORMAT_10_LENGTH))
								|| ((inputType == Manchester.MANCHESTER_INPUT_TYPE_HEADER) && (ucResult[0] == Manchester.MANCHESTER_FORMAT_ID_HEADER) && (iResultLen >= Manchester.MANCHESTER_FORMAT_HEADER_LENGTH))
								) {
							log("[SwiperDecoder] SUCC");
							return ucResult;
						} else {
							// Only the first rejected result of each mode is kept, as a copy, so a
							// later mode cannot change an earlier slot.
							if (errorResults[dmode - 1] == null && ucResult != null) {
								errorResults[dmode - 1] = new char[ucResult.length];
								System.arraycopy(ucResult, 0, errorResults[dmode - 1], 0, ucResult.length);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return EMPTY_ARRAY;
			}

			// On this manufacturer the second mode's result (pulse detection, slot 1) is returned;
			// otherwise the first mode's (zero cross, slot 0) is returned, even if a later mode
			// also failed.
			if (Build.MANUFACTURER.equalsIgnoreCase("motorola")) {
				int errorByte = errorResults[1][0];
				log("[SwiperDecoder] FAIL: "
								+ errorResults.length
								+ "|"
								+ (errorByte == MANCHESTER_ERROR_CODE_SWIPE_FAIL ? "BadSwipe" :
										(errorByte == MANCHESTER_ERROR_CODE_CRC_FAIL ? "CRC" :
											(errorByte == MANCHESTER_ERROR_CODE_COMM_ERROR ? "CommErr" :
												(errorByte == (0x00ff & 0xfc) ? "unknown" : "other")
											)))
								);
				ucResult = errorResults[1];
			} else {
				int errorByte = errorResults[0][0];
				log("[SwiperDecoder] FAIL: "
								+ errorResults.length
								+ "|"
								+ (errorByte == MANCHESTER_ERROR_CODE_SWIPE_FAIL ? "BadSwipe" :
										(errorByte == MANCHESTER_ERROR_CODE_CRC_FAIL ? "CRC" :
											(errorByte == MANCHESTER_ERROR_CODE_COMM_ERROR ? "CommErr" :
												(errorByte == (0x00ff & 0xfc) ? "unknown" : "other")
											)))
								);
				ucResult = errorResults[0];
			}
		}
		return ucResult;
	}

	/**
	 * Maps 0xff, 0xfe and 0xfd to swipe, CRC and comm errors; any other value, including a valid
	 * format byte, gives DECODE_UNKNOWN_ERROR.
	 */
	static SwiperController.DecodeResult getDecodeError(char ucResult) {
		SwiperController.DecodeResult result;
		switch (ucResult) {
		case MANCHESTER_ERROR_CODE_SWIPE_FAIL:
			result = SwiperController.DecodeResult.DECODE_SWIPE_FAIL;
			break;
		case MANCHESTER_ERROR_CODE_CRC_FAIL:
			result = SwiperController.DecodeResult.DECODE_CRC_ERROR;
			break;
		case MANCHESTER_ERROR_CODE_COMM_ERROR:
			result = SwiperController.DecodeResult.DECODE_COMM_ERROR;
			break;
		default:
			result = SwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
			break;
		}
		return result;
	}

	/**
	 * Returns DEVICE_TYPE_UNKNOWN unless the result has at least 11 elements and element 0 is
	 * zero.
	 */
	static int getDeviceType(char[] ucResult) {
		int deviceType = DEVICE_TYPE_UNKNOWN;

		log("[getSwiperType] ucResult: " + convert2Str(ucResult));

		if (ucResult != null
				&& ucResult.length >= 11
				&& ucResult[0] == 0x00
				) {
			// hex text of the header byte and the format ID byte
			String header = new String();
			// Each nibble becomes one uppercase hex digit: values 0 to 9 add '0', and 10 to 15 map
			// to 'A' to 'F', so 0x86 gives "86".
			char cTemp = (char) ((ucResult[0] & 0xf0) >> 4);
			if (cTemp < 0x0a) {
				 header += (char) (cTemp + 0x30);
			} else {
				 header += (char) (cTemp - 0x0a + 0x41);
			}

			cTemp = (char) (ucResult[0] & 0x0f);
			if (cTemp < 0x0a) {
				header += (char) (cTemp + 0x30);
			} else {
				header += (char) (cTemp - 0x0a + 0x41);
			}

			log("Header: " + header);

			String formatID = new String();
			cTemp = (char) ((ucResult[2] & 0xf0) >> 4);
			if (cTemp < 0x0a) {
				formatID += (char) (cTemp + 0x30);
			} else {
				formatID += (char) (cTemp - 0x0a + 0x41);
			}
			cTemp = (char) (ucResult[2] & 0x0f);
			if (cTemp < 0x0a) {
				formatID += (char) (cTemp + 0x30);
			} else {
				formatID += (char) (cTemp - 0x0a + 0x41);
			}

			log("formatID: " + formatID);

			// Element 2's text picks the type: "06" or "86" gives DEVICE_TYPE_MAGGIE, "07" gives
			// DEVICE_TYPE_G3, and anything else stays unknown.
			if (header.equals("00")) {
				if (formatID.equals("06") || formatID.equals("86")) {
					log("deviceType: maggie");
					deviceType = DEVICE_TYPE_MAGGIE;
				}
				else if (formatID.equals("07")) {
					log("deviceType: g3");
					deviceType = DEVICE_TYPE_G3;
				}
			}
		}

		return deviceType;
	}

	/**
	 * The offset and byte count depend on the format byte; another format, or a result too short
	 * to hold start plus length, returns null.
	 */
	static String getKSN(char[] ucResult) {
		String ksn = null;
		int start = 0, length = 0;

		if (ucResult[0] == 0x0a) {
			start = 35;
			length = 10;
		}
		else if (ucResult[0] == 0x07) {
			start = 34; // 2 10-byte segments = 20, 2 CR/LF = 4, header = 5, 5 = start
			length = 10; // 8 bytes of KSN + 2 checksum byte = 10
		}
		else if (ucResult[0] == 0x01) {
			start = 31;
			length = 8;
		}
		else {
			return ksn;
		}

		if (start + length <= ucResult.length) {
			ksn = new String();
			// Each byte becomes two uppercase hex digits, so formats 0x0a and 0x07 give 20
			// characters and 0x01 gives 16.
			for (int i = 0; i < length; i++) {
				char cTemp = (char) ((ucResult[start+i] & 0xf0) >> 4);
				if (cTemp < 0x0a) {
					ksn += (char) (cTemp + 0x30);
				} else {
					ksn += (char) (cTemp - 0x0a + 0x41);
				}

				cTemp = (char) (ucResult[start+i] & 0x0f);
				if (cTemp < 0x0a) {
					ksn += (char) (cTemp + 0x30);
				} else {
					ksn += (char) (cTemp- 0x0a + 0x41);
				}
			}
		}

		return ksn;
	}

	/**
	 * Copies 26 raw chars without conversion from an offset chosen by format; it returns null for
	 * another format or a result that is too short.
	 */
	static String getPartialTrack(char[] ucResult) {
		String name = null;
		int start = 0, length = 0;

		if (ucResult[0] == 0x0a) {
			start = 9;
			length = 26;
		}
		else if (ucResult[0] == 0x07) {
			start = 8; // 8 = start
			length = 26;
		}
		else if (ucResult[0] == 0x01) {
			start = 5;
			length = 26;
		}
		else {
			return name;
		}

		if (start + length <= ucResult.length) {
			name = new String();
			for (int i = 0; i < length; i++) {
				name += ucResult[start + i];
			}
		}

		return name;
	}

	/**
	 * For 0x0a and 0x07 this returns the whole masked PAN; for 0x01 only 4 digits. Byte 1 gives
	 * the PAN length, and each nibble is printed as a digit. For example, with 0x0a and a length
	 * of 16, the result is 6 digits, then 6 'X', then 4 digits.
	 */
	static String getMaskedPAN(char[] ucResult) {
			String pan = null;

			if (ucResult[0] == 0x0a) {
				String maskedPAN = new String();
				// Element 1 is the PAN length; subtracting the 10 shown digits gives the number of
				// 'X' characters, and a length below 10 adds none.
				int len = ucResult[1];
				len -= 10; // 10 = 6 first digits + 4 last digits

				maskedPAN += (char) (((ucResult[2] & 0xf0) >> 4) + 0x30);
				maskedPAN += (char) ((ucResult[2] & 0x0f) + 0x30);
				maskedPAN += (char) (((ucResult[3] & 0xf0) >> 4) + 0x30);
				maskedPAN += (char) ((ucResult[3] & 0x0f) + 0x30);
				maskedPAN += (char) (((ucResult[4] & 0xf0) >> 4) + 0x30);
				maskedPAN += (char) ((ucResult[4] & 0x0f) + 0x30);

				for (int i = 0; i < len; i++) {
					maskedPAN += 'X';
				}

				maskedPAN += (char) (((ucResult[5] & 0xf0) >> 4) + 0x30);
				maskedPAN += (char) ((ucResult[5] & 0x0f) + 0x30);
				maskedPAN += (char) (((ucResult[6] & 0xf0) >> 4) + 0x30);
				pan = maskedPAN += (char) ((ucResult[6] & 0x0f) + 0x30);
			}
			else if (ucResult[0] == 0x07) {
				String maskedPAN = new String();
				int len = ucResult[1];
				// For a length of 16 this yields 4 digits, 8 'X', then 4 digits.
				len -= 8; // 8 = 4 first digit + 4 last digit
				maskedPAN += (char) (((ucResult[2] & 0xf0) >> 4) + 0x30);
				maskedPAN += (char) ((ucResult[2] & 0x0f) + 0x30);
				maskedPAN += (char) (((ucResult[3] & 0xf0) >> 4) + 0x30);
				maskedPAN += (char) ((ucResult[3] & 0x0f) + 0x30);
				for (int i = 0; i < len; i++) {
					maskedPAN += 'X';
				}
				maskedPAN += (char) (((ucResult[4] & 0xf0) >> 4) + 0x30);
				maskedPAN += (char) ((ucResult[4] & 0x0f) + 0x30);
				maskedPAN += (char) (((ucResult[5] & 0xf0) >> 4) + 0x30);
				pan = maskedPAN += (char) ((ucResult[5] & 0x0f) + 0x30);
			}
			else if (ucResult[0] == 0x01) {
				pan = new String();
				pan += (char) (((ucResult[1] & 0xf0) >> 4) + 0x30);
				pan += (char) ((ucResult[1] & 0x0f) + 0x30);
				pan += (char) (((ucResult[2] & 0xf0) >> 4) + 0x30);
				pan += (char) ((ucResult[2] & 0x0f) + 0x30);
			}

		return pan;
	}

	/**
	 * Reads the two bytes at start and start + 1 as four digits, so the result must reach start +
	 * 1; there is no length check here.
	 */
	static String getExpiryDate(char[] ucResult) {
		String expiryDate = null;
		int start = 0;

		if (ucResult[0] == 0x0a)
			start = 7; // 7 = start
		else if (ucResult[0] == 0x07)
			start = 6; // 6 = start
		else if (ucResult[0] == 0x01)
			start = 3;
		else {
			return null;
		}

		expiryDate = new String();
		expiryDate += (char) (((ucResult[start] & 0xf0) >> 4) + 0x30);
		expiryDate += (char) ((ucResult[start] & 0x0f) + 0x30);
		expiryDate += (char) (((ucResult[start+1] & 0xf0) >> 4) + 0x30);
		expiryDate += (char) ((ucResult[start+1] & 0x0f) + 0x30);
		return expiryDate;
	}

	/**
	 * Copies length elements into bytes, keeping the low 8 bits of each; format 0x01 gives Base64
	 * text of 64 bytes, and the others give 80 hex digits from 40 bytes.
	 */
	static String getEncTrack(char[] ucResult) {
		String encTrack = null;
		int start = 0,
			length = 0;

		if (ucResult[0] == 0x0a) {
			start = 45;
			length = 40;
		}
		else if (ucResult[0] == 0x07) {
			start = 44;
			length = 40;
		}
		else if (ucResult[0] == 0x01) {
			start = 39;
			length = 64;
		} else {
			return null;
		}

		if (start + length <= ucResult.length) {
			byte[] encTrack1 = new byte[length];
			for (int i = start; i < start + length; i++) {
				encTrack1[i - start] = (byte) ucResult[i];
			}

			if (ucResult[0] == 0x01)
				encTrack = new String(Base64Coder.encode(encTrack1));
			else
				encTrack = convert2Str(encTrack1);
		}

		return encTrack;
	}

	static String getFormatID(char[] ucResult) {
		// Returns the format byte as a decimal string, so 0x0a gives "10".
		return Integer.toString(ucResult[0]);
	}
}
