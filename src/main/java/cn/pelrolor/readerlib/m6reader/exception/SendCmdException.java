/*
 * Checked exception, not an IOException, signalling a failed command send.
 */
package cn.pelrolor.readerlib.m6reader.exception;

public class SendCmdException extends Exception {

	private static final long serialVersionUID = 5559594606132015207L;

	public SendCmdException() {
		super("MRReader send cmd Failure");
	}

}
