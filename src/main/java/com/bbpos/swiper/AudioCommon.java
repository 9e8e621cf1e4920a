package com.bbpos.swiper;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// When you want to use swiper functionality, or operate with audio files, 
// please use this class as a helper class.
final class AudioCommon {
	private static final String LOG_TAG = "com.bbpos.swiper.SwiperAPI";
	
	public enum ToneType {
		IN_PHASE, ANTI_PHASE
	};
	
	// true: there are debug logs in logcat. Vice versa.
	private static boolean DEBUG_MODE = false;
	
	// each sample frame written to the tone file is two bytes
	private static final char[] inPhaseTone_P = { 0, 0 }; // 0x0000
	/**
	 * The casts to byte turn 255 into 0xff; char is used so the table can hold unsigned values.
	 */
	private static final char[] inPhaseTone_N = { 255, 255 }; // 0xffff
	private static final char[] antiPhaseTone_P = { 0, 255 }; // 0xff00
	private static final char[] antiPhaseTone_N = { 255, 0 }; // 0x00ff

	private AudioCommon() {
		throw new AssertionError();
	}

	private static void log(String msg) {
		if (DEBUG_MODE)
			Log.d(LOG_TAG, msg);
	}

	/**
	 * Create a tone file and save it in specific directory.
	 * 
	 * @param saveDir
	 * 			the directory to save tone file
	 * @param filename
	 * 			the name of tone file
	 * @param sec
	 * 			the length of tone file (second)
	 * @param type
	 * 			the tone type (in-phase / anti-phase)
	 * @param freq
	 * 			5: 5kHz / 7: 7kHz
	 * @return
	 * 			true: the tone file was created / false: otherwise
	 */
	public static boolean createTone(String saveDir, String filename, int sec, ToneType type, int freq) {
		// check the filename
		if (saveDir == null || filename == null)
			return false;

		if (sec > 0) { // check the length of tone file. must be greater than zero
			FileOutputStream fos = null;
			try {
				// check the folder
				File folder = new File(saveDir);
				// A folder that already exists is reused; only a failed mkdirs aborts.
				if (!folder.exists() && !folder.mkdirs()) {
					return false;
				}

				// create the file
				File outputFile = new File(saveDir + "/" + filename);
				// An existing file is replaced so no stale data follows the new header.
				if (outputFile.exists())
					outputFile.delete();
				outputFile.createNewFile();

				fos = new FileOutputStream(outputFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				char[] ucHeader = new char[44];

				ucHeader[0] = 'R'; // RIFF/WAVE header
				ucHeader[1] = 'I';
				ucHeader[2] = 'F';
				ucHeader[3] = 'F';
				ucHeader[8] = 'W';
				ucHeader[9] = 'A';
				ucHeader[10] = 'V';
				ucHeader[11] = 'E';
				ucHeader[12] = 'f';
				ucHeader[13] = 'm';
				ucHeader[14] = 't';
				ucHeader[15] = ' ';
				ucHeader[16] = 16; // fmt chunk size
				ucHeader[20] = 1; // format (linear pcm)
				ucHeader[22] = 2; // channels (2)
				// 44100 in little-endian is 0x0000AC44, so bytes 24..25 are 68 and 172.
				ucHeader[24] = 68; // sample rate (44100)
				ucHeader[25] = 172;
				// 88200 is 0x00015888, so bytes 28..30 are 136, 88 and 1.
				ucHeader[28] = 136; // byte rate (88200)
				ucHeader[29] = 88;
				ucHeader[30] = 1;
				ucHeader[32] = 2; // block align (2)
				ucHeader[34] = 8; // bits per sample (8)
				ucHeader[36] = 'd'; // data header
				ucHeader[37] = 'a';
				ucHeader[38] = 't';
				ucHeader[39] = 'a';
				char[] ucBit_P;
				if (type == ToneType.IN_PHASE)
					ucBit_P = inPhaseTone_P;
				else
					ucBit_P = antiPhaseTone_P;
				char[] ucBit_N;
				if (type == ToneType.IN_PHASE)
					ucBit_N = inPhaseTone_N;
				else
					ucBit_N = antiPhaseTone_N;
				byte[] bHeader = new byte[44];
				byte[] bBit_P = new byte[2];
				byte[] bBit_N = new byte[2];

				// DataChunk Size
				int DataChunkSize = 44100 * sec * 2;
				ucHeader[40] = (char) (DataChunkSize & 255);
				ucHeader[41] = (char) (DataChunkSize >> 8 & 255);
				ucHeader[42] = (char) (DataChunkSize >> 16 & 255);
				ucHeader[43] = (char) (DataChunkSize >> 24 & 255);

				// WaveChunk Size
				int intTemp = 36 + DataChunkSize;
				ucHeader[4] = (char) (intTemp & 255);
				ucHeader[5] = (char) (intTemp >> 8 & 255);
				ucHeader[6] = (char) (intTemp >> 16 & 255);
				ucHeader[7] = (char) (intTemp >> 24 & 255);

				// Set data
				for (int i = 0; i < ucHeader.length; i++) {
					bHeader[i] = (byte) ucHeader[i];
				}
				for (int i = 0; i < ucBit_P.length; i++) {
					bBit_P[i] = (byte) ucBit_P[i];
					bBit_N[i] = (byte) ucBit_N[i];
				}

				// write to file
				bos.write(bHeader);
				
				int i, j;
				// by setting the tone file parameters,
				// we can generate a 5kHz or 7kHz wave now.
				if (freq == 5) { 
					for (i = 0; i < 44100 * sec; i++) {
						// One half-period lasts 44100/10000 = 4.41 frames at 5 kHz, so j flips
						// parity every 4.41 frames and each P or N run is 4 or 5 frames long.
						j = (int) Math.round(i / (44100.0 / (5000.0 * 2)));
						if (j % 2 == 0) {
							bos.write(bBit_P);
						} else {
							bos.write(bBit_N);
						}
					}
				} else if (freq == 7) {
					for (i = 0; i < 44100 * sec; i++) {
						j = (int) Math.round(i / (44100.0 / (7000.0 * 2)));
						if (j % 2 == 0) {
							bos.write(bBit_P);
						} else {
							bos.write(bBit_N);
						}
					}
				}

				// Close flushes the buffered stream; when a write throws, the catch closes the file
				// and false is returned.
				bos.close(); // close the file descriptor
				
			} catch (Exception e) {
				log(e.getMessage());
				try {
					if (fos != null) fos.close();
				} catch (IOException closeError) {
				}
				return false;
			}
		} else {
			return false;
		}
		
		return true;
	}

	/**
	 * Returns null on null arguments, on a folder that cannot be made, or on any exception; the
	 * caller owns the returned stream and must close it.
	 */
	public static DataOutputStream getOutputStream(String saveDir, String outputFile) {
		DataOutputStream dos = null;
		if (saveDir == null || outputFile == null)
			return dos;

		try {
			File folder = new File(saveDir);
			if (!folder.exists() && !folder.mkdirs()) {
				return dos;
			}

			// create the file
			File file = new File(saveDir + "/" + outputFile);
			if (file.exists())
				file.delete();
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			dos = new DataOutputStream(bos);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dos;
	}
	
	public static boolean writeAudioData(DataOutputStream dos, short[] data) {
		try {
			// Each sample is written low byte first, the order 16-bit PCM in WAV files expects.
			for (short s : data) {
				dos.write((byte) (s & 0xFF));
				dos.write((byte) ((s >>> 8) & 0xFF));
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public static boolean writeAudioData(DataOutputStream dos, byte[] data) {
		try {
			dos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * The sum covers the whole array while the divisor is bufferSize, so the two should match; a
	 * bufferSize of zero returns 0 instead of dividing.
	 */
	public static double calEnergy(short[] input, int bufferSize) {
		if (bufferSize == 0)
			return 0;

		double tmpSum = 0;
		for (short i : input)
			tmpSum += i * i;
		tmpSum /= bufferSize;

		return tmpSum;
	}
	
	public static double calEnergy(double[] input, int bufferSize) {
		if (bufferSize == 0)
			return 0;

		double tmpSum = 0;
		for (double i : input)
			tmpSum += i * i;
		tmpSum /= bufferSize;

		return tmpSum;
	}

	/**
	 * Needs bufferSize of at least 2 and currInput at least that long; the four prev values carry
	 * filter state from the previous block.
	 */
	public static double[] notchFilter(double[] currInput, double prevInput_i1, double prevInput_i2, double prevOutput_i1, double prevOutput_i2, int bufferSize) {
		double[] currOutput = new double[bufferSize];
		currOutput[0] = calFreq(currInput[0], prevInput_i1, prevInput_i2, prevOutput_i1, prevOutput_i2);
		currOutput[1] = calFreq(currInput[1], currInput[0], prevInput_i1, currOutput[0], prevOutput_i1);
		for (int i = 2; i < bufferSize; i++)
			currOutput[i] = calFreq(currInput[i], currInput[i - 1], currInput[i - 2], currOutput[i - 1], currOutput[i - 2]);

		return currOutput;
	}
	
	/**
	 * prevInput and prevOutput must hold at least 4 values; their entries 2 and 3 act as the two
	 * samples before this block.
	 */
	public static double[] notchFilter(double[] currInput, double[] prevInput, double[] prevOutput, int bufferSize) {
		double[] currOutput = new double[bufferSize];

		for (int i = 0; i < bufferSize; i++) {
			double input_i = currInput[i];

			double input_i1;
			if ((i - 1) < 0)
				input_i1 = prevInput[i + 4 - 1];
			else
				input_i1 = currInput[i - 1];
			double input_i2;
			if ((i - 2) < 0)
				input_i2 = prevInput[i + 4 - 2];
			else
				input_i2 = currInput[i - 2];

			double output_i1;
			if ((i - 1) < 0)
				output_i1 = prevOutput[i + 4 - 1];
			else
				output_i1 = currOutput[i - 1];
			double output_i2;
			if ((i - 2) < 0)
				output_i2 = prevOutput[i + 4 - 2];
			else
				output_i2 = currOutput[i - 2];

			currOutput[i] = calFreq(input_i, input_i1, input_i2, output_i1, output_i2);
		}

		return currOutput;
	}
	
	// IIR band-pass filter; the tail of the previous block feeds the first samples
	public static void bandpassFilter(short[] currInput, short[] prevInput, double[] currOutput, double[] prevOutput, int bufferSize) {

		int in_length = prevInput.length;
		int out_length = prevOutput.length;

		for (int i = 0; i < bufferSize; i++) {
			double input_i = currInput[i];

			double input_i2;
			if ((i - 2) < 0)
				input_i2 = prevInput[i - 2 + in_length];
			else
				input_i2 = currInput[i - 2];
			double input_i4;
			if ((i - 4) < 0)
				input_i4 = prevInput[i - 4 + in_length];
			else
				input_i4 = currInput[i - 4];

			double output_i1;
			if ((i - 1) < 0)
				output_i1 = prevOutput[i - 1 + out_length];
			else
				output_i1 = currOutput[i - 1];
			double output_i2;
			if ((i - 2) < 0)
				output_i2 = prevOutput[i - 2 + out_length];
			else
				output_i2 = currOutput[i - 2];
			double output_i3;
			if ((i - 3) < 0)
				output_i3 = prevOutput[i - 3 + out_length];
			else
				output_i3 = currOutput[i - 3];
			double output_i4;
			if ((i - 4) < 0)
				output_i4 = prevOutput[i - 4 + out_length];
			else
				output_i4 = currOutput[i - 4];

			// Odd input taps are absent because B1 and B3 are zero in this filter.
			currOutput[i] = calFreq(input_i, input_i2, input_i4, output_i1, output_i2, output_i3, output_i4);
		}
	}

	// second-order IIR notch filter
	private static double calFreq(double input_i, double input_i1, double input_i2, double output_i1, double output_i2) {
		// B1 equals A1 and B2 equals B0, so the zeros and poles share one angle and the filter
		// rejects a single frequency.
		double B0 = 0.992926477784699;
		double B1 = -1.50291105503341;
		double B2 = 0.992926477784699;
		double A1 = -1.50291105503341;
		double A2 = 0.985852955569397;

		double output_in = B0 * input_i + B1 * input_i1 + B2 * input_i2 - (A1 * output_i1 + A2 * output_i2);
		return output_in;
	}

	// fourth-order IIR band-pass filter
	private static double calFreq(double input_i, double input_i2, double input_i4, double output_i1, double output_i2, double output_i3, double output_i4) {
		double B0 = 5.02414229943037E-005;
		double B2 = -0.000100482845988607;
		double B4 = 5.02414229943037E-005;
		double A1 = -3.81946184925032;
		double A2 = 5.62701536633424;
		double A3 = -3.7811746503032;
		double A4 = 0.980052508206337;

		double output_in = B0 * input_i + B2 * input_i2 + B4 * input_i4 - (A1 * output_i1 + A2 * output_i2 + A3 * output_i3 + A4 * output_i4);
		return output_in;
	}
}
