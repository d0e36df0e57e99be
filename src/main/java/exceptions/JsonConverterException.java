/*
 * Exception tagged "JsonConverterException", built bare or with a message; no constructor takes a
 * cause.
 */
package exceptions;

public final class JsonConverterException extends ToolException
{
    public JsonConverterException()                              { super("JsonConverterException");        }
    public JsonConverterException(String m)                      { super("JsonConverterException", m);     }
}
