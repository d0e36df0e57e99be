/*
 * Exception tagged "FingerprintDataException", built either bare or with both a message and a
 * cause.
 */
package exceptions;

public final class FingerprintDataException extends ToolException
{
    public FingerprintDataException()                              { super("FingerprintDataException");         }
    public FingerprintDataException(String m, Throwable c)         { super("FingerprintDataException", m, c);   }
}
