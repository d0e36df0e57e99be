/*
 * Holds one directory record: where its data lies in a numbered archive, its inline preload text,
 * its path and the directory file it came from.
 */
package app.index;

final class PackEntry {
    private int archiveIndex;
    private int offset;
    private int length;
    
    private String path;
    private String prefix;
    
    private String sourcePath;
    
    PackEntry(String sourcePath) {
        this.sourcePath = sourcePath;
    }
    
    /**
     * Lowercased and trimmed so it matches the lowercased keys used for lookups; a null argument
     * throws.
     */
    public final void setPath(String path) {
        this.path = path;
        this.path = this.path.toLowerCase();
        this.path = this.path.trim();
    }
    
    public final String getPath() {
        return path;
    }
    
    public final void setArchiveIndex(int i) {
        archiveIndex = i;
    }
    
    public final int getArchiveIndex() {
        return archiveIndex;
    }
    
    public final void setOffset(int i) {
        offset = i;
    }
    
    public final int getOffset() {
        return offset;
    }
    
    public final void setLength(int i) {
        length = i;
    }
    
    public final int getLength() {
        return length;
    }
    
    /**
     * Normalized the same way as the path, so the prefix is lowercase before it is parsed.
     */
    public final void setPrefix(String prefix) {
        this.prefix = prefix;
        this.prefix = this.prefix.toLowerCase();
        this.prefix = this.prefix.trim();
    }
    
    public final String getPrefix() {
        return prefix;
    }
    
    public final String getSourcePath() {
        return sourcePath;
    }
}
