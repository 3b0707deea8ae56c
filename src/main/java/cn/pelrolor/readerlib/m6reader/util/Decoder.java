/*
 * Generic object decoding contract, with failures reported as DecoderException.
 */
package cn.pelrolor.readerlib.m6reader.util;

public interface Decoder
{
  Object decode(Object source)
    throws DecoderException;
}
