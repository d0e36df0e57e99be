/*
 * Exception tagged "PakfileException", built either bare or with both a message and a cause.
 */
package exceptions;

public final class PakfileException extends ToolException
{
    public PakfileException()                                    { super("PakfileException");                    }
    public PakfileException(String m, Throwable c)               { super("PakfileException", m, c);              }
}
