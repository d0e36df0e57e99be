/*
 * Exception tagged "SurfacepropException", built bare, with a message, or with a message and a
 * cause, each passing the same fixed name to ToolException.
 */
package exceptions;

public final class SurfacepropException extends ToolException
{
    public SurfacepropException()                                { super("SurfacepropException");          }
    public SurfacepropException(String m)                        { super("SurfacepropException", m);       }
    public SurfacepropException(String m, Throwable c)           { super("SurfacepropException", m, c);    }
}
