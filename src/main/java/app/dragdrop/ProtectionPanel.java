package app.dragdrop;

import app.SourceChooser;
import app.bsp.BspFile;
import app.dialogs.HelpDialog;
import app.license.License;
import app.server.ProtectionRequest;
import bsp.surfaceprop.BspTestTask;
import bsp.surfaceprop.keyword.KeywordClassifier;
import exceptions.BspException;
import exceptions.LicenseException;
import exceptions.VpkException;
import main.AppGlobals;
import ui.BspPanel;
import ui.FingerprintPanel;
import ui.LicensePanel;
import ui.MainFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The "BSP Protection" tab: the map, its material sources, the test that lists every texture with
 * no surfaceprop, the options for the written map, the license and the protection request.
 */
public final class ProtectionPanel
{
    public JPanel            panel;
    public DefaultTableModel table;
    /**
     * Row indexes into table. Only these rows get the red tint and are filled by Guess.
     */
    public HashSet<Integer>  issueRows = new HashSet<Integer>();
    public JLabel            issueLabel;

    private BspPanel         bspPanel;
    private FingerprintPanel fingerprintPanel;
    private LicensePanel     licensePanel;

    // The last test and the map it ran on; Protect needs both to match the current map.
    private BspTestTask      task;
    private BspFile          testedMap;

    public ProtectionPanel()
    {
        // Lets the anonymous listeners and the renderer reach this panel's fields.
        final ProtectionPanel self = this;

        this.panel = new JPanel();
        this.panel.setLayout(null);

        JLabel mapLabel = new JLabel("Select the bsp to protect:");
        mapLabel.setBounds(10, 10, 600, 14);
        this.panel.add(mapLabel);
        this.bspPanel = new BspPanel(this.panel, 10, 30, 910);

        // Material sources: (type, location) rows, filled by Add... or by dropping folders and
        // _dir.vpk archives on the list.
        JLabel sourceLabel = new JLabel("Material sources (drop folders or _dir.vpk archives here):");
        sourceLabel.setBounds(10, 70, 600, 14);
        this.panel.add(sourceLabel);

        final DefaultTableModel sources = new DefaultTableModel(new String[] { "Type", "Location" }, 0);
        final JTable sourceTable = new JTable(sources);
        // With no default editor the source rows are read-only; they change only through Add...,
        // Remove and drops.
        sourceTable.setDefaultEditor(Object.class, null);
        JScrollPane sourceScroll = new JScrollPane(sourceTable);
        sourceScroll.setBounds(10, 90, 810, 100);
        this.panel.add(sourceScroll);
        // The handler is not kept in a field; it is given the same sources model that the Add...
        // button fills.
        new FileDropHandler(sourceScroll, sources);

        JButton addButton = new JButton("Add...");
        addButton.setBounds(830, 90, 90, 30);
        this.panel.add(addButton);
        addButton.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                try
                {
                    new SourceChooser(sources).chooseSource();
                }
                catch (VpkException e)
                {
                    // A bad archive is logged here instead of being thrown out of the listener.
                    AppGlobals.logger.exception("Material source error", e);
                }
            }
        });

        JButton removeButton = new JButton("Remove");
        removeButton.setBounds(830, 130, 90, 30);
        this.panel.add(removeButton);
        removeButton.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                // From the last selected row back, so the earlier indexes stay valid.
                int[] selected = sourceTable.getSelectedRows();
                for (int i = selected.length - 1; i >= 0; i--)
                {
                    sources.removeRow(selected[i]);
                }
            }
        });

        // Issues: one row per texture the test could not resolve; only the surfaceprop is edited.
        this.table = new DefaultTableModel(new String[] { "Material", "Problem", "Surfaceprop" }, 0)
        {
            @Override public final boolean isCellEditable(int row, int column)
            {
                return column == 2;
            }
        };
        final JTable issueTable = new JTable(this.table);
        issueTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()
        {
            @Override public final Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column)
            {
                Component cell = super.getTableCellRendererComponent(t, value, selected, focus, row, column);
                // Issue rows that still wait for a surfaceprop are tinted red.
                if (!selected)
                {
                    // "Select..." marks an issue whose surfaceprop is not chosen yet; once column
                    // 2 holds anything else, the row loses its tint.
                    boolean open = self.issueRows.contains(row) && "Select...".equals(t.getValueAt(row, 2));
                    // One renderer component draws every cell, so every unselected cell must set
                    // its background, or a red tint would carry over to later cells. Selected
                    // cells keep the selection colour from super.
                    cell.setBackground(open ? new Color(255, 190, 190) : t.getBackground());
                }
                return cell;
            }
        });
        JScrollPane issueScroll = new JScrollPane(issueTable);
        issueScroll.setBounds(10, 240, 910, 190);
        this.panel.add(issueScroll);

        this.issueLabel = new JLabel("Issues: 0");
        this.issueLabel.setBounds(140, 200, 200, 30);
        this.panel.add(this.issueLabel);

        JButton testButton = new JButton("Test bsp");
        testButton.setBounds(10, 200, 120, 30);
        this.panel.add(testButton);
        testButton.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                try
                {
                    // A path that fails to load stops here, before the rows, task and testedMap of
                    // the previous test are touched.
                    self.bspPanel.loadPathFromField();
                }
                catch (BspException e)
                {
                    AppGlobals.logger.exception("Bsp Testing", e);
                    return;
                }

                self.table.setRowCount(0);
                // Stored so Protect can check that the map it sends is the one this task tested.
                self.testedMap = self.bspPanel.bspMap;
                self.task = new BspTestTask(self.testedMap);
                // Pakfile rows only set scanVmts and their location is not used. Rows of any other
                // type are ignored.
                for (int row = 0; row < sources.getRowCount(); row++)
                {
                    String type = (String) sources.getValueAt(row, 0);
                    String location = (String) sources.getValueAt(row, 1);
                    if (type.equals("Pakfile"))           self.task.scanVmts = true;
                    else if (type.equals("Local Folder")) self.task.scanDirectory(location);
                    else if (type.equals("VPK"))          self.task.addVpkFile(location);
                }
                self.task.start(self);
            }
        });

        JButton guessButton = new JButton("Guess");
        guessButton.setBounds(830, 200, 90, 30);
        this.panel.add(guessButton);
        guessButton.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                for (int row = 0; row < self.table.getRowCount(); row++)
                {
                    // Only open issue rows are filled, so a surfaceprop already chosen by hand is
                    // never overwritten.
                    if (self.issueRows.contains(row) && "Select...".equals(self.table.getValueAt(row, 2)))
                    {
                        self.table.setValueAt(KeywordClassifier.classify((String) self.table.getValueAt(row, 0)), row, 2);
                    }
                }
            }
        });

        // Options for the written map, in the order ProtectionRequest.configure takes them.
        final JCheckBox clearBox = new JCheckBox("Reset the origins of logic entities");
        clearBox.setBounds(10, 440, 300, 20);
        this.panel.add(clearBox);

        final JCheckBox entityLumpBox = new JCheckBox("Move the entities into a .lmp file");
        entityLumpBox.setBounds(10, 462, 300, 20);
        this.panel.add(entityLumpBox);

        final JCheckBox stripBox = new JCheckBox("Strip the entity lump");
        stripBox.setBounds(320, 440, 300, 20);
        this.panel.add(stripBox);

        final JCheckBox noteBox = new JCheckBox("Creator's note:");
        noteBox.setBounds(320, 462, 140, 20);
        this.panel.add(noteBox);

        final JTextField noteField = new JTextField();
        noteField.setBounds(460, 462, 460, 20);
        this.panel.add(noteField);

        // Updating an earlier protection needs the fingerprint received with it.
        final JCheckBox updateBox = new JCheckBox("Update an earlier protection");
        updateBox.setBounds(10, 490, 300, 20);
        this.panel.add(updateBox);

        // Starts disabled and is enabled only while updateBox is checked.
        this.fingerprintPanel = new FingerprintPanel(this.panel, 516, 370, 160);
        this.fingerprintPanel.setControlsEnabled(false);
        updateBox.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                self.fingerprintPanel.setControlsEnabled(updateBox.isSelected());
            }
        });

        JLabel licenseLabel = new JLabel("Enter your license:");
        licenseLabel.setBounds(391, 484, 440, 14);
        this.panel.add(licenseLabel);
        this.licensePanel = new LicensePanel(this.panel);

        final JButton protectButton = new JButton("Protect");
        protectButton.setBounds(391, 550, 440, 40);
        this.panel.add(protectButton);
        protectButton.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                // Compared by reference, so only the very BspFile object that was tested passes.
                if (self.task == null || self.testedMap != self.bspPanel.bspMap)
                {
                    AppGlobals.logger.error("Protection", "Please test the bsp before protecting it.");
                    return;
                }

                // Every row is checked, not only the rows in issueRows: any "Select..." left
                // blocks the request.
                for (int row = 0; row < self.table.getRowCount(); row++)
                {
                    if ("Select...".equals(self.table.getValueAt(row, 2)))
                    {
                        AppGlobals.logger.error("Protection", "Please select a surfaceprop for every issue.");
                        return;
                    }
                }

                // Every row goes to the task as a material and surfaceprop pair, before the
                // license is read.
                for (int row = 0; row < self.table.getRowCount(); row++)
                {
                    self.task.addResult((String) self.table.getValueAt(row, 0), (String) self.table.getValueAt(row, 2));
                }

                License license;
                try
                {
                    license = self.licensePanel.getLicense();
                }
                catch (LicenseException e)
                {
                    AppGlobals.logger.exception("License error", e);
                    return;
                }

                // The fingerprint is required only for an update; a full request does not use it.
                if (updateBox.isSelected() && self.fingerprintPanel.fingerprintImage == null)
                {
                    AppGlobals.logger.error("Protection", "Please select the fingerprint of your last protection.");
                    return;
                }

                MainFrame.disableTemporarily(protectButton, 5);
                try
                {
                    ProtectionRequest request = new ProtectionRequest(self.testedMap, license, self.task);
                    // The arguments are positional and follow the order of the checkboxes. The
                    // note text is passed even when its box is clear, and the flag before it
                    // decides.
                    request.configure(clearBox.isSelected(), entityLumpBox.isSelected(), stripBox.isSelected(), noteBox.isSelected(), noteField.getText());
                    if (updateBox.isSelected()) request.sendUpdateRequest(self.fingerprintPanel.fingerprintImage);
                    else                        request.sendFullRequest();
                }
                catch (Exception e)
                {
                    // A failure while building, configuring or sending the request is logged here,
                    // and the panel keeps its state.
                    AppGlobals.logger.exception("Protection error", e);
                }
            }
        });

        JButton helpButton = new JButton("Help");
        helpButton.setBounds(841, 504, 79, 30);
        this.panel.add(helpButton);
        helpButton.addActionListener(new ActionListener()
        {
            @Override public final void actionPerformed(ActionEvent event)
            {
                String guide = "";
                guide += "1. Select the bsp to protect with Browse or by dropping it on the field.\n\n";
                guide += "2. Add where its materials are: the bsp's pakfile, a game or custom content folder that holds a materials folder, or _dir.vpk archives.\n\n";
                guide += "3. Press \"Test bsp\". Every texture whose surfaceprop was not found is listed as an issue. Add the missing sources and test again, or pick a surfaceprop for each issue (\"Guess\" suggests one from the material's name).\n\n";
                guide += "4. Choose the options for the written map and, when updating an earlier protection, select the fingerprint you received with it.\n\n";
                guide += "5. Enter your license and press \"Protect\". Once the server answers, choose the folder for the protected bsp, its fingerprint and README.";
                new HelpDialog("Help", guide, "https://www.toolguide.example/tool-guide/protection.gif").setVisible(true);
            }
        });
    }
}
