/*
 * Exception tagged "FingerprintImageException", built either bare or with both a message and a
 * cause.
 */
package exceptions;

public final class FingerprintImageException extends ToolException
{
    public FingerprintImageException()                              { super("FingerprintImageException");         }
    public FingerprintImageException(String m, Throwable c)         { super("FingerprintImageException", m, c);   }
}
