package cn.pelrolor.readerlib.m6reader.util;

public abstract interface Encoder1
{
  public abstract Object encode(Object source)
    throws EncoderException;
}
