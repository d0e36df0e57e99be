/*
 * Shows a fixed-size modal help window with guide text in a scrolling area, an animated image
 * below it and a link to the online tool guide. Images are looked up in the static iconCache by
 * URL. On a miss, a GifLoader fetches the image in the background and adds it to the cache, so
 * later dialogs for the same URL reuse it.
 */
package app.dialogs;

import ui.MainFrame;

import app.SourceChooser;

import main.AppGlobals;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public final class HelpDialog extends JDialog
{
    private String guideText;
    private String iconUrl;
    private JButton okButton;
    
    //Icon cache so gifs are not downloaded again
    public static HashMap iconCache = new HashMap();
    
    /**
     * Create the dialog.
     */
    public HelpDialog(String title, String text, String gif)
    {
        guideText = text;
        iconUrl = gif;
        
        getContentPane().setLayout(null);
        setSize(484, 600);
        setResizable(false);
        setLocationRelativeTo(MainFrame.frame);
        setModal(true);
        setTitle(title);
        
        final HelpDialog dialog = this;
        
        JTextArea helpArea = new JTextArea();
        helpArea.setLineWrap(true);
        helpArea.setWrapStyleWord(true);
        helpArea.setEditable(false);
        helpArea.setText(guideText);
        helpArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
        
        JScrollPane helpScroll = new JScrollPane(helpArea);
        helpScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	helpScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	helpScroll.setBounds(10, 11, 450, 241);
        getContentPane().add(helpScroll);
        
        // Moving the caret to the start keeps the area scrolled to the top of the text instead of
        // its end.
        helpArea.setCaretPosition(0);

	okButton = new JButton("OK");
	okButton.setBounds(180, 527, 90, 23);
        getContentPane().add(okButton);
	
	
	JPanel gifPanel = new JPanel();
	gifPanel.setBounds(10, 263, 450, 253);
	getContentPane().add(gifPanel);
	
	JLabel iconLabel = new JLabel();
	iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
	
        // A cached icon is set at once; otherwise the label starts empty and GifLoader fills it
        // with the image or an error message.
        if(iconCache.containsKey(iconUrl))
        {
            iconLabel.setIcon((Icon)iconCache.get(iconUrl));
        }
	else
        {
            new GifLoader(iconLabel, iconUrl).execute();
        }
	gifPanel.add(iconLabel);
	
        JLabel lblStillConfusedVisit = new JLabel("Still confused ? visit the");
        lblStillConfusedVisit.setBounds(295, 531, 115, 14);
        getContentPane().add(lblStillConfusedVisit);

        JLabel lnkToolGuide = new JLabel("<HTML><U>Tool Guide</U></HTML>");
        lnkToolGuide.setForeground(Color.BLUE);
        lnkToolGuide.setBounds(410, 531, 59, 14);
        lnkToolGuide.setCursor(new Cursor(Cursor.HAND_CURSOR));
        getContentPane().add(lnkToolGuide);

	/**
	Clicking the label opens the online tool guide.
	*/
        lnkToolGuide.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent arg0) {
                
                try {
                   
                    // Any failure to open the browser is caught and only logged, and the dialog
                    // stays open.
                    SourceChooser.openUrl("https://www.toolguide.example/tool-guide");
                    
                } catch (Exception er) {
                    AppGlobals.logger.exception("Website opening error", er);
                }
                
            }

            @Override
            public final void mouseEntered(MouseEvent e) {
                
            }

            @Override
            public final void mouseExited(MouseEvent e) {

            }
        });
	
        okButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent e)
            {
                // Hiding the modal dialog returns control to the code that called
                // setVisible(true).
                dialog.setVisible(false);
            }
        });
    }
}
