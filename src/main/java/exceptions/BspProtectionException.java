/*
 * Exception tagged "BspProtectionException", built either bare or with both a message and a cause.
 */
package exceptions;

public final class BspProtectionException extends ToolException
{
    public BspProtectionException()                              { super("BspProtectionException");        }
    public BspProtectionException(String m, Throwable c)         { super("BspProtectionException", m, c);  }
}
