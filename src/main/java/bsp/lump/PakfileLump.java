/*
 * Leaves the pakfile lump's bytes unparsed, since both load() and save() do nothing.
 */
package bsp.lump;

public final class PakfileLump extends LumpData {
	public PakfileLump() {
		super(LumpType.PAKFILE);
	}

	@Override
	protected final void load() {
	}

	@Override
	public final void save() {

	}
}
