/*
 * Finds a material's surface property by trying each search directory's materials folder in order.
 * The first existing file decides: its surface property is returned, or, if it includes another
 * material, the search restarts from the first directory under the new name.
 */
package app.material;

import bsp.surfaceprop.VmtParser;

import exceptions.SurfacepropException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public final class MaterialResolver {
    private ArrayList searchPaths;
    
    /**
     * The list is kept as given and is read on every resolve call.
     */
    public MaterialResolver(ArrayList searchPaths) {
        this.searchPaths = searchPaths;
    }
    
    public final String resolve(String materialName) throws SurfacepropException {
        // a redirect restarts the search over all paths with the new name
        search:
        while(true) {
            // Turns escaped "\/" sequences into "/".
            materialName = materialName.replace("\\/", "/");
            
            String vmtFileName = materialName + ".vmt";
            
            for(Iterator iter = searchPaths.iterator(); iter.hasNext();) {
                
                    String searchPath = (String)iter.next();
                    
                    // For example search path "game" and name "metal/plate" give
                    // "game/materials/metal/plate.vmt".
                    String absolutePath = searchPath + "/materials/" + vmtFileName;
                    
                    File resolvedFile = new File(absolutePath);
                    
                    String content = "";
                    
                    // A missing file moves on to the next search path.
                    if(resolvedFile.isFile()) {
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(resolvedFile)));
                            String line = reader.readLine();
                            while(line != null) {
                                // readLine drops line terminators, so lines are joined with no
                                // separator.
                                content  = content + line;
                                line = reader.readLine();
                            }
                            
                            reader.close();
                            
                        } catch(IOException ioe) {
                            throw new SurfacepropException("Unable to read " + resolvedFile.getAbsolutePath(), ioe);
                        }
                        
                        
                        VmtParser parser = new VmtParser();
                        
                        String inc = parser.getInclude(content);
                        
                        if(inc == null) {
                            return parser.getSurfaceProp(content);
                        } else {
                            // redirect in a nutshell
                            materialName = inc.replace(".vmt", "");
                            continue search;
                        }
                    }
     
            }
            
            // Reached only when no search path holds the file.
            return "invalid";
        }
    }
}
