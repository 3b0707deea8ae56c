package cn.pelrolor.readerlib.m6reader.util;

public class EncoderException1 extends Exception
{
  private static final long serialVersionUID = 1L;

  public EncoderException1()
  {
  }

  public EncoderException1(String message)
  {
    super(message);
  }

  public EncoderException1(String message, Throwable cause)
  {
    super(message, cause);
  }

  public EncoderException1(Throwable cause)
  {
    super(cause);
  }
}
