package main;

import ui.MainFrame;

import java.awt.EventQueue;

import javax.swing.UIManager;

public class MainClient {

    public static void main(String[] args) {
        // Swing parts are built on the event dispatch thread.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Uses the Windows look and feel. This throws on platforms that lack it, which
                    // then keep the default look and feel.
                    try {
                        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                    } catch(Exception e) {
                    }
                    new MainFrame();
                    MainFrame.frame.setVisible(true);
                    
                } catch(Exception e) {
                    // Any failure during start-up exits with no message.
                    System.exit(-1);
                }
            }
        });
    }

}
