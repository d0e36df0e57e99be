/*
 * Builds the fixed-size application window centered on screen with three tabs, then runs a version
 * check whose failure is only logged. The static frame field is the dialog parent for the panels'
 * file choosers, and disableTemporarily gives a button a timed lockout.
 */
package ui;

import app.version.BuildInfo;
import main.AppGlobals;
import app.server.VersionCheck;
import app.about.AboutPanel;
import app.dragdrop.ProtectionPanel;
import ui.fingerprint.FingerprintValidatorPanel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public final class MainFrame
{
    /**
     * Assigned by the constructor; null until a MainFrame is built.
     */
    public static JFrame frame;

    // disables the button and re-enables it after the given number of seconds
    public static void disableTemporarily(final JButton button, int length)
    {
        // java.util.Timer runs its task on its own thread, not on the Swing event thread. Each
        // call creates a new Timer, which the task cancels so its thread ends.
        button.setEnabled(false);

        final Timer timer = new Timer();
        // length is in seconds, so 5 gives a 5000 ms delay; a negative length makes schedule throw
        // IllegalArgumentException after the button is already disabled.
        timer.schedule(new TimerTask()
        {
            @Override public final void run()
            {
                button.setEnabled(true);
                timer.cancel();
            }
        }, length * 1000);
    }

    public MainFrame()
    {
        frame = new JFrame();
        frame.setResizable(false);
        frame.setTitle("BSP Protect Client Version " + BuildInfo.version);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenDim = tk.getScreenSize();
        Dimension frameDim = new Dimension(950, 800);
        // Centers the 950x800 window: on a 1920x1080 screen it starts at (485, 140).
        frame.setBounds(screenDim.width  / 2 - frameDim.width  / 2,
                       screenDim.height / 2 - frameDim.height / 2,
                       frameDim.width,
                       frameDim.height);

        final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setBounds(frame.getBounds());
        frame.getContentPane().add(tabbedPane);


        tabbedPane.addTab("BSP Protection",          null, new ProtectionPanel().panel,           null);
        tabbedPane.addTab("Fingerprint Validator",   null, new FingerprintValidatorPanel().root,  null);
        tabbedPane.addTab("About",                   null, new AboutPanel().root,                 null);

        // Runs after the tabs are added, so a failing check leaves the frame built; the exception
        // is only logged.
        try
        {
            VersionCheck vc = new VersionCheck();
            vc.send();
        }
        catch (Exception exception)
        {
            AppGlobals.logger.exception("Version error", exception);
        }
    }
}
