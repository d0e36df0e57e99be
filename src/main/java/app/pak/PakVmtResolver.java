package app.pak;

import app.bsp.BspFile;

import bsp.lump.LumpType;
import bsp.lump.PakfileLump;

import bsp.surfaceprop.PatternMatcher;
import bsp.surfaceprop.VmtParser;

import exceptions.PakfileException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Finds .vmt text inside the BSP's pakfile lump by searching for the file name in the raw bytes.
 */
public final class PakVmtResolver {
    private byte[] pakData;
    private PatternMatcher vmtSearcher;
    
    public PakVmtResolver(BspFile bsp) {
        pakData = ((PakfileLump)bsp.lumpData.get(LumpType.PAKFILE)).data;
        vmtSearcher = new PatternMatcher(pakData, ".vmt".getBytes(), false);
        
        int start = vmtSearcher.getFirstMatch();
        int end = vmtSearcher.getLastMatch();
        
        // When ".vmt" occurs at all, the bytes searched are cut down to the part from 128 bytes
        // before the first occurrence to the end of the last one. The searcher is made anew on
        // them, so that its hints are offsets in the cut bytes.
        if(start != -1 && end != -1) {
            int optimizedStart = Math.max(0, start-128);
            // Adds the 4 bytes of ".vmt", taking the last match to be its start offset.
            int optimizedEnd = end + 4;
            
            pakData = Arrays.copyOfRange(pakData, optimizedStart, optimizedEnd);
            vmtSearcher = new PatternMatcher(pakData, ".vmt".getBytes(), false);
        }
    }
    
    public final String resolve(String materialName) throws PakfileException {
        
        // The name is lower-cased and trimmed first, so the search only finds lower-case names in
        // the pak.
        materialName = materialName.toLowerCase();
        materialName = materialName.trim();
        String vmtFileName = materialName + ".vmt";
        
        vmtSearcher.setPattern(vmtFileName.getBytes());
        ArrayList offsets = vmtSearcher.getMatches();
        
        if(offsets == null) {
            return "invalid";
        } else {
            return resolveOffsets(offsets);
        }
    }
    
    /**
     * Tries every offset in turn and returns the first result that is not "default".
     */
    private String resolveOffsets(ArrayList offsets) throws PakfileException {
        if(offsets.size() == 0) return "invalid";
        
        for(Iterator iter = offsets.iterator(); iter.hasNext();) {
            int match = ((Integer)iter.next()).intValue();
            String content = null;
            
            byte[] contentBytes = new byte[512];

            // copy up to the next "PK" zip header, or to the end of the bytes
            for(int j=0, k=0; j < 512 && match + j < pakData.length; j++) {
                if(pakData[match+j] == 'P' && match + j + 1 < pakData.length && pakData[match + j + 1] == 'K') break;

                contentBytes[k++] = pakData[match+j];
            }

            try {
                // Unused bytes stay zero and are dropped by trim().
                content = new String(contentBytes, "US-ASCII").trim().toLowerCase();

            } catch(UnsupportedEncodingException uee) {
                throw new PakfileException("Unsuppported char.", uee);
            }

            VmtParser parser = new VmtParser();

            String inc = parser.getInclude(content);
            String resolved;

            if(inc == null) {
                resolved = parser.getSurfaceProp(content);
            } else {
                // redirect in a nutshell
                resolved = resolve(inc.replace(".vmt", ""));
            }
            
            // a "default" result moves on to the next match
            if(resolved != "default") {
                return resolved;
            }
        }
        
        // Also returned when every match gave "default".
        return "invalid";
    }
}
