package cn.pelrolor.readerlib.m6reader.util;

public abstract interface Decoder
{
  public abstract Object decode(Object source)
    throws DecoderException;
}
