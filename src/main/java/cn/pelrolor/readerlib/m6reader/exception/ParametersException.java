/*
 * Checked IOException for bad parameters, prefixing the caller's message with fixed text.
 */
package cn.pelrolor.readerlib.m6reader.exception;

import java.io.IOException;

public class ParametersException extends IOException {

	private static final long serialVersionUID = -7343922931607957067L;

	public ParametersException(String msg) {
		super("MRReader Parameters Erro " + msg);
	}

}
