/*
 * Exception tagged "LicenseException"; LicensePanel.getLicense wraps any failure to build a
 * License in it as the cause.
 */
package exceptions;

public final class LicenseException extends ToolException
{
    public LicenseException()                                    { super("LicenseException");                }
    public LicenseException(String m, Throwable c)               { super("LicenseException", m, c);          }
}
