/*
 * Recovers bytes from a recorded audio buffer that carries a Manchester-coded signal, then checks
 * them against known packet formats. decode is the entry point. It trims the buffer, finds the
 * signal onset with a recursive filter and an energy test, and marks edges with one of three
 * detectors. It then rebuilds a clock from edge spacing, finds the start bit, samples bits at
 * clock points and packs them most significant bit first. isFormatID, getFormatIDLength,
 * isCRCMatch and the nested CRC class choose between returning the bytes and a one-element error
 * code. Timing limits are static fields that decode recomputes at the start of each call; MaxPeak
 * reads one of them, so it relies on decode having set it.
 */
package com.bbpos.swiper;

import android.os.SystemClock;
import android.util.Log;

final class Manchester {
	/**
	 * Tag for the debug output written by log().
	 */
	private static final String LOG_TAG = "com.bbpos.swiper.SwiperAPI";
	
    /**
     * Values for decode's inputType: the header type keeps a 5 s window of audio, and any other
     * value keeps 1.4 s.
     */
    static final int MANCHESTER_INPUT_TYPE_HEADER = 0;
    static final int MANCHESTER_INPUT_TYPE_CARD_DATA = 1;

    /**
     * Values for decode's decodeMethod, each selecting one edge detector; any other value marks no
     * edges at all.
     */
    private static final int MANCHESTER_DECODE_MODE_ZERO_CROSS = 1;
    private static final int MANCHESTER_DECODE_MODE_PULSE_DETECTION = 2;
    private static final int MANCHESTER_DECODE_MODE_DIFF = 3;
    
    /**
     * Format IDs, compared against the first decoded byte.
     */
    static final int MANCHESTER_FORMAT_ID_HEADER = 0;
    static final int MANCHESTER_FORMAT_ID_1 = 1;
    static final int MANCHESTER_FORMAT_ID_7 = 7;
    static final int MANCHESTER_FORMAT_ID_10 = 10;
    
    /**
     * Minimum byte count for each format; the last of these bytes holds the checksum of the bytes
     * before it.
     */
    static final int MANCHESTER_FORMAT_HEADER_LENGTH = 11;
    static final int MANCHESTER_FORMAT_1_LENGTH = 104;
    static final int MANCHESTER_FORMAT_7_LENGTH = 85;
    static final int MANCHESTER_FORMAT_10_LENGTH = 86;
    
    /**
     * Minimum filtered energy for an onset, which is a filtered amplitude of about 1,768.
     */
    private static final int MANCHESTER_BANDPASS_ENERGY_MIN_THRESHOLD = 3125000;

    /**
     * Fewest leading samples skipped before the onset search begins.
     */
    private static final int INIT_DEBOUNCING_LENGTH = 100;
    
    /**
     * Pulse timing in samples at 44,100 per second: minimum width 11, maximum 22 (one clock
     * period), and a limit of 88 for the forward edge scan.
     */
    private static int MANCHESTER_PULSE_MIN_WIDTH = 24 - 13;
    private static int MANCHESTER_PULSE_MAX_WIDTH = MANCHESTER_PULSE_MIN_WIDTH * 2;
    private static int MANCHESTER_PULSE_MAX_LIMIT = MANCHESTER_PULSE_MAX_WIDTH * 4;

    /**
     * 5 samples: the smallest spacing between marked edges, and the offset at which each peak
     * search begins.
     */
    private static int EDGE_DEBOUNCING_LENGTH = MANCHESTER_PULSE_MIN_WIDTH / 2;

    /**
     * 704 samples waited after the onset before edge detection starts.
     */
    private static int PREAMBLE_WAIT_STABLE_TIME = MANCHESTER_PULSE_MAX_WIDTH * 32;
    /**
     * Number of rising-edge intervals spanned by the initial period measurement.
     */
    private static int INIT_CALC_CLOCK_CYCLE = 10;
    /**
     * Cap on decoded bytes; decode sets it to 167.
     */
    private static int SWIPER_PACKET_BYTE_LENGTH = MANCHESTER_FORMAT_1_LENGTH;
    
    /**
     * Peak heights: 5,000 is the floor a peak must reach, and the two values together form the
     * clamp range of setThreshold.
     */
    private static final int MANCHESTER_PULSE_MIN_HEIGHT = 5000;
    private static final int MANCHESTER_PULSE_MAX_HEIGHT = 20000;

    /**
     * Edge types stored per sample in edgeSignal.
     */
    private static final byte EDGE_TYPE_NO_EDGE = 0x0;
    private static final byte EDGE_TYPE_RAISING = 0x1;
    private static final byte EDGE_TYPE_FALLING = 0x2;

    /**
     * Clock marks stored per sample in recoveredClock.
     */
    private static final byte CLOCK_NO_EDGE = 0x0;
    private static final byte CLOCK_RAISING = 0x1;
    private static final byte CLOCK_FALLING = 0x2;
    
    /**
     * Codes returned alone in a one-element array when decoding does not yield a valid packet.
     */
    private static final int MANCHESTER_ERROR_CODE_SWIPE_FAIL = 0xFF;
    private static final int MANCHESTER_ERROR_CODE_CRC_FAIL = 0xFE;
    private static final int MANCHESTER_ERROR_CODE_COMM_ERROR = 0xFD;
    private static final int MANCHESTER_ERROR_CODE_UNKNOWN_ERROR = 0xFC;

    /**
     * Seconds of signal searched, reset by decode on every call; the sample count is the time
     * multiplied by 44,100.
     */
    private static float TRANSMIT_TIME = 1.4f;
    private static int TRANSMIT_DURATION_SAMPLES = (int) (TRANSMIT_TIME*44100);
    
    private static boolean DEBUG_MODE = false;
    
    private static void log(String msg) {
    	if (DEBUG_MODE)
    		Log.d(LOG_TAG, msg);
    }
    
    /**
     * Renders the low byte of each char as two lowercase hex digits; for example 0x0A gives 0x10A,
     * formatted as "10a", minus its first digit, which is "0a". A null input gives an empty
     * string.
     */
    private static String convert2Str(char[] input) {
    	if (input != null) {
        	StringBuilder sb = new StringBuilder(input.length);
            for (char x:input) {
                sb.append(Integer.toString((x & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
    	} else {
    		return "";
    	}
    }
    
    /**
     * Returns the decoded bytes when a format and checksum match, otherwise a one-element array
     * holding an error code. lengthOrig must not exceed wavOrig.length.
     */
    public static char[] decode(short[] wavOrig, int lengthOrig, int decodeMethod, int formatVersion, int inputType) {
	    long time1 = SystemClock.uptimeMillis();

        if (decodeMethod == MANCHESTER_DECODE_MODE_ZERO_CROSS) {
            log("Decode Method : MANCHESTER_DECODE_MODE_ZERO_CROSS");
        }
        else if (decodeMethod == MANCHESTER_DECODE_MODE_PULSE_DETECTION) {
            log("Decode Method : MANCHESTER_DECODE_MODE_PULSE_DETECTION");
        }
        else if (decodeMethod == MANCHESTER_DECODE_MODE_DIFF) {
            log("Decode Method : MANCHESTER_DECODE_MODE_DIFF");
        }

	    // Declare Return Result Variable
        char[] result = new char[200];

        int i, j;

        // Recomputes the shared timing fields on every call, because MaxPeak and the stages below
        // read them. A header call and a card-data call differ only in TRANSMIT_TIME.
        MANCHESTER_PULSE_MIN_WIDTH = 24 - 13;
        MANCHESTER_PULSE_MAX_WIDTH = MANCHESTER_PULSE_MIN_WIDTH * 2;
        PREAMBLE_WAIT_STABLE_TIME = MANCHESTER_PULSE_MAX_WIDTH * 32;
        INIT_CALC_CLOCK_CYCLE = 10;
        // 167 bytes caps decoding at 1,336 bits.
        SWIPER_PACKET_BYTE_LENGTH = 167;
        if (inputType==MANCHESTER_INPUT_TYPE_HEADER)
        	TRANSMIT_TIME = 5.0f;
        else
            TRANSMIT_TIME = 1.4f;

        TRANSMIT_DURATION_SAMPLES = (int) (TRANSMIT_TIME*44100);
        MANCHESTER_PULSE_MAX_LIMIT = MANCHESTER_PULSE_MAX_WIDTH * 4;
        EDGE_DEBOUNCING_LENGTH = MANCHESTER_PULSE_MIN_WIDTH / 2;

        // Length of the kept window: transmit time plus 0.2 s, about 70,559 samples for card data
        // and 229,320 for a header.
        int truncatedDurationSample = (int) ((TRANSMIT_TIME + 0.2) * 44100);
        
        short[] wav;
        int length = lengthOrig;
        // Longer input keeps only its newest samples; for example, 100,000 card-data samples lose
        // their first 29,441.
        if(lengthOrig > truncatedDurationSample) {
        	length = truncatedDurationSample;
        	int removedNumOfSample = lengthOrig - truncatedDurationSample;

        	wav = new short[length];
            for(i=0; i<length; i++) {
                wav[i] = wavOrig[i + removedNumOfSample];
            }
        }
        else {
            wav = new short[length];
            for(i=0; i<length; i++) {
                wav[i] = wavOrig[i];
            }        	
        }

        // Per-sample maps filled by the later stages; zero means no edge or no clock mark at that
        // sample.
        byte[] recoveredClock = new byte[length];
        byte[] edgeSignal = new byte[length];
        // Room for 1,600 bits, eight for each of the 200 result bytes.
        byte[] decodedBit = new byte[result.length*8];
        int decodedBitIndex = 0;

        // Result Array Reset
        for(i=0; i<result.length; i++) {
        	result[i] = 0;
        }

        int[] deltaSignal = new int[length];
        double[] bandpass2KSignal = new double[length];
        double[] energyBandpass2KSignal = new double[length];

        int signalPreambleStartPos = 0;
        
        int initDebouncingLength = INIT_DEBOUNCING_LENGTH;
        
        // With card data and a full 70,559-sample window, length exceeds 61,740 + 100, so
        // initDebouncingLength becomes 8,819 and only the last 61,740 samples are searched. A
        // shorter buffer skips a fixed 100 samples.
        if (length > TRANSMIT_DURATION_SAMPLES + INIT_DEBOUNCING_LENGTH) {
        	initDebouncingLength = length - TRANSMIT_DURATION_SAMPLES;
        }
        
        // 44-sample test size; the baseline averages ten times that, 440 samples, after a
        // 700-sample wait.
        int testAveSizeBandpass = MANCHESTER_PULSE_MIN_WIDTH * 4;
        int initAveSizeBandpass = testAveSizeBandpass * 10;
        int initAveSizeBandWait = 700;
        double initValBandpass = 0.0f;

        signalPreambleStartPos = initDebouncingLength;
        
        // With initDebouncingLength 8,819, the check position is 8,819 + 700 + 440 = 9,959.
        int bandpassCheckPosition = initDebouncingLength + initAveSizeBandWait + initAveSizeBandpass;

        // Starts 4 samples past the skipped region because the filter reads back 4 samples; the
        // filter outputs before the start are zero, so it starts from rest.
        for(i=initDebouncingLength+4; i<length; i++) {
            // Recursive filter combining the inputs at i, i-2 and i-4 with the outputs at i-1
            // through i-4; the energy is the squared output.
            bandpass2KSignal[i] =
                (5.02414229943037e-05*wav[i] -0.000100482845988607*wav[i-2] + 5.02414229943037e-05*wav[i-4])
                -(-3.81946184925032*bandpass2KSignal[i-1] +5.62701536633424*bandpass2KSignal[i-2] -3.7811746503032*bandpass2KSignal[i-3]
                  +0.980052508206337*bandpass2KSignal[i-4]);
            energyBandpass2KSignal[i] = bandpass2KSignal[i]*bandpass2KSignal[i];

            // Runs once: sums the 440 energies from 9,519 to 9,958 in the example above and
            // divides by 440 to give the baseline.
            if(i == bandpassCheckPosition) {
            	for(j=initDebouncingLength + initAveSizeBandWait; j<i; j++) {
            		initValBandpass = initValBandpass + energyBandpass2KSignal[j];
            	}
            	initValBandpass = initValBandpass/initAveSizeBandpass;        	
            }
             
            // An onset needs energy above 40 times the baseline and above 3,125,000. If no sample
            // passes, signalPreambleStartPos stays at initDebouncingLength and edge detection
            // starts there.
            if (i>bandpassCheckPosition && 
                energyBandpass2KSignal[i] > initValBandpass*40 &&
                energyBandpass2KSignal[i] > MANCHESTER_BANDPASS_ENERGY_MIN_THRESHOLD
            ) {
                // Decoding starts PREAMBLE_WAIT_STABLE_TIME (22*32 = 704 samples) after the onset,
                // or at the buffer's end if that comes first, so the preamble has settled. The
                // five samples just before it are zeroed, which gives the edge detectors a flat
                // reference ahead of the start point.
                signalPreambleStartPos = Math.min(i + PREAMBLE_WAIT_STABLE_TIME, length);
                for(j = signalPreambleStartPos - 5; j<signalPreambleStartPos; j++)
                    wav[j] = 0;
                break;
            }
        }

        // Hard-limits each sample to full-scale positive or negative so that only sign changes
        // remain, then removes isolated spikes before marking edges.
        if (decodeMethod == MANCHESTER_DECODE_MODE_ZERO_CROSS) {
            for (i=signalPreambleStartPos; i< length; i++)
            {
                if (wav[i] >= 0)
                    wav[i] = Short.MAX_VALUE;
                else
                    wav[i] = Short.MIN_VALUE;
            }

            // A single sample whose level differs from both neighbours is flipped to match them;
            // for example MIN, MAX, MIN becomes MIN, MIN, MIN.
            for (i = signalPreambleStartPos + 1; i < length - 1; i++)
                sparkFiler(wav, i, 3);

            // Next, a pair of equal samples with the opposite level on both sides is flipped. The
            // bound stops at length - 3 because startPos + 2 is read.
            for (i= signalPreambleStartPos+1; i< length-2; i++)
                sparkFiler(wav, i, 4);

            // Marks each level change as rising or falling, then skips ahead so the next edge is
            // at least 5 samples later. After an onset, wav[start - 1] is one of the zeroed
            // samples, so the first sample always registers as an edge.
            for (i= signalPreambleStartPos; i< length; i++) {
                if (wav[i] > wav[i-1]) {
                    edgeSignal[i] = EDGE_TYPE_RAISING;
                    i += EDGE_DEBOUNCING_LENGTH - 1;
                }
                else if (wav[i-1] > wav[i]) {
                    edgeSignal[i] = EDGE_TYPE_FALLING;
                    i += EDGE_DEBOUNCING_LENGTH - 1;
                }
            }

        } // MANCHESTER_DECODE_MODE_ZERO_CROSS
        else if (decodeMethod == MANCHESTER_DECODE_MODE_PULSE_DETECTION) {
        	// Treats each strong peak in the raw samples as an edge, alternating the types so that
        	// the first is rising, the next falling, and so on. A 16-sample short window and a
        	// 27-sample long window are searched from the current position.
        	int prevEdgeType = EDGE_TYPE_NO_EDGE;
        	
        	MaxPeak max1 = new MaxPeak();
        	MaxPeak max2 = new MaxPeak();

            // Stopping 110 samples before the end leaves room for the 27-sample window plus the
            // three samples each peak test reads beyond it.
            for (i=signalPreambleStartPos; i<length-MANCHESTER_PULSE_MIN_WIDTH*10; i++) {

            	max1.FindMaxPeak(wav, i, (int)(MANCHESTER_PULSE_MIN_WIDTH*1.5));
            	max2.FindMaxPeak(wav, i, (int)(MANCHESTER_PULSE_MIN_WIDTH*2.5));

            	int maxPos1 = max1.pos;
            	int maxPos2 = max2.pos;

            	int maxValue1 = max1.value;
            	int maxValue2 = max2.value;

                // A long window with no peak ends edge detection for the rest of the buffer.
                if(maxPos2 == 0)
                    break;

                // Both windows found the same peak: jump to it, and the loop increment then moves
                // one sample past it.
                if(maxPos1 == maxPos2) {
                    i = i + maxPos1;
                    if (prevEdgeType == EDGE_TYPE_RAISING) {
                        edgeSignal[i] = EDGE_TYPE_FALLING;
                        prevEdgeType = EDGE_TYPE_FALLING;
                    }
                    else {
                        edgeSignal[i] = EDGE_TYPE_RAISING;
                        prevEdgeType = EDGE_TYPE_RAISING;
                    }
                }
                else {
                    if(maxPos1 > 0) {
                        // A short-window peak under 20,000 is passed over for the long one when it
                        // is below 20% of the long peak or below 20% of the sample before the
                        // window, each clamped to 5,000..20,000. For example, a long peak of
                        // 30,000 gives 6,000, so a short peak of 5,500 is skipped.
                        if(maxValue1 < MANCHESTER_PULSE_MAX_HEIGHT &&
                           (maxValue1 < setThreshold(maxValue2, 0.2) || maxValue1 < setThreshold(wav[i-1], 0.2))) {
                            i = i + maxPos2;
                            if (prevEdgeType == EDGE_TYPE_RAISING) {
                                edgeSignal[i] = EDGE_TYPE_FALLING;
                                prevEdgeType = EDGE_TYPE_FALLING;
                            }
                            else {
                                edgeSignal[i] = EDGE_TYPE_RAISING;
                                prevEdgeType = EDGE_TYPE_RAISING;
                            }
                        }
                        else {
                            i = i + maxPos1;
                            if (prevEdgeType == EDGE_TYPE_RAISING) {
                                edgeSignal[i] = EDGE_TYPE_FALLING;
                                prevEdgeType = EDGE_TYPE_FALLING;
                            }
                            else {
                                edgeSignal[i] = EDGE_TYPE_RAISING;
                                prevEdgeType = EDGE_TYPE_RAISING;
                            }
                        }
                    }
                    else if(maxPos2 > 0) {
                        i = i + maxPos2;
                        if (prevEdgeType == EDGE_TYPE_RAISING) {
                            edgeSignal[i] = EDGE_TYPE_FALLING;
                            prevEdgeType = EDGE_TYPE_FALLING;
                        }
                        else {
                            edgeSignal[i] = EDGE_TYPE_RAISING;
                            prevEdgeType = EDGE_TYPE_RAISING;
                        }
                    }
                }
            }
        } // MANCHESTER_DECODE_MODE_PULSE_DETECTION
        else if(decodeMethod == MANCHESTER_DECODE_MODE_DIFF) {

            // Same peak logic as pulse detection, but run on the absolute difference between
            // neighbouring samples, so steep slopes rather than high samples become edges. The
            // difference is taken over the whole buffer.
            for (i=1; i< length; i++)
               deltaSignal[i] = Math.abs(wav[i] - wav[i - 1]);

        	int prevEdgeType = EDGE_TYPE_NO_EDGE;
        	
        	MaxPeak max1 = new MaxPeak();
        	MaxPeak max2 = new MaxPeak();

            for (i=signalPreambleStartPos; i<length-MANCHESTER_PULSE_MIN_WIDTH*10; i++) {

            	max1.FindMaxPeak(deltaSignal, i, (int)(MANCHESTER_PULSE_MIN_WIDTH*1.5));
            	max2.FindMaxPeak(deltaSignal, i, (int)(MANCHESTER_PULSE_MIN_WIDTH*2.5));

            	int maxPos1 = max1.pos;
            	int maxPos2 = max2.pos;

            	int maxValue1 = max1.value;
            	int maxValue2 = max2.value;

                if(maxPos2 == 0)
                    break;

                if(maxPos1 == maxPos2) {
                    i = i + maxPos1;
                    if (prevEdgeType == EDGE_TYPE_RAISING) {
                        edgeSignal[i] = EDGE_TYPE_FALLING;
                        prevEdgeType = EDGE_TYPE_FALLING;
                    }
                    else {
                        edgeSignal[i] = EDGE_TYPE_RAISING;
                        prevEdgeType = EDGE_TYPE_RAISING;
                    }
                }
                else {
                    if(maxPos1 > 0) {
                        // Here the short peak is passed over when it is below 30% of the long peak
                        // or below 50% of the difference just before the window, with the same
                        // 5,000..20,000 clamp.
                        if(maxValue1 < MANCHESTER_PULSE_MAX_HEIGHT &&
                           (maxValue1 < setThreshold(maxValue2, 0.3) || maxValue1 < setThreshold(deltaSignal[i-1], 0.5))) {
                            i = i + maxPos2;
                            if (prevEdgeType == EDGE_TYPE_RAISING) {
                                edgeSignal[i] = EDGE_TYPE_FALLING;
                                prevEdgeType = EDGE_TYPE_FALLING;
                            }
                            else {
                                edgeSignal[i] = EDGE_TYPE_RAISING;
                                prevEdgeType = EDGE_TYPE_RAISING;
                            }
                        }
                        else {
                            i = i + maxPos1;
                            if (prevEdgeType == EDGE_TYPE_RAISING) {
                                edgeSignal[i] = EDGE_TYPE_FALLING;
                                prevEdgeType = EDGE_TYPE_FALLING;
                            }
                            else {
                                edgeSignal[i] = EDGE_TYPE_RAISING;
                                prevEdgeType = EDGE_TYPE_RAISING;
                            }
                        }
                    }
                    else if(maxPos2 > 0) {
                        i = i + maxPos2;
                        if (prevEdgeType == EDGE_TYPE_RAISING) {
                            edgeSignal[i] = EDGE_TYPE_FALLING;
                            prevEdgeType = EDGE_TYPE_FALLING;
                        }
                        else {
                            edgeSignal[i] = EDGE_TYPE_RAISING;
                            prevEdgeType = EDGE_TYPE_RAISING;
                        }
                    }
                }
            }
        } // MANCHESTER_DECODE_MODE_DIFF


        ////////////////////////////////////////////////////////////
        // Initial Clock Period Calculation
        ////////////////////////////////////////////////////////////
        int calStartPosition = 0;
        int recoveredPeriod = 0;
        int initRecoveredPeriod = 0;
        
        // Check for Initial Clock Period Calc Cycle.
        int edgeCnt = 0;
        // Counts rising edges from the start point. calStartPosition lands on the first one, then
        // moves to the eleventh, where the loop stops. With fewer than eleven it stays at the
        // first rising edge, or at 0 if there is none; for example, edges at 1,000 and 1,220
        // measure a period of 22.
        for (i=signalPreambleStartPos; i<length; i++)
        {
            if(edgeSignal[i] == EDGE_TYPE_RAISING)
                edgeCnt++;

            if(edgeCnt == 1 && calStartPosition == 0)
                calStartPosition = i;
            else if	(edgeCnt == INIT_CALC_CLOCK_CYCLE + 1) {
                recoveredPeriod = (i - calStartPosition)/INIT_CALC_CLOCK_CYCLE;
                calStartPosition = i;
                break;
            }

        }

        // The stages below use a fixed period of 22 samples. The resulting thresholds are 0.75 →
        // 16.5, 1.25 → 27.5, 1.75 → 38.5 and 2.5 → 55 samples.
        recoveredPeriod = MANCHESTER_PULSE_MAX_WIDTH;
        initRecoveredPeriod = MANCHESTER_PULSE_MAX_WIDTH;

        ////////////////////////////////////////////////////////////
        // Recovered Clock Generation
        ////////////////////////////////////////////////////////////
        recoveredClock[calStartPosition] = CLOCK_RAISING;
        // prevClockEdge holds the current clock type and prevClockEdgePosition the last placed
        // clock mark; the clock starts rising at calStartPosition.
        char prevClockEdge = CLOCK_RAISING;
        int prevClockEdgePosition = i = calStartPosition;

        // Walks the edges, classing each by duration (distance from the last clock mark) and
        // duration2 (gap to the next edge), and writes clock marks into recoveredClock. It stops
        // 88 samples before the end so that the forward scan stays inside the arrays.
        for (i=calStartPosition+1; i< length - MANCHESTER_PULSE_MAX_LIMIT; i++) {
            if(edgeSignal[i] != EDGE_TYPE_NO_EDGE) {
	   
                int		duration, duration2;


            	duration = i - prevClockEdgePosition;
            	// Finds the next edge, starting 5 samples on to skip the debounce span. If none
            	// appears within 88 samples, j ends at i + 88, so duration2 is at most 88.
            	for (j=i + EDGE_DEBOUNCING_LENGTH; j < i + MANCHESTER_PULSE_MAX_LIMIT && edgeSignal[j] == EDGE_TYPE_NO_EDGE; j++) {
                    
            	}
            	duration2 = j - i;
            	
            	// A gap of 27.5 samples or more to the next edge ends the clock and the loop
            	// breaks. A short lead-in (under 16.5) puts the closing mark one duration past i;
            	// otherwise a mark is placed halfway back to the previous clock mark.
            	if(duration2 >= recoveredPeriod * 1.25) {
                    if(duration < recoveredPeriod * 0.75) {
                        if(prevClockEdge== CLOCK_RAISING){
                            recoveredClock[i] = CLOCK_FALLING;
                            recoveredClock[i+duration] = CLOCK_RAISING;
                        }
                        else if(prevClockEdge == CLOCK_FALLING){
                            recoveredClock[i] = CLOCK_RAISING;
                            recoveredClock[i+duration] = CLOCK_FALLING;
                        }
                    }
                    else {
                        if(prevClockEdge== CLOCK_RAISING){
                            recoveredClock[duration/2+prevClockEdgePosition] = CLOCK_FALLING;
                            recoveredClock[i] = CLOCK_RAISING;
                        }
                        else if(prevClockEdge == CLOCK_FALLING){
                            recoveredClock[duration/2+prevClockEdgePosition] = CLOCK_RAISING;
                            recoveredClock[i] = CLOCK_FALLING;
                        }
                    }
                    break;
                }
                else if(duration + duration2< recoveredPeriod * 1.25) {
                    if(prevClockEdge== CLOCK_RAISING){
                        recoveredClock[i] = CLOCK_FALLING;
                        recoveredClock[j] = CLOCK_RAISING;
                    }
                    else if(prevClockEdge== CLOCK_FALLING){
                        recoveredClock[i] = CLOCK_RAISING;
                        recoveredClock[j] = CLOCK_FALLING;
                    }
                    prevClockEdgePosition = j;
                    i = j;
                }
                else if(duration + duration2 >= recoveredPeriod * 1.25 &&
                        duration + duration2 < recoveredPeriod * 1.75) {
                    if(duration >= duration2) {
                        if(prevClockEdge== CLOCK_RAISING){
                            recoveredClock[duration/2 + prevClockEdgePosition] = CLOCK_FALLING;
                            recoveredClock[i] = CLOCK_RAISING;
                        }
                        else if(prevClockEdge== CLOCK_FALLING){
                            recoveredClock[duration/2 + prevClockEdgePosition] = CLOCK_RAISING;
                            recoveredClock[i] = CLOCK_FALLING;
                        }
                        prevClockEdgePosition = i;
                    }
                    else {
                        if(prevClockEdge== CLOCK_RAISING){
                            recoveredClock[i] = CLOCK_FALLING;
                            prevClockEdge = CLOCK_FALLING;
                        }
                        else if(prevClockEdge == CLOCK_FALLING){
                            recoveredClock[i] = CLOCK_RAISING;
                            prevClockEdge = CLOCK_RAISING;
                        }
                        prevClockEdgePosition = i;
                    }
                    i = j - 1;
                }
                else if(duration + duration2 >= recoveredPeriod * 1.75 &&
                        duration + duration2 < recoveredPeriod * 2.5) {
                    if(prevClockEdge== CLOCK_RAISING){
                        recoveredClock[duration/2 + prevClockEdgePosition] = CLOCK_FALLING;
                        recoveredClock[i] = CLOCK_RAISING;
                    }
                    else if(prevClockEdge== CLOCK_FALLING){
                        recoveredClock[duration/2 + prevClockEdgePosition] = CLOCK_RAISING;
                        recoveredClock[i] = CLOCK_FALLING;
                    }
                    prevClockEdgePosition = i;
                    i = j - 1;
                }
                else if(duration + duration2 >= recoveredPeriod * 2.5) {
                    if(duration < recoveredPeriod * 0.75) {
                        if(prevClockEdge== CLOCK_RAISING){
                            recoveredClock[i] = CLOCK_FALLING;
                            recoveredClock[i+duration] = CLOCK_RAISING;
                        }
                        else if(prevClockEdge == CLOCK_FALLING){
                            recoveredClock[i] = CLOCK_RAISING;
                            recoveredClock[i+duration] = CLOCK_FALLING;
                        }
                    }
                    else if(duration < recoveredPeriod * 1.25) {
                        if(prevClockEdge== CLOCK_RAISING){
                            recoveredClock[duration/2 + prevClockEdgePosition] = CLOCK_FALLING;
                            recoveredClock[i] = CLOCK_RAISING;
                        }
                        else if(prevClockEdge== CLOCK_FALLING){
                            recoveredClock[duration/2 + prevClockEdgePosition] = CLOCK_RAISING;
                            recoveredClock[i] = CLOCK_FALLING;
                        }
                    }
                    break;
                } // if
            } // if
        } // for

        
        /////////////////////////////////////////////////////////////////////
        // Find Manchester Sync Bit Position, Clock_, Edge_ Setting
        /////////////////////////////////////////////////////////////////////
        int clockDecisionEdgeType = CLOCK_NO_EDGE;
        int logic0SymbolType = EDGE_TYPE_FALLING;
        
        // Searches for the sync point: the first edge where the gap from the previous edge plus
        // the gap to the next reaches 27.5 samples. If no gap qualifies, startBitPosition stays 0,
        // clockDecisionEdgeType stays CLOCK_NO_EDGE and logic 0 stays falling.
        int prevEdgePosition = i = calStartPosition;
        int startBitPosition = 0;
        for (i=calStartPosition+1; i< length - MANCHESTER_PULSE_MAX_LIMIT; i++) {

            if(edgeSignal[i] != EDGE_TYPE_NO_EDGE) {
    	   
                int		duration, duration2;

                duration = i - prevEdgePosition;
                
            	for (j=i + EDGE_DEBOUNCING_LENGTH; j < i + MANCHESTER_PULSE_MAX_LIMIT && edgeSignal[j] == EDGE_TYPE_NO_EDGE; j++) {
                    
            	}
            	duration2 = j - i;

            	// Check Start BitPosition
            	if(duration + duration2 >= initRecoveredPeriod * 1.25) {
                    startBitPosition = j;
                    clockDecisionEdgeType = recoveredClock[startBitPosition];
                    // The edge type at the start bit stands for logic 1. If the start bit has no
                    // edge, this is EDGE_TYPE_NO_EDGE and logic 0 becomes falling.
                    int logic1SymbolType = edgeSignal[startBitPosition];
                    
                    if (logic1SymbolType == EDGE_TYPE_FALLING)
                        logic0SymbolType = EDGE_TYPE_RAISING;
                    else
                        logic0SymbolType = EDGE_TYPE_FALLING;
                    
                    break;
            	} // if
            	else { 
                    prevEdgePosition = i;
                    i = j - 1;
                }
            } // if
        } // for


        // Samples one bit at each position whose clock mark equals clockDecisionEdgeType. An edge
        // of the logic-0 type gives 0; any other edge, or no edge, gives 1.
        for (i=startBitPosition + 1; i < length; i++)
        {
            if(recoveredClock[i] == clockDecisionEdgeType)
            {
                if(edgeSignal[i] == logic0SymbolType)
                {
                   if(decodedBitIndex < decodedBit.length)
                   {
                       decodedBit[decodedBitIndex++] = 0;
                       // Stops at 167 * 8 = 1,336 bits, within the 1,600-bit buffer.
                       if(decodedBitIndex == SWIPER_PACKET_BYTE_LENGTH * 8)
                       {
                           break;
                       }
                   }
                }
                else
                {
                   if(decodedBitIndex < decodedBit.length)
                   {
                       decodedBit[decodedBitIndex++] = 1;
                       if(decodedBitIndex == SWIPER_PACKET_BYTE_LENGTH * 8)
                           break;
                   }
                }
                // Skips 5 samples after each sampled bit, so the next bit is read at least 5
                // samples later.
                i += EDGE_DEBOUNCING_LENGTH - 1;
            }
        }
 
        // Pack decoded bits into bytes, most significant bit first
        int TrackLen = 0;
        // Bit mask starting at 0x80 and shifting right, so the first bit lands in the top
        // position; after 8 bits it moves to the next byte.
        int g_bbposSwiperBitPosition = 0x80;
        int g_bbposSwiperDecodeCount = 0;
        
        // TrackLen counts the bytes begun, so 20 bits give TrackLen 3, with the last byte holding
        // 4 bits in its top half.
        for (i=0; i<decodedBitIndex; i++) {
            if(g_bbposSwiperBitPosition == 0x80) {
            	TrackLen++;
            }
            
            if(decodedBit[i] > 0) {
                result[g_bbposSwiperDecodeCount] |= (char)g_bbposSwiperBitPosition;
            }
            g_bbposSwiperBitPosition >>= 1;

            if(g_bbposSwiperBitPosition == 0) {
            	g_bbposSwiperBitPosition = 0x80;
            	g_bbposSwiperDecodeCount++;
            }
        }

        long time2 = SystemClock.uptimeMillis();

        log("Time2 - Time1 : " + Long.toString(time2 - time1));

        log("Deocde result: " + convert2Str(result));
	    log("TrackLen: " + TrackLen);

        char[] return_result;
        // Tries each format in turn by first byte and minimum length; a match returns the bytes
        // only when the checksum agrees. With no bits at all, result[0] is 0 and TrackLen is 0,
        // which fails the 11-byte header check and ends in MANCHESTER_ERROR_CODE_COMM_ERROR.
        if (isFormatID(MANCHESTER_FORMAT_ID_HEADER, result, TrackLen)) {
        	return_result = getDecodeResult(MANCHESTER_FORMAT_ID_HEADER, result, TrackLen);
        }
        else if(isFormatID(MANCHESTER_FORMAT_ID_1, result, TrackLen)) {
        	return_result = getDecodeResult(MANCHESTER_FORMAT_ID_1, result, TrackLen);
        }
        else if(isFormatID(MANCHESTER_FORMAT_ID_7, result, TrackLen)) {
        	return_result = getDecodeResult(MANCHESTER_FORMAT_ID_7, result, TrackLen);
        }
        else if(isFormatID(MANCHESTER_FORMAT_ID_10, result, TrackLen)) {
        	return_result = getDecodeResult(MANCHESTER_FORMAT_ID_10, result, TrackLen);
        }
        else {
        	// A first byte of 0xFF with more than 5 bytes gives
        	// MANCHESTER_ERROR_CODE_UNKNOWN_ERROR, and with 5 or fewer gives
        	// MANCHESTER_ERROR_CODE_SWIPE_FAIL. Any other unmatched first byte gives
        	// MANCHESTER_ERROR_CODE_COMM_ERROR.
        	if(result[0] == MANCHESTER_ERROR_CODE_SWIPE_FAIL) {
        	    if(TrackLen > 5) {
                    return_result = new char[1];
                    return_result[0] = MANCHESTER_ERROR_CODE_UNKNOWN_ERROR;
        	    }
        	    else {
                    return_result = new char[1];
                    return_result[0] = MANCHESTER_ERROR_CODE_SWIPE_FAIL;
        	    }
        	}
        	else {
                return_result = new char[1];
                return_result[0] = MANCHESTER_ERROR_CODE_COMM_ERROR;
        	}
        }
        
        return return_result;
	}
    
    /**
     * Returns all track_length decoded bytes when the checksum holds, which can be more than the
     * format length because only a minimum is checked. Otherwise returns a one-element array
     * holding MANCHESTER_ERROR_CODE_CRC_FAIL.
     */
    private static char[] getDecodeResult(int formatID, char[] result, int track_length) {
    	char[] return_result;

    	if (isCRCMatch(formatID, result)) {
        	return_result = new char[track_length];
        	System.arraycopy(result, 0, return_result, 0, track_length);
        }
        else {
        	return_result = new char[1];
            return_result[0] = MANCHESTER_ERROR_CODE_CRC_FAIL;
        }
    	
    	return return_result;
    }
    
    /**
     * True only when the format is known, result[0] equals its ID and at least as many bytes were
     * decoded as the format needs; for example, ID 7 with TrackLen 84 fails and with 85 passes.
     */
    private static boolean isFormatID(int formatID, char[] result, int track_length) {
        int formatID_length = getFormatIDLength(formatID);
        
        if (formatID_length < 0) {
        	return false;
        }
        else if (result[0] != formatID) {
        	return false;
        }
        else if (track_length < formatID_length) {
        	return false;
        }

        return true;
    }
    
    /**
     * Checksums the first length - 1 bytes of the format and compares the result with the byte at
     * length - 1; for format 1, bytes 0..102 are checked against byte 103. Unknown formats give
     * false.
     */
    private static boolean isCRCMatch(int formatID, char[] result) {
        boolean ret = false;
        int formatID_length = getFormatIDLength(formatID);

        if (formatID_length >= 0) {
            char crc8 = CRC.getCRC8_CCITT(result, formatID_length - 1);
            if (crc8 == result[formatID_length - 1]) {
            	ret = true;
            }
        }
        
        return ret;
    }

    /**
     * Maps a format ID to its byte length, or to -1 for any ID not listed.
     */
    private static int getFormatIDLength(int formatID) {
        int ret = -1;

	    switch (formatID) {
        case MANCHESTER_FORMAT_ID_HEADER:
        	ret = MANCHESTER_FORMAT_HEADER_LENGTH;
	        break;
        case MANCHESTER_FORMAT_ID_1:
        	ret = MANCHESTER_FORMAT_1_LENGTH;
	        break;
        case MANCHESTER_FORMAT_ID_7:
        	ret = MANCHESTER_FORMAT_7_LENGTH;
	        break;
        case MANCHESTER_FORMAT_ID_10:
        	ret = MANCHESTER_FORMAT_10_LENGTH;
        	break;
	    }

	    return ret;
    }

    /**
     * Result of the last peak search: pos is the offset from the search start and value the peak
     * height. pos 0 with value 5,000 means no peak was found, because any found peak lies at least
     * 5 samples in.
     */
    static class MaxPeak {
        int pos;
        int value;

        public MaxPeak() {
        	pos = 0;
        	value = 0;
        }
        
        /**
         * Scans from startPos + 5 to startPos + size - 1 for a local maximum of at least 5,000
         * that is no lower than the three samples before it and strictly above the three after it.
         * Ties go to the later peak because of >=, and the scan reads up to three samples past the
         * window.
         */
        public void FindMaxPeak(int[] inputData, int startPos, int size) {
            int max = MANCHESTER_PULSE_MIN_HEIGHT;
            int maxPos = startPos;

            for(int i = startPos + EDGE_DEBOUNCING_LENGTH; i < startPos + size; i++) {
                if(inputData[i] >= max && inputData[i] >= inputData[i-1] && inputData[i] >= inputData[i-2] && inputData[i] >= inputData[i-3]) {
                    if(inputData[i] > inputData[i+1] && inputData[i] > inputData[i+2] && inputData[i] > inputData[i+3]) {
                        max = inputData[i];
                        maxPos = i;
                    }
                }
            }
            pos = maxPos-startPos;
            value = max;
        }

        /**
         * Same search over 16-bit samples, with the same height floor and start offset as the int
         * version.
         */
        public void FindMaxPeak(short[] inputData, int startPos, int size) {
            int max = MANCHESTER_PULSE_MIN_HEIGHT;
            int maxPos = startPos;

            for(int i = startPos + EDGE_DEBOUNCING_LENGTH; i < startPos + size; i++) {
                if(inputData[i] >= max && inputData[i] >= inputData[i-1] && inputData[i] >= inputData[i-2] && inputData[i] >= inputData[i-3]) {
                    if(inputData[i] > inputData[i+1] && inputData[i] > inputData[i+2] && inputData[i] > inputData[i+3]) {
                        max = inputData[i];
                        maxPos = i;
                    }
                }
            }
            pos = maxPos-startPos;
            value = max;
        }
    };

    /**
     * Removes glitches from a signal holding only Short.MIN_VALUE and Short.MAX_VALUE. Size 3
     * flips one sample that differs from both neighbours; size 4 flips a pair that differs from
     * the samples on either side. Other sizes change nothing, and startPos must be at least 1.
     */
    private static void sparkFiler(short[] inputPtr, int startPos, int size) {
        if(size < 3) {
            return;
        }
        else if(size == 3) {
            if (inputPtr[startPos - 1] <= Short.MIN_VALUE &&
                inputPtr[startPos    ] >= Short.MAX_VALUE &&
                inputPtr[startPos + 1] <= Short.MIN_VALUE) {
                inputPtr[startPos] = Short.MIN_VALUE;
            }
            else if (inputPtr[startPos - 1] >= Short.MAX_VALUE &&
                     inputPtr[startPos    ] <= Short.MIN_VALUE &&
                     inputPtr[startPos + 1] >= Short.MAX_VALUE) {
                inputPtr[startPos] = Short.MAX_VALUE;

            }
            return;
        }
        else if(size == 4) {
            if (inputPtr[startPos - 1] <= Short.MIN_VALUE &&
                    inputPtr[startPos    ] >= Short.MAX_VALUE &&
                    inputPtr[startPos + 1] >= Short.MAX_VALUE &&
                    inputPtr[startPos + 2] <= Short.MIN_VALUE) {
                inputPtr[startPos] = Short.MIN_VALUE;
                inputPtr[startPos+1] = Short.MIN_VALUE;
            }
            else if (inputPtr[startPos - 1] >= Short.MAX_VALUE &&
                     inputPtr[startPos    ] <= Short.MIN_VALUE &&
                     inputPtr[startPos + 1] <= Short.MIN_VALUE &&
                     inputPtr[startPos + 2] >= Short.MAX_VALUE) {
                inputPtr[startPos] = Short.MAX_VALUE;
                inputPtr[startPos+1] = Short.MAX_VALUE;
            }
            return;
        }

    }

    /**
     * Scales input by factor, truncating, and clamps the result into 5,000..20,000; for example
     * 120,000 * 0.2 = 24,000 becomes 20,000, and 10,000 * 0.2 = 2,000 becomes 5,000.
     */
    private static int setThreshold(int input, double factor)
    {
        int result = (int) (input * factor);

        if(result >= MANCHESTER_PULSE_MAX_HEIGHT)
            result = MANCHESTER_PULSE_MAX_HEIGHT;
        else if(result < MANCHESTER_PULSE_MIN_HEIGHT)
            result = MANCHESTER_PULSE_MIN_HEIGHT;
        
        return result;
    }

    /**
     * Table-driven checksum over decoded bytes; the table has 256 entries, so any byte value can
     * index it.
     */
    static class CRC {
        private static final char[] CRC8_CCITT = {
            0x0,  	0x7,  	0xe,  	0x9,  	0x1c, 	0x1b, 	0x12, 	0x15, 
            0x38, 	0x3f, 	0x36, 	0x31, 	0x24, 	0x23, 	0x2a, 	0x2d, 
            0x70, 	0x77, 	0x7e, 	0x79, 	0x6c, 	0x6b, 	0x62, 	0x65, 
            0x48, 	0x4f, 	0x46, 	0x41, 	0x54, 	0x53, 	0x5a, 	0x5d, 
            
            0xe0, 	0xe7, 	0xee, 	0xe9, 	0xfc, 	0xfb, 	0xf2, 	0xf5, 
            0xd8, 	0xdf, 	0xd6, 	0xd1, 	0xc4, 	0xc3, 	0xca, 	0xcd, 
            0x90, 	0x97, 	0x9e, 	0x99, 	0x8c, 	0x8b, 	0x82, 	0x85, 
            0xa8, 	0xaf, 	0xa6, 	0xa1, 	0xb4, 	0xb3, 	0xba, 	0xbd, 
            
            0xc7, 	0xc0, 	0xc9, 	0xce, 	0xdb, 	0xdc, 	0xd5, 	0xd2, 
            0xff, 	0xf8, 	0xf1, 	0xf6, 	0xe3, 	0xe4, 	0xed, 	0xea, 
            0xb7, 	0xb0, 	0xb9, 	0xbe, 	0xab, 	0xac, 	0xa5, 	0xa2, 
            0x8f, 	0x88, 	0x81, 	0x86, 	0x93, 	0x94, 	0x9d, 	0x9a, 
            
            0x27, 	0x20, 	0x29, 	0x2e, 	0x3b, 	0x3c, 	0x35, 	0x32, 
            0x1f, 	0x18, 	0x11, 	0x16, 	0x3, 	0x4, 	0xd, 	0xa, 
            0x57, 	0x50, 	0x59, 	0x5e, 	0x4b, 	0x4c, 	0x45, 	0x42, 
            0x6f, 	0x68, 	0x61, 	0x66, 	0x73, 	0x74, 	0x7d, 	0x7a, 
            
            0x89, 	0x8e, 	0x87, 	0x80, 	0x95, 	0x92, 	0x9b, 	0x9c, 
            0xb1, 	0xb6, 	0xbf, 	0xb8, 	0xad, 	0xaa, 	0xa3, 	0xa4, 
            0xf9, 	0xfe, 	0xf7, 	0xf0, 	0xe5, 	0xe2, 	0xeb, 	0xec, 
            0xc1, 	0xc6, 	0xcf, 	0xc8, 	0xdd, 	0xda, 	0xd3, 	0xd4, 
            
            0x69, 	0x6e, 	0x67, 	0x60, 	0x75, 	0x72, 	0x7b, 	0x7c, 
            0x51, 	0x56, 	0x5f, 	0x58, 	0x4d, 	0x4a, 	0x43, 	0x44, 
            0x19, 	0x1e, 	0x17, 	0x10, 	0x5, 	0x2, 	0xb, 	0xc, 
            0x21, 	0x26, 	0x2f, 	0x28, 	0x3d, 	0x3a, 	0x33, 	0x34, 
            
            0x4e, 	0x49, 	0x40, 	0x47, 	0x52, 	0x55, 	0x5c, 	0x5b, 
            0x76, 	0x71, 	0x78, 	0x7f, 	0x6a, 	0x6d, 	0x64, 	0x63, 
            0x3e, 	0x39, 	0x30, 	0x37, 	0x22, 	0x25, 	0x2c, 	0x2b, 
            0x6, 	0x1, 	0x8, 	0xf, 	0x1a, 	0x1d, 	0x14, 	0x13, 
            
            0xae, 	0xa9, 	0xa0, 	0xa7, 	0xb2, 	0xb5, 	0xbc, 	0xbb, 
            0x96, 	0x91, 	0x98, 	0x9f, 	0x8a, 	0x8d, 	0x84, 	0x83, 
            0xde, 	0xd9, 	0xd0, 	0xd7, 	0xc2, 	0xc5, 	0xcc, 	0xcb, 
            0xe6, 	0xe1, 	0xe8, 	0xef, 	0xfa, 	0xfd, 	0xf4, 	0xf3 
        };

        /**
         * Starts from 0, and for each of the first length bytes replaces the running value with
         * the table entry at the byte XOR the running value. length must not exceed buffer.length,
         * and the bytes must be below 256, which holds for the packed result.
         */
        public static char getCRC8_CCITT(char[] buffer, int length)
        {
            char CRC1 = 0;
            int i;
            for (i = 0; i < length; i++)
            {
               CRC1 = CRC8_CCITT[buffer[i] ^ CRC1];
            }
            return CRC1;
        }
    };

}
