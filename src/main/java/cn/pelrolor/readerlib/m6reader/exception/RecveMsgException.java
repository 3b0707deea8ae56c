/*
 * Checked IOException signalling a failed receive, always carrying the same fixed message.
 */
package cn.pelrolor.readerlib.m6reader.exception;

import java.io.IOException;

public class RecveMsgException extends IOException {

	private static final long serialVersionUID = 1551794849138209580L;

	public RecveMsgException() {
		super("MRReader Receive msg Failure");
	}

}
