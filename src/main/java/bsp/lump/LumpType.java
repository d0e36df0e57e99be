package bsp.lump;

/**
 * The 64 lumps of a version 19-21 bsp directory, in directory order, followed by PLACEHOLDER.
 * entrySize is the record size that the fixed-record lumps split their data by, 0 for the rest.
 */
public enum LumpType {
	/**
	 * The ordinal is the directory index, so the constants must not be reordered. For example,
	 * EDGES at 4 bytes per record splits a 400-byte lump into 100 entries.
	 */
	ENTITIES(0), PLANES(0), TEXDATA(0), VERTEXES(0), VISIBILITY(0), NODES(0), TEXINFO(72), FACES(56),
	LIGHTING(0), OCCLUSION(0), LEAFS(0), FACEIDS(0), EDGES(4), SURFEDGES(0), MODELS(0), WORLDLIGHTS(0),
	LEAFFACES(0), LEAFBRUSHES(0), BRUSHES(12), BRUSHSIDES(8), AREAS(0), AREAPORTALS(0), PROPCOLLISION(0), CLUSTERS(0),
	PORTALVERTS(0), CLUSTERPORTALS(0), DISPINFO(0), ORIGINALFACES(0), PHYSDISP(0), PHYSCOLLIDE(0), VERTNORMALS(0), VERTNORMALINDICES(0),
	DISP_LIGHTMAP_ALPHAS(0), DISP_VERTS(0), DISP_LIGHTMAP_SAMPLE_POSITIONS(0), GAME_LUMP(0), LEAFWATERDATA(0), PRIMITIVES(0), PRIMVERTS(0), PRIMINDICES(0),
	PAKFILE(0), CLIPPORTALVERTS(0), CUBEMAPS(0), TEXDATA_STRING_DATA(0), TEXDATA_STRING_TABLE(4), OVERLAYS(0), LEAFMINDISTTOWATER(0), FACE_MACRO_TEXTURE_INFO(0),
	DISP_TRIS(0), PHYSCOLLIDESURFACE(0), WATEROVERLAYS(0), LEAF_AMBIENT_INDEX_HDR(0), LEAF_AMBIENT_INDEX(0), LIGHTING_HDR(0), WORLDLIGHTS_HDR(0), LEAF_AMBIENT_LIGHTING_HDR(0),
	LEAF_AMBIENT_LIGHTING(0), XZIPPAKFILE(0), FACES_HDR(0), MAP_FLAGS(0), OVERLAY_FADES(0), OVERLAY_SYSTEM_LEVELS(0), PHYSLEVEL(0), DISP_MULTIBLEND(0),
	/**
	 * Ordinal 64, one past the 64 directory lumps.
	 */
	PLACEHOLDER(0);

	public final int entrySize;

	LumpType(int entrySize) {
		this.entrySize = entrySize;
	}

	/**
	 * A new LumpData of the class written for this lump; every other lump passes its bytes
	 * through a PlaceholderLump untouched.
	 */
	public final LumpData createData() {
		// ORIGINALFACES, GAME_LUMP and PAKFILE have an entrySize of 0 yet have their own classes,
		// so their load builds its entries without the sized array.
		switch (this) {
			case ENTITIES: return new EntitiesLump();
			case TEXINFO: return new TexInfoLump();
			case FACES: return new FaceLump();
			case EDGES: return new EdgeLump();
			case BRUSHES: return new BrushLump();
			case BRUSHSIDES: return new BrushSideLump();
			case ORIGINALFACES: return new OriginalFaceLump();
			case GAME_LUMP: return new GameLump();
			case PAKFILE: return new PakfileLump();
			case TEXDATA_STRING_DATA: return new TexdataStringDataLump();
			case TEXDATA_STRING_TABLE: return new TexdataStringTableLump();
			default: return new PlaceholderLump();
		}
	}
}
