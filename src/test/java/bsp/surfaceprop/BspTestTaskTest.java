package bsp.surfaceprop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.bsp.BspFile;
import app.dragdrop.ProtectionPanel;
import exceptions.SurfacepropException;
import testsupport.BspBuilder;
import testsupport.Gui;

class BspTestTaskTest {
	@TempDir
	File dir;

	@Test
	void cubemapNamesAreShortenedAndUnresolvedTexturesBecomeIssues() throws Exception {
		Gui.frame();
		BspBuilder builder = new BspBuilder();
		// Names under maps/testmap/ with an _x_y_z suffix are shortened to brick/wall and
		// metal/plate, which the folder and the VPK hold. dev/unknown is found nowhere.
		builder.textures = List.of("maps/testmap/brick/wall_10_20_-30", "maps/testmap/metal/plate_1_2_3", "dev/unknown");
		File game = BspBuilder.materialFolder(dir, "game", "brick/wall.vmt", BspBuilder.vmt("LightmappedGeneric", "brick"));
		File vpk = BspBuilder.vpk(dir, "metal/plate", BspBuilder.vmt("LightmappedGeneric", "metal"), "wood/board", BspBuilder.vmt("LightmappedGeneric", "wood"));

		ProtectionPanel[] window = new ProtectionPanel[1];
		Gui.onEdt(() -> window[0] = new ProtectionPanel());
		BspTestTask task = new BspTestTask(new BspFile(builder.write(new File(dir, "map.bsp"))));
		task.scanDirectory(game.getPath());
		task.addVpkFile(vpk.getPath());
		task.start(window[0]);
		Gui.close(Gui.awaitDialog("Bsp Testing failed", "Found 1 issues."));

		assertEquals(1, window[0].table.getRowCount());
		assertEquals("dev/unknown", window[0].table.getValueAt(0, 0));
		// An unresolved texture starts with Select... in the surfaceprop column.
		assertEquals("Select...", window[0].table.getValueAt(0, 2));
		assertEquals("brick", task.getSurfaceProp("maps/testmap/brick/wall_10_20_-30"));
		// Lookups ignore case and a trailing space.
		assertEquals("metal", task.getSurfaceProp("Maps/TestMap/Metal/Plate_1_2_3 "));
		// Unresolved textures throw instead of returning invalid.
		assertThrows(SurfacepropException.class, () -> task.getSurfaceProp("dev/unknown"));
	}
}
