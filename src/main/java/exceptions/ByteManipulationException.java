/*
 * Exception tagged "ByteManipulationException", built bare or with a message but no cause.
 */
package exceptions;

public final class ByteManipulationException extends ToolException {
    public ByteManipulationException() {super("ByteManipulationException");}
    public ByteManipulationException(String m)                   {super("ByteManipulationException", m); }
}
