// Stand-in for the jTTS speech engine, written for this project; it speaks nothing and keeps what it was given.
package com.sinovoice.ejtts;

/**
 * A long filled in by a call, such as the player handle from TTSPlayer.init.
 */
public class LongInt {

	public long nValue;
}
