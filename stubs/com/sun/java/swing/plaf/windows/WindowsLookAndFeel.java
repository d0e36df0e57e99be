/*
 * Stand-in for the Windows look and feel, whose class only Windows builds of the JDK hold. It is
 * Swing's Metal look and feel under the Windows name, so that MainClient starts on this machine.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
}
