/*
 * Exception tagged "PacketSenderException", built either bare or with both a message and a cause.
 */
package exceptions;

public final class PacketSenderException extends ToolException
{
    public PacketSenderException()                               { super("PacketSenderException");         }
    public PacketSenderException(String m, Throwable c)          { super("PacketSenderException", m, c);   }
}
