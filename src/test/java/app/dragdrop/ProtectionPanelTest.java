package app.dragdrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.BspBuilder;
import testsupport.Gui;
import testsupport.WithStandIn;

class ProtectionPanelTest extends WithStandIn {
	@TempDir
	File dir;

	@Test
	void testsTheMapThenSendsAProtectionRequestThatTheLicenceServerRefuses() throws Exception {
		// Each texture lives in a different source: brick/wall in the map's pakfile,
		// concrete/floor in a folder and metal/plate in the VPK. dev/crate01 is in none of them,
		// so it is the single issue.
		BspBuilder builder = new BspBuilder();
		builder.textures = List.of("brick/wall", "concrete/floor", "metal/plate", "dev/crate01");
		builder.pak.put("materials/brick/wall.vmt", BspBuilder.vmt("LightmappedGeneric", "brick"));
		File map = builder.write(new File(dir, "map.bsp"));
		File game = BspBuilder.materialFolder(dir, "game", "concrete/floor.vmt", BspBuilder.vmt("LightmappedGeneric", "concrete"));
		File vpk = BspBuilder.vpk(dir, "metal/plate", BspBuilder.vmt("LightmappedGeneric", "metal"), "wood/board", BspBuilder.vmt("LightmappedGeneric", "wood"));

		ProtectionPanel[] created = new ProtectionPanel[1];
		Gui.onEdt(() -> created[0] = new ProtectionPanel());
		ProtectionPanel panel = created[0];

		// Protecting before a test is refused with a dialog.
		Gui.click(panel.panel, "Protect");
		Gui.close(Gui.awaitDialog("Protection", "Please test the bsp before protecting it."));

		Gui.click(panel.panel, "Browse");
		Gui.choose(map);
		Gui.click(panel.panel, "Add...");
		JDialog sourceDialog = Gui.awaitDialog("Specify a material ressource location", "");
		Gui.onEdt(() -> Gui.all(sourceDialog, JComboBox.class).get(0).setSelectedIndex(2));
		Gui.close(sourceDialog);
		// Folders and VPK archives, as a drop on the source list adds them.
		JTable sources = Gui.find(panel.panel, JTable.class, t -> t.getColumnName(0).equals("Type"));
		Gui.onEdt(() -> {
			((DefaultTableModel) sources.getModel()).addRow(new String[] { "Local Folder", game.getPath() });
			((DefaultTableModel) sources.getModel()).addRow(new String[] { "VPK", vpk.getPath() });
		});

		Gui.click(panel.panel, "Test bsp");
		Gui.close(Gui.awaitDialog("Bsp Testing failed", "Found 1 issues."));
		assertEquals(1, panel.table.getRowCount());
		assertEquals("dev/crate01", panel.table.getValueAt(0, 0));
		assertEquals("Issues: 1", panel.issueLabel.getText());
		JTable issues = Gui.find(panel.panel, JTable.class, t -> t.getModel() == panel.table);
		Color[] tint = new Color[2];
		// The row's background before a surfaceprop is chosen, compared below with the one after
		// Guess.
		Gui.onEdt(() -> tint[0] = issues.prepareRenderer(issues.getCellRenderer(0, 0), 0, 0).getBackground());

		Gui.click(panel.panel, "Protect");
		Gui.close(Gui.awaitDialog("Protection", "Please select a surfaceprop for every issue."));
		// The missing surfaceprop stops the request before anything is sent.
		assertTrue(server.lines().isEmpty());

		// Guess fills the surfaceprop column, and that also changes the row's tint.
		Gui.click(panel.panel, "Guess");
		assertEquals("wood", panel.table.getValueAt(0, 2));
		Gui.onEdt(() -> {
			tint[1] = issues.prepareRenderer(issues.getCellRenderer(0, 0), 0, 0).getBackground();
			// The edit goes through the table's cell editor, as a user's would, so the model takes
			// the value only when editing stops.
			issues.editCellAt(0, 2);
			((JTextField) issues.getEditorComponent()).setText("metal");
			issues.getCellEditor().stopCellEditing();
		});
		assertNotEquals(tint[1], tint[0]);
		assertEquals("metal", panel.table.getValueAt(0, 2));

		Gui.click(panel.panel, "Protect");
		// The request reaches the server, which answers with a licence refusal that is shown as an
		// error dialog.
		server.awaitLine("PROTECTION_FULL_REQUEST");
		Gui.close(Gui.awaitDialog("Server Response error", "License refused"));
	}
}
