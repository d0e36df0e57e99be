/*
 * Exception tagged "PacketReaderException", built bare, with a message, or with a message and a
 * cause, each passing the same fixed name to ToolException.
 */
package exceptions;

public final class PacketReaderException extends ToolException
{
    public PacketReaderException()                               { super("PacketReaderException");         }
    public PacketReaderException(String m)                       { super("PacketReaderException", m);      }
    public PacketReaderException(String m, Throwable c)          { super("PacketReaderException", m, c);   }
}
