/*
 * Resolves a surfaceprop for each texture path in the bsp's texdata string lump before the bsp is
 * protected, and lists every path it cannot resolve as a row in the panel's table. Callers first
 * fill the material directories through scanDirectory, add vpk paths through addVpkFile and set
 * scanVmts. They then call start, which stores the panel and calls execute, and runTask hands the
 * work to runTest. Resolved values go into the results map, keyed by texture path, and
 * getSurfaceProp reads them later. Callers can fill in unresolved paths with addResult, and
 * onResult reports the issue count and marks the issue rows.
 */
package bsp.surfaceprop;

import app.dragdrop.ProtectionPanel;
import app.BackgroundTask;
import app.index.MaterialIndex;
import app.material.MaterialResolver;
import app.pak.PakVmtResolver;
import app.bsp.BspFile;
import bsp.lump.LumpType;
import bsp.lump.TexdataStringDataLump;
import bsp.lump.entry.LumpEntry;
import bsp.lump.entry.StringEntry;
import exceptions.SurfacepropException;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;
import main.AppGlobals;

public final class BspTestTask extends BackgroundTask {

	private PakVmtResolver vmtScanner;
	private MaterialIndex propFinder;
	private MaterialResolver folderScanner;
	
	public boolean scanVmts;
	
	// Directories that hold a materials folder.
	private ArrayList materialDirs;
	
	// _dir.vpk archives handed to the material index.
	private ArrayList vpkFiles;
	
	private ProtectionPanel window;
	
	private BspFile bsp;
	
	private HashMap results;
	
	public BspTestTask(BspFile bspFile) {
		super("Bsp Testing", "Testing bsp before protection.");
		
		materialDirs = new ArrayList();
		vpkFiles = new ArrayList();

		results = new HashMap();
		
		bsp = bspFile;
	}

	/**
	 * Walks the tree depth first and records a directory when one of its subdirectories has a name
	 * ending in "materials". It does not descend into that subdirectory, and child paths are
	 * joined with a backslash. A file, or a path that list cannot read (it returns null), adds
	 * nothing.
	 */
	public final void scanDirectory(String dirPath) {
		File dir = new File(dirPath);

		String[] children;

		if (dir.isFile()) {
			children = new String[0];
		}
		
		else {
			children = dir.list(new FilenameFilter() {
				@Override
				public boolean accept(File current, String name) {
					return new File(current, name).isDirectory();
				}
			});
		}
		
		if (children == null) {
			return;
		}

		for (String filename : children) {
			if (filename.endsWith("materials")) {
				materialDirs.add(dirPath);
			}
			else {
				scanDirectory(dirPath + "\\" + filename);
			}
		}
	}
	
	public final void addVpkFile(String path) {
		vpkFiles.add(path);
	}
	
	/**
	 * The panel must be stored before execute, because runTest adds its unresolved rows to
	 * window.table.
	 */
	public final void start(ProtectionPanel panel) {
		window = panel;
		execute();
	}

	public final void addResult(String path, String value) {
		results.put(path, value);
	}
	
	/**
	 * Throws when the path has no entry, either because runTest could not resolve it or because no
	 * addResult call supplied it.
	 */
	public final String getSurfaceProp(String texPath) throws SurfacepropException {
		// Paths are looked up lower-case and trimmed.
		String path = texPath.toLowerCase().trim();
		
		if (results.containsKey(path)) {
			return (String) results.get(path);
		}
		else {
			throw new SurfacepropException("Specified material was not precalculated for (" + path + ")");
		}
	}
	
	/**
	 * Each resolver is tried in order: the bsp pak, the materials folders, then the vpk index. A
	 * resolver is used only if it was configured. Any failure inside is rethrown as
	 * SurfacepropException.
	 */
	private Integer runTest() throws SurfacepropException {
		try {
			if (!vpkFiles.isEmpty()) {
				propFinder = new MaterialIndex(vpkFiles);
			}

			if (scanVmts) {
				vmtScanner = new PakVmtResolver(bsp);
			}

			if (!materialDirs.isEmpty()) {
				folderScanner = new MaterialResolver(materialDirs);
			}

			TexdataStringDataLump stringData = (TexdataStringDataLump) bsp.lumpData.get(LumpType.TEXDATA_STRING_DATA);

			int issues = 0;

			for (LumpEntry string: stringData.entries) {
				// Only string entries carry a texture path.
				if (string instanceof StringEntry) {
					String path = ((StringEntry) string).value;
					// This literal marks "not resolved yet", and each later resolver runs only
					// while it is still held.
					String matPath = "invalid";
					
					if (scanVmts) {
						matPath = vmtScanner.resolve(path);
					}

					String texturePath = path;
					String reversedPath = new StringBuilder(path).reverse().toString();

					// Catches names with three numeric suffixes, such as
					// "maps/mapname/concrete/wall01_128_-64_32". Splitting on "_" and dropping the
					// last three segments gives "maps/mapname/concrete/wall01". The two leading
					// parts up to each "/" are then cut off, leaving "concrete/wall01". A name
					// with no "/" keeps its whole text at each cut, because indexOf returns -1.
					if (Pattern.compile("(([\\d-])+_){3}").matcher(reversedPath).find()) {
						String[] segments = path.split("_");
						String dirName = "";

						for (int i = 0; i < segments.length - 3; i++) {
							dirName += segments[i] + "_";
						}

						dirName = dirName.substring(0, dirName.length() - 1);
						dirName = dirName.replaceAll("\\/", "/");

						int slashIdx = dirName.indexOf("/");

						path = dirName.substring(slashIdx + 1);

						slashIdx = path.indexOf("/");

						path = path.substring(slashIdx + 1);
					}

					if (matPath == "invalid" && !materialDirs.isEmpty()) {
						matPath = folderScanner.resolve(path);
					}

					// Fall back to the vpk index.
					if (matPath == "invalid" && !vpkFiles.isEmpty()) {
						matPath = propFinder.getMaterialPath(path);
					}

					// Both the row and the results key use texturePath, the name as read from the
					// lump, and not the shortened lookup path.
					if (matPath == "invalid") {
						window.table.addRow(new String[] { texturePath, "missing surfaceprop", "Select..."});
						issues++;
					}
					else {
						results.put(texturePath, matPath);
					}
				}				
			}
			
			return issues;
		}
		catch (Exception e) {
			// This also covers a missing lump or a lump of another type, which fails at the cast
			// before any entry is read.
			throw new SurfacepropException("Unable to extract surfaceprop information.", e);
		}
	}

	@Override
	protected final Object runTask() throws SurfacepropException {				
		return runTest();
	}
	
	@Override
	protected final void onResult(Object result) {
		// runTest never returns a negative count, so in practice the report below always runs;
		// only a negative count would skip it.
		Integer issues = (Integer) result;

		propFinder = null;
		vmtScanner = null;
	
		if (issues < 0) {
			return;
		}

		String info = "<html><b>Found " + issues + " issues.</b><br><br>";

		if (issues > 0) {
			info += "All issues <b>need</b> to be resolved before protecting the bsp.<br>Please add all vmt locations and <b>only continue once there are 0 issues!</b>";

			AppGlobals.logger.error("Bsp Testing failed", info + "</html>");
		}
		else {
			AppGlobals.logger.info("Bsp Testing successful", info + "</html>");
		}

		// Mark every issue row.
		window.issueRows = new HashSet();
		
		// Indices 0 to issues-1 are marked, and these match the rows runTest appended only when
		// the table had no rows before the test.
		for (int i = 0; i < issues; i++) {
			window.issueRows.add(i);
		}
		window.issueLabel.setText("Issues: " + issues);
	}
}
