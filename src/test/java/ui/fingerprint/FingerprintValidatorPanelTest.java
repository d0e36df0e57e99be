package ui.fingerprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.BspBuilder;
import testsupport.Gui;
import testsupport.WithStandIn;

class FingerprintValidatorPanelTest extends WithStandIn {
	@TempDir
	File dir;

	@Test
	void comparesTheMapWithTheFingerprint() throws Exception {
		BspBuilder builder = new BspBuilder();
		builder.textures = List.of("brick/wall", "metal/plate", "wood/crate", "dev/dev_measure");
		File map = builder.write(new File(dir, "map.bsp"));
		// Two of the four material hashes stand as pixel colours.
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, "brick/wall".hashCode());
		image.setRGB(1, 0, "wood/crate".hashCode());
		File png = new File(dir, "map_fingerprint.png");
		ImageIO.write(image, "png", png);

		FingerprintValidatorPanel[] created = new FingerprintValidatorPanel[1];
		Gui.onEdt(() -> created[0] = new FingerprintValidatorPanel());
		FingerprintValidatorPanel panel = created[0];
		JProgressBar bar = Gui.find(panel.root, JProgressBar.class, b -> true);

		Gui.click(panel.root, "Compare");
		Gui.close(Gui.awaitDialog("Error", "Please select a valid bsp file."));
		Gui.click(panel.root, "Browse", 0);
		Gui.choose(map);
		Gui.click(panel.root, "Compare");
		Gui.close(Gui.awaitDialog("Fingerprint comparison", "Please select a fingerprint."));
		assertTrue(server.lines().isEmpty());

		Gui.click(panel.root, "Browse", 1);
		Gui.choose(png);
		// A png that cannot be decoded is refused and the chosen one stays.
		File broken = new File(dir, "broken.png");
		Files.writeString(broken.toPath(), "not an image");
		Gui.click(panel.root, "Browse", 1);
		Gui.choose(broken);
		Gui.close(Gui.awaitDialog("Read Error", "Unable to read fingerprint image."));
		Gui.click(panel.root, "Compare");
		assertEquals("FINGERPRINT_SIMILARITY_REQUEST {\"FINGERPRINT_SIMILARITY\":50}", server.awaitLine("FINGERPRINT"));
		Gui.await(() -> bar.getValue() == 50 && !bar.isIndeterminate(), "the bar at 50 %");
	}
}
