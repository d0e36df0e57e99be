/*
 * Guesses a surfaceprop name for a material path by looking for keywords inside it. classify walks
 * the categories and returns the first one with a keyword that occurs in the path. When no keyword
 * occurs, it returns "Select...", which is the same placeholder BspTestTask puts in unresolved
 * rows.
 */
package bsp.surfaceprop.keyword;

import java.util.HashMap;
import java.util.Set;

public final class KeywordClassifier {

	/**
	 * Built by double-brace initialization, which makes an anonymous HashMap subclass. Keys are
	 * surfaceprop names and values are keyword arrays, all in lower case, so a path must be
	 * lower-cased for a match.
	 */
	private static final HashMap keywordTable = new HashMap() {{
		put("item", new String[] { 
			"item","crowbar","grenade","paintcan","popcan","weapon"
		});
		put("ladder", new String[] { 
			"ladder"
		});
		put("default", new String[] { 
			"player","trigger","tool"
	    });
		put("rock", new String[] { 
			"rock","baserock","boulder","rubble","stone","mineral"
	    });
		put("brick", new String[] { 
			"brick","cinder"
	    });
		put("concrete", new String[] { 
			"concrete","asphalt","street","blacktop","tarmac","bitumen","runway","road"
	    });
		put("metal", new String[] { 
			"metal","canister","gunship","strider","chain"
	    });
		put("wood", new String[] { 
			"wood","plank","box","crate","furniture","lumber","timber"
	    });
		put("rubber", new String[] { 
			"rubber","tire","bouncy"
	    });
		put("plastic", new String[] { 
			"plastic","barrel"
	    });
		put("glass", new String[] { 
			"glass","bottle","flask","mirror","transparent","translucent","seethrough","light","fluorescent"
	    });
		put("dirt", new String[] { 
			"dirt","earth","muck","soil","mud"
	    });
		put("sand", new String[] { 
			"sand","beach","coast","shore"
	    });
		put("gravel", new String[] { 
			"gravel","pebbles"
	    });
		put("muscle", new String[] { 
			"muscle","antlion","beef","fat","meat"
	    });
		put("grass", new String[] { 
			"grass","straw","hay"
	    });
		put("paper", new String[] { 
			"paper","cardboard"
	    });
		put("plaster", new String[] { 
			"plaster"
	    });
		put("ice", new String[] { 
			"ice","frozen","crystal"
	    });
		put("snow", new String[] { 
			"snow"
	    });
		put("water", new String[] { 
            "water","lake","sea","ocean","wave","foam"
	    });
		put("slime", new String[] { 
			"slime","wade","goo"
	    });
		put("foliage", new String[] { 
			"foliage","leaf","flower","vegetation"
	    });
		put("carpet", new String[] { 
			"carpet","fabric","rug","textile"
	    });
		put("tile", new String[] { 
			"tile","pottery","shingle"
	    });
		put("computer", new String[] { 
			"computer","electronic","electric","device","console"
	    });
	}};

	/**
	 * Matching is case-sensitive and done on substrings, and HashMap iteration order is
	 * unspecified. For a path such as "metal_crate", either "metal" or "wood" can win. Short
	 * keywords also match inside other words: "ice" occurs in "device", so that path may give
	 * "ice" instead of "computer". A null path throws at contains.
	 */
	public static String classify(String path) {
        for (String surfaceProp: (Set<String>) keywordTable.keySet()) {
        	for (String keyword: (String[]) keywordTable.get(surfaceProp)) {
        		if (path.contains(keyword)) {
        			return surfaceProp;
        		}
        	}
        }
        
        return "Select...";
	}
}
