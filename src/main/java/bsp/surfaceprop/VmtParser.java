package bsp.surfaceprop;

public final class VmtParser {
	private String[] terminators = {"proxies", "//", "$", "%", "}", "{", "insert", "replace" };
	private String[] protectedShaders = {"vertexlitgeneric", "sky", "sky_dx6", "sky_dx9", "sky_hdr_dx9" };
	private String[] skyKeys = {"$surfaceprop2", "%compilesky", "%compile2dsky" };
	private String[] skipTextures = {"_rt_Camera" };
	
	/**
	 * Returns null when the text has no "include"; otherwise it drops the first 10 characters of
	 * the extracted value, all of a shorter one.
	 */
	public final String getInclude(String rawVmt) {
		if (rawVmt.contains("include")) {
			String include = extractValue(rawVmt, "include");
			return include.substring(Math.min(10, include.length()));
		}
		else {
			return null;
		}
	}
	
	public final String getSurfaceProp(String rawVmt) {
		String vmt = rawVmt.toLowerCase();
		
		boolean protectedShader = false;
		
		// Avoid us from protecting unimportant shit.
		for (String shader: protectedShaders) {
			// A shader name counts only if it appears before the first "{", in the shader header.
			// When the text has no "{", this test never passes.
			int shaderIdx = vmt.indexOf(shader);
			
			if (shaderIdx != -1) {
				if (shaderIdx < vmt.indexOf("{")) {
					protectedShader = true;
					break;
				}
			}
		}
		
		if (protectedShader) {
			// "donttouchme" marks materials that must be left as they are.
			return "donttouchme";
		}
		
		boolean skyFound = false;
		
		// Avoid us from protecting unimportant sky characteristics that might be cluttering the output data.
		for (String skyKey: skyKeys) {
			if (vmt.contains(skyKey)) {
				skyFound = true;
				
				break;
			}
		}
		
		if (skyFound) {
			return "donttouchme";
		}
		
		// See if we need to skip the texture because of reasons..
		boolean hasKey = false;
		
		for (String key: skipTextures) {
			if (vmt.contains(key.toLowerCase())) {
				hasKey = true;
				
			    break;
			}
		}
		
		if (hasKey) {
			return "donttouchme";
		}
		
		return extractValue(vmt, "$surfaceprop");
	}
	
	/**
	 * Returns "default" when the token is absent. Otherwise quotes become spaces and the text is
	 * cut at the first occurrence of each terminator in turn, so only the value text after the
	 * token remains.
	 */
	private String extractValue(String vmt, String token) {
		// The file does not contain the value for this information.
		int index = vmt.indexOf(token);
		
		if (index == -1) {
			return "default";
		}

		String result = vmt.substring(index + token.length()).replace("\"", " ");
			
		for (String terminator: terminators) {
			if (result.contains(terminator)) {
				result = result.substring(0, result.indexOf(terminator));
			}
		}
		
		return result.trim();
	}
}
