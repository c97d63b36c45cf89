// Stand-in for the jTTS speech engine, written for this project; it speaks nothing and keeps what it was given.
package com.sinovoice.ejttsplayer;

import java.util.ArrayList;
import java.util.List;

import com.sinovoice.ejtts.ITTSProgressProc;
import com.sinovoice.ejtts.LongInt;

/**
 * Keeps each text given to play, in order, and a status. Every method returns 0 (success).
 * The handle arguments and the library paths are not checked.
 */
public class TTSPlayer {

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_PLAYING = 2;
	public static final int STATUS_PAUSED = 4;

	/** The handle init puts in its LongInt. */
	public static final long HANDLE = 1;

	private List<String> spoken = new ArrayList<String>();
	private int status = STATUS_IDLE;
	private ITTSProgressProc progressProc = null;
	private Synthesizer synthesizer = new Synthesizer();

	public int init(String cnLib, String enLib, String dmLib, LongInt handle) {
		handle.nValue = HANDLE;
		status = STATUS_IDLE;
		return 0;
	}

	public int setProgressCB(ITTSProgressProc proc, long handle) {
		progressProc = proc;
		return 0;
	}

	/**
	 * Adds the text to getSpoken and sets the status to playing, where it stays until stop,
	 * pause or end. If a progress callback is set, it is called at once with
	 * (0, text length), as if the whole text had been spoken.
	 */
	public int play(int mode, String text, String config, long handle) {
		spoken.add(text);
		status = STATUS_PLAYING;
		if (progressProc != null)
			progressProc.callBackProc(0, text == null ? 0 : text.length());
		return 0;
	}

	public int stop(int mode, long handle) {
		status = STATUS_IDLE;
		return 0;
	}

	/** Only a playing player becomes paused. */
	public int pause(long handle) {
		if (status == STATUS_PLAYING)
			status = STATUS_PAUSED;
		return 0;
	}

	/** Only a paused player plays again. */
	public int resume(long handle) {
		if (status == STATUS_PAUSED)
			status = STATUS_PLAYING;
		return 0;
	}

	/** Sets the status to idle and drops the progress callback; getSpoken is kept. */
	public int end(long handle) {
		status = STATUS_IDLE;
		progressProc = null;
		return 0;
	}

	/** The texts given to play, oldest first. */
	public List<String> getSpoken() {
		return spoken;
	}

	public Synthesizer getSynthesizer() {
		return synthesizer;
	}

	/**
	 * Reports the player's status: STATUS_IDLE, STATUS_PLAYING or STATUS_PAUSED.
	 */
	public class Synthesizer {

		public int getStatus() {
			return status;
		}
	}
}
