package cn.pelrolor.readerlib.m6reader.util;

public abstract interface Encoder
{
  public abstract Object encode(Object source)
    throws EncoderException;
}
