/*
 * Exception tagged "BspException" with an optional message and cause; BspPanel.loadBsp throws it
 * when the path is not an existing .bsp file.
 */
package exceptions;

public final class BspException extends ToolException
{
    public BspException()                                        { super("BspException");                  }
    public BspException(String m)                                { super("BspException", m);               }
    public BspException(String m, Throwable c)                   { super("BspException", m, c);            }
}
