package cn.pelrolor.readerlib.m6reader.util;

public abstract interface BinaryEncoder extends Encoder
{
  public abstract byte[] encode(byte[] source)
    throws EncoderException;
}
