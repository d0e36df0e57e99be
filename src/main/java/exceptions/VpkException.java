/*
 * Exception tagged "VpkException", built bare, with a message, or with a message and a cause, each
 * passing the same fixed name to ToolException.
 */
package exceptions;

public final class VpkException extends ToolException
{
    public VpkException()                                        { super("VpkException");                  }
    public VpkException(String m)                                { super("VpkException", m);               }
    public VpkException(String m, Throwable c)                   { super("VpkException", m, c);            }
}
