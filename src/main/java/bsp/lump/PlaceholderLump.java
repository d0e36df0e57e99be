/*
 * A lump type whose load() and save() both do nothing.
 */
package bsp.lump;

public final class PlaceholderLump extends LumpData {
	public PlaceholderLump() {
		super(LumpType.PLACEHOLDER);
	}

	@Override
	protected final void load() {
	}

	@Override
	public final void save() {
	}
}
