/*
 * Exception tagged "FingerprintMatchException", built either bare or with both a message and a
 * cause.
 */
package exceptions;

public final class FingerprintMatchException extends ToolException
{
    public FingerprintMatchException()                              { super("FingerprintMatchException");          }
    public FingerprintMatchException(String m, Throwable c)         { super("FingerprintMatchException", m, c);    }
}
