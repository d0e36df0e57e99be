package bsp.lump;

/**
 * Loading drops the raw bytes of this lump, so nothing of it is kept.
 */
public final class OriginalFaceLump extends LumpData {
	public OriginalFaceLump() {
		super(LumpType.ORIGINALFACES);
	}

	@Override
	protected final void load() {
		data = new byte[0];	// Original face data is discarded.
	}
}
