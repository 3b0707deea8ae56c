/*
 * Generic object encoding contract, with failures reported as EncoderException.
 */
package cn.pelrolor.readerlib.m6reader.util;

public interface Encoder
{
  Object encode(Object source)
    throws EncoderException;
}
