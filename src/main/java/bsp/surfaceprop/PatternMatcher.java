package bsp.surfaceprop;

import java.util.ArrayList;

/**
 * Finds every start offset of a pattern in a byte text, ignoring case on the text side only.
 * Uppercase text bytes are folded to lowercase and pattern bytes are not, so a pattern must be
 * lowercase to match. Everything is searched once at construction, and those first matches become
 * hints that let later searches skip ahead.
 */
public final class PatternMatcher {
	
	private byte[] text;
	private byte[] pattern;
	private boolean stopAtFirst;	
	private boolean initializing;
	
	// length needs to be specified separately as it varies depending on input.
	private int textLength;
	private int patternLength;
		
	private boolean searched;

	private ArrayList failure;
	private ArrayList matches;
	private ArrayList hints;
	
	public PatternMatcher(byte[] textBytes, byte[] patternBytes, boolean stopOnFirstFound) {
		failure = new ArrayList();
		matches = new ArrayList();
		hints = new ArrayList();
		
		text = textBytes; 
		pattern = patternBytes;
		stopAtFirst = stopOnFirstFound;

		textLength = text.length;
		patternLength = pattern.length;
		
		// Only used to tell the search function we are building the initial hints list!
		initializing = true;
		
		// Build the failure table and search the text for input matches
		buildFailure();
		search();
		
		// Keep the initial matches as hints for later searches.
		buildHints();
		
		// This is a last stage before the loading is complete.
		initializing = false;
	}

	/**
	 * Only runs a fresh search after setText or setPattern has cleared the matches. Once a search
	 * has found nothing, the matcher does not search again until the input changes.
	 */
	private void ensureSearched() {
		if (matches.isEmpty() && !searched) {
			buildFailure();
			search();
			searched = true;
		}
	}
	
	public final int getFirstMatch() {
		ensureSearched();
		
		if (matches.isEmpty()) {
			return -1;
		}
		else {
			return (int) matches.get(0);
		}
	}
	
	public final int getLastMatch() {
		ensureSearched();
		
		if (matches.isEmpty()) {
			return -1;
		}
		else {
			return (int) matches.get(matches.size()-1);
		}
	}
	
	/**
	 * Returns null rather than an empty list when nothing matched. The list handed back is the
	 * live internal one, which setText and setPattern clear.
	 */
	public final ArrayList getMatches() {
		ensureSearched();
		
		if (matches.isEmpty()) {
			return null;
		}
		else {
			return matches;
		}
	}
	
	public final void setText(byte[] newText) {
		text = newText;
		textLength = text.length;
		
		// Clear the searched entries since we try to make sure data arrives already prepared.
		matches.clear();
		searched = false;
	}
	
	public final void setPattern(byte[] newPattern) {
		pattern = newPattern;
		patternLength = pattern.length;
		
		// Clear the searched entries since we try to make sure data arrives already prepared.
		matches.clear();
		searched = false;
	}
	
	/**
	 * Bytes 65..90 are ASCII 'A'..'Z'; adding 32 gives the lowercase letter. For example, 'B' (66)
	 * matches pattern byte 'b' (98).
	 */
	private static boolean matchByte(byte textByte, byte patternByte) {
		if (textByte < 91 && textByte > 64) {
			textByte += 32;
		}
		
		if (textByte == patternByte) {
			return true;
		}
		
		return false;
	}
	
	private void buildHints() {
		for (Object obj: matches) {
			int match = (int) obj;
			hints.add(match);
		}
	}
	
	private void search() {
		int textCount = 0;
		int patternCount = 0;
		int hintCounter = 0;

		// Later searches run only when the first search produced at least one hint.
		if ((!initializing && hints.size() > 0) || initializing) {

			while (textCount < textLength && patternCount <= patternLength) {
				// Uppercase text bytes are folded to lowercase before comparing with the pattern byte.

				if (matchByte(text[textCount], pattern[patternCount])) {
					textCount++;
					patternCount++;

					// Since the the patterncount has reached the end of the pattern we know the text HAS the pattern.						
					if (patternCount == patternLength) {
						
						// so add the start position (the amount of items that the text is further along) to the match list.							
						matches.add(textCount - patternCount);
						
						// That's all for us.
						if (stopAtFirst) {
							return;
						}
						
						// The pattern can still occur multiple times in the text. So let's go to the next occurence and continue from there.
						// So set the patterncount to the max of 0 and the last entry in the failure list.
						patternCount = Math.max(0, (Integer) failure.get(patternCount));
					}
				}

				// On a mismatch fall back in the failure table; once it runs out, move on in the text.
				else {
					// Entry 0 is -1, so a mismatch on the first pattern byte gives -1. The text
					// then advances and the pattern restarts at 0.
					patternCount = (int) failure.get(patternCount);

					if (patternCount < 0) {
						textCount++;
						patternCount++;
					}
				}

				// Hint skipping only applies after initialization.
				if (!initializing) {
					// Once the scan is more than 128 bytes past the position 124 bytes before the current hint,
					// jump to 124 bytes before the next hint. The last hint is never left. The scan only
					// jumps forward: a next hint that close is passed where the scan stands.
					if ((textCount - Math.max(0, ((int) hints.get(hintCounter) - 124)) > 128) && (hintCounter < hints.size() - 1)) {

						if ((int) hints.get(hintCounter + 1) - 124 > textCount) {
							// The pattern count can start at 0. We really don't need to eat up memory by buffering the previous portions.
							textCount = (int) hints.get(hintCounter + 1) - 124;
							patternCount = 0;
						}

						hintCounter++;
					}
				}
			}
		}
	}

	/**
	 * Entry i is where matching resumes in the pattern after a mismatch at i, and -1 means advance
	 * the text. Bytes are compared through matchByte, so the same case folding applies here.
	 */
	private void buildFailure() {
		// Build the failure table
		int patternCount = 1;
		int adjacentMatch = 0;

		failure.clear();
		failure.add(-1);

		while (patternCount < patternLength) {
			// Same byte as at the fallback position: inherit its failure entry.
			if (matchByte(pattern[patternCount], pattern[adjacentMatch])) {
				failure.add((int) failure.get(adjacentMatch));
			}
			// Otherwise fall back until a matching prefix byte is found.
			else {
				failure.add(adjacentMatch);

				// Walks down the chain of shorter prefixes until one can be extended by the
				// current byte or the chain ends at -1.
				while ((adjacentMatch = (int) failure.get(adjacentMatch)) >= 0) {
					if (matchByte(pattern[patternCount], pattern[adjacentMatch])) {
						break;
					}
				}
			}

			patternCount++;
			adjacentMatch++;
		}

		if (!stopAtFirst) {
			failure.add(adjacentMatch);
		}
	}
}
