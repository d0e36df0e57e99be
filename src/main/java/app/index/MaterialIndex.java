/*
 * Builds a lookup from material paths to surface property values by reading packed-archive
 * directory files. For each path given, readVmtIndex finds the listing that follows a NUL-framed
 * "vmt" marker and groups its entries by archive index. loadEntries then assembles each entry's
 * text, either the preload bytes alone or those followed by a slice of the numbered archive, and
 * hands it to register. Materials that include another are set aside and filled in by resolveAll,
 * which runs once every file is loaded, before getMaterialPath serves lookups.
 */
package app.index;

import app.binary.BinaryReader;

import app.bsp.LumpTable;

import bsp.surfaceprop.PatternMatcher;
import bsp.surfaceprop.VmtParser;

import exceptions.ByteManipulationException;
import exceptions.VpkException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public final class MaterialIndex {
    /**
     * Lowercased entry path to parsed surface property, or, for a redirect, to the result of
     * looking up its target, which may be "invalid".
     */
    private HashMap materialMap;
    /**
     * Each element is a String[2] of referring path and include target, waiting for resolveAll.
     */
    private ArrayList redirects;
    
    public MaterialIndex(ArrayList files) throws ByteManipulationException, VpkException, IOException  {
        materialMap = new HashMap();
        redirects = new ArrayList();
        
        // With null input the index stays empty, so every lookup returns "invalid".
        if(files == null) return;
        
        for(Iterator iter = files.iterator(); iter.hasNext();) {
            String filePath = (String)iter.next();
            
            // A file without the marker yields null and is skipped; a read failure throws and
            // aborts construction.
            HashMap archiveEntries = readVmtIndex(filePath);
            
            if(archiveEntries == null) {
                continue;
            }
            
            loadEntries(archiveEntries);
            
            
        }
        
        resolveAll();
    }
    
    /**
     * Keys are stored lowercased under "materials/", so "Metal/Plate" looks up
     * "materials/metal/plate".
     */
    public final String getMaterialPath(String filePath) {
        String key = "materials/" + filePath.toLowerCase();
        
        if(!materialMap.containsKey(key)) return "invalid";
        else return (String)materialMap.get(key);
    }
    
    private static HashMap readVmtIndex(String filePath) throws VpkException {
        try {
            File target = new File(filePath);
            byte[] file = Files.readAllBytes(target.toPath());
            
            // "vmt" framed by NUL bytes
            byte[] pattern = new byte[5];
            pattern[1] = 'v';
            pattern[2] = 'm';
            pattern[3] = 't';
            
            PatternMatcher matcher = new PatternMatcher(file, pattern, true);
            
            int match = matcher.getFirstMatch();
            
            if(match == -1) {
                return null;
            }
            
            // Skips the five pattern bytes so reading starts just past the marker's closing NUL.
            match = match+5;
            
            BinaryReader reader = new BinaryReader(file, match);
            
            HashMap archives = new HashMap();
            String dir;
            
            // The outer list is directories, the inner list the names in each; an empty string
            // read ends each list.
            while(!((dir = reader.readString()).isEmpty())) {
                String name;

                while(!((name = reader.readString()).isEmpty())) {
                    PackEntry entry = new PackEntry(filePath);
                    
                    entry.setPath(dir + "/" + name);

                    // Checksum and terminator are read only to step past them; each record is
                    // 4+2+2+4+4 bytes plus 2, then preloadBytes of inline data.
                    int crc32 = reader.readInt();
                    short preloadBytes = reader.readShort();
                    short index = reader.readShort();
                    int entryOffset = reader.readInt();
                    int entryLength = reader.readInt();
                    
                    byte[] terminator = reader.readBytes(2);
                    
                    entry.setArchiveIndex(index);
                    entry.setOffset(entryOffset);
                    entry.setLength(entryLength);
                    // Preload bytes sit right after the record, so they must be consumed before
                    // the next name is read.
                    entry.setPrefix(decodeAscii(reader.readBytes(preloadBytes)));
                    
                    if(!archives.containsKey((int)index)) {
                        archives.put((int)index, new ArrayList());
                    }
                    
                    ArrayList targetList = (ArrayList)archives.get((int)index);
                    targetList.add(entry);
                }
            }
            
            return archives;
        } catch(Exception e) {
            throw new VpkException("Unable to read " + filePath + ".", e);
        }
    }
    
    private void loadEntries(HashMap archiveEntries) throws ByteManipulationException, IOException {
        for(Iterator iter = archiveEntries.keySet().iterator(); iter.hasNext();) {
            int index = ((Integer)iter.next()).intValue();
            
            // Entries with this index have no archive slice; their preload text is their whole
            // content.
            if(index == 0x7fff) {
                // loose files
                ArrayList looseFiles = (ArrayList)archiveEntries.get(index);
                
                for(Iterator iter2 = looseFiles.iterator(); iter2.hasNext();) {
                    PackEntry entry = (PackEntry)iter2.next();
                    
                    register(entry.getPath(), entry.getPrefix());
                }
                continue;
            }
            
            ArrayList currentEntries = (ArrayList)archiveEntries.get(index);
            
            // drop the last 8 characters of the source path and append the archive number
            String vpkDir = ((PackEntry)currentEntries.get(0)).getSourcePath();
            // For example "hl2/pak01_dir.vpk" with index 3 becomes "hl2/pak01", then
            // "hl2/pak01_003.vpk".
            vpkDir = vpkDir.substring(0, vpkDir.length() - 8);
            
            vpkDir = vpkDir + "_" + String.format("%03d", ((PackEntry)currentEntries.get(0)).getArchiveIndex()) + ".vpk";
            
            File archive = new File(vpkDir);
            // Each archive is read whole once and shared by all entries with its index.
            byte[] archiveContent = Files.readAllBytes(archive.toPath());
            
            for(Iterator iter2 = currentEntries.iterator(); iter2.hasNext();) {
                PackEntry entry = (PackEntry)iter2.next();
                
                byte[] materialData = LumpTable.copyRange(archiveContent, entry.getOffset(), entry.getLength());
                
                // Preload text comes first, then the archive bytes decoded with the platform
                // default charset.
                String concatenatedContent = entry.getPrefix() + new String(materialData);
                
                register(entry.getPath(), concatenatedContent);
            }
        }
    }
    
    /**
     * Targets are looked up in the filled map, so an include may point into any loaded file; a
     * target not found stores "invalid".
     */
    private void resolveAll() {
        for(Iterator iter = redirects.iterator(); iter.hasNext();) {
                String[] redirect = (String[])iter.next();

                // Stores under the referring material's path the value looked up for its include.
                // getInclude gives that path inside the materials folder, with its ".vmt".
                materialMap.put(redirect[0], getMaterialPath(redirect[1].replace(".vmt", "")));
        }
    }
    
    private void register(String filePath, String content) {
        VmtParser parser = new VmtParser();
                    
        // A non-null include defers this material's value to resolveAll.
        String inc = parser.getInclude(content);

        if(inc == null) {
            String resolved = parser.getSurfaceProp(content);

            materialMap.put(filePath.toLowerCase(), resolved);
        } else {
            // The path of the file that refers to the include target, then the target.
            redirects.add(new String[] { filePath.toLowerCase(), inc });
        }
    }
    
    private static String decodeAscii(byte[] buffer) throws VpkException {
        try {
            // trim drops leading and trailing characters up to the space, which includes NUL
            // padding.
            return new String(buffer, "US-ASCII").trim();
        } catch(UnsupportedEncodingException uee) {
            throw new VpkException("Unsupported char.", uee);
        }
    }
}
