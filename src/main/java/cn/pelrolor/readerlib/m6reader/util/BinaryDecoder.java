package cn.pelrolor.readerlib.m6reader.util;

public abstract interface BinaryDecoder extends Decoder
{
  public abstract byte[] decode(byte[] source)
    throws DecoderException;
}
