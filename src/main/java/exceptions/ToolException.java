/*
 * Abstract base for the exception types here: each subclass passes a fixed name, stored in the
 * public exceptionName field, alongside the usual Throwable message and cause. The bare
 * constructor leaves the message null.
 */
package exceptions;

public abstract class ToolException extends Exception
{
    public String exceptionName;

    protected ToolException(String exceptionName)
    {
        this.exceptionName = exceptionName;
    }

    protected ToolException(String exceptionName, String message)
    {
        super(message);
        this.exceptionName = exceptionName;
    }

    protected ToolException(String exceptionName, String message, Throwable cause)
    {
        super(message, cause);
        this.exceptionName = exceptionName;
    }
}
