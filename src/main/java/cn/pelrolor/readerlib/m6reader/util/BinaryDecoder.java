/*
 * Narrows Decoder to byte-array decoding that may throw DecoderException.
 */
package cn.pelrolor.readerlib.m6reader.util;

public interface BinaryDecoder extends Decoder
{
  byte[] decode(byte[] source)
    throws DecoderException;
}
