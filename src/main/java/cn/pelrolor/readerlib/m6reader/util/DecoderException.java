package cn.pelrolor.readerlib.m6reader.util;

public class DecoderException extends Exception
{
  private static final long serialVersionUID = 1L;

  public DecoderException(String message)
  {
    super(message);
  }
}
