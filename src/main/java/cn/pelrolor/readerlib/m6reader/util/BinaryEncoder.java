/*
 * Narrows Encoder to byte-array encoding that may throw EncoderException.
 */
package cn.pelrolor.readerlib.m6reader.util;

public interface BinaryEncoder extends Encoder
{
  byte[] encode(byte[] source)
    throws EncoderException;
}
