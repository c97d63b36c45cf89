// Stand-in for the jTTS speech engine, written for this project; it speaks nothing and keeps what it was given.
package com.sinovoice.ejtts;

/**
 * Told how far speaking has got: iSpeechBegin is the first character, iSpeechLen the count.
 */
public interface ITTSProgressProc {

	int callBackProc(long iSpeechBegin, long iSpeechLen);
}
