package app;

import exceptions.VpkException;
import lombok.SneakyThrows;
import main.AppGlobals;
import ui.MainFrame;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

// Acts as a dialog for choosing one of the sources on a format that the model understands
public final class SourceChooser {
	private DefaultTableModel tableModel;
	
	// Helper to open a URL in a web browser
	@SneakyThrows
	public static void openUrl(String URL) {
		// Malformed URLs throw a checked exception, which @SneakyThrows rethrows unchecked; if
		// browsing is unsupported, nothing happens.
		URI uri = new URL(URL).toURI();
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if(desktop!=null && desktop.isSupported(Desktop.Action.BROWSE)){
			desktop.browse(uri);
		}
	}
	
	public SourceChooser(DefaultTableModel tableModel) {
		this.tableModel = tableModel;
	}
	
	public final void chooseSource() throws VpkException {
		// Empty message pane, never displayed
		JOptionPane optionPane = new JOptionPane();
		optionPane.setMessage("");
		
		// Combobox for choosing the source
		String[] choices = {"Select a type...","Auto from Steam library","Pakfile","Local Folder","Vpk Archive"};
		JComboBox<String> sourceTypeChoice = new JComboBox<String>(choices);
		sourceTypeChoice.setSelectedIndex(0);
		
		// Display the combobox
		JOptionPane.showMessageDialog(MainFrame.frame, sourceTypeChoice, "Specify a material ressource location", JOptionPane.QUESTION_MESSAGE);
		
		// Do different stuff based on the selected source type
		switch (sourceTypeChoice.getSelectedIndex()) {
			case 1: // Steam auto-scan
				scanSteamLibrary();
			break;
			case 2: // Pakfile lump
				addSource(new String[] { "Pakfile","Pakfile lump of selected .bsp"});
			break;
			case 3: // Custom Content Folder
				JFileChooser fileChooser = new JFileChooser();
				
				// Set initial directory
				fileChooser.setCurrentDirectory(new File(AppGlobals.userHome));
				fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				
				// Let user pick folder
				if (fileChooser.showOpenDialog(MainFrame.frame) == JFileChooser.APPROVE_OPTION) {
					String path = fileChooser.getSelectedFile().getAbsolutePath();
							
					// Update user directory
			        AppGlobals.userHome = path;
					
					// "\\materials" is 10 characters long, so "C:\\mod\\materials" is cut back to
					// "C:\\mod"; the check only matches backslash separators.
					if (path.endsWith("\\materials")) { // If user accidentally picked materials folder, fix
						path = path.substring(0,path.length()-10);
					}
					
					addSource(new String[] { "Local Folder",path});
				}
				
			break;
			case 4: // Vpk Archive
				JFileChooser archiveChooser = new JFileChooser();
				
				// Set initial directory
				archiveChooser.setCurrentDirectory(new File(AppGlobals.userHome));
				archiveChooser.setFileFilter(new FileNameExtensionFilter("Valve Pack (*.vpk)", "vpk"));
				
				if (archiveChooser.showOpenDialog(MainFrame.frame) == JFileChooser.APPROVE_OPTION) {
					File selected = archiveChooser.getSelectedFile();
					// Actual content is in dir.vpk files
					if (selected.getName().endsWith("_dir.vpk")) {
						String path = selected.getAbsolutePath();
						
						// Update user directory
				        AppGlobals.userHome = path;
				        
						addSource(new String[] { "VPK",path});
					} else {
						throw new VpkException("Selected archive must be a _dir.vpk.");
					}
				}
			break;
			default:
			break;
		}
	}
	
	// Try to add a source to the GUI table model
	private void addSource(String[] items) {
		// Duplicates are detected by the path in column 1 only, so the same path is never added
		// twice, even under a different type label.
		boolean alreadyContained = false;
		
		// Make sure it's not contained already
		for (int row = 0; row<tableModel.getRowCount(); row++) {
			if (((String)tableModel.getValueAt(row, 1)).equals(items[1])) {
				alreadyContained = true;
				break;
			}
		}
		
		if (!alreadyContained) {
			tableModel.addRow(items);
			tableModel.fireTableDataChanged();
		}
	}
	
	// Scan a selected steam library folder for directories with resource dlls (bsppack) and add them
	private void scanSteamLibrary() {		
		JFileChooser fileChooser = new JFileChooser();
		
		// Set initial directory
		fileChooser.setCurrentDirectory(new File(AppGlobals.userHome));
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		if (fileChooser.showOpenDialog(MainFrame.frame) == JFileChooser.APPROVE_OPTION) {
	        AppGlobals.userHome = fileChooser.getSelectedFile().getAbsolutePath();
	        
	        // The path is built with backslashes, so the check only works on Windows-style file
	        // systems.
	        File steamapps = new File(AppGlobals.userHome+"\\steamapps\\common\\");
	        
	        if (!steamapps.exists()) {
	        	AppGlobals.logger.error("Invalid Steam Folder", "Please select a valid Steam installation path.");
	        	return;
	        }
			
			// Scan all directories one level below for bsppack.dll
			for (File libraryDir : steamapps.listFiles()) {
				File possibleBsppackDll = new File(libraryDir+"\\bin\\bsppack.dll");
				if (possibleBsppackDll.exists()) {
					// Search that library recursively
					scanVpkFolder(libraryDir);
				}
			}
	    }
	}
	
	// Fills up the current vpk lookup with valid files, making recursive calls if necessary
	private void scanVpkFolder(File libraryDir) {
		// This descends into every subdirectory with no depth limit; every file ending in
		// "_dir.vpk" at any depth is added.
		for (File possibleVpk : libraryDir.listFiles()) {
			String absolutePath = possibleVpk.getAbsolutePath();
			
			if (absolutePath.endsWith("_dir.vpk")) {
				addSource(new String[] { "VPK",possibleVpk.getAbsolutePath()});
			} else {
				if (possibleVpk.isDirectory()) {
					scanVpkFolder(possibleVpk);
				}
			}
		}
	}
}
