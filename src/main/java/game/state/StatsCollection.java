package game.state;

/** The figures the info screens compute from the map, kept until the map or an option changes. */
public final class StatsCollection {
	/** The selection within the figures; -1 = none. */
	public int slotA = -1;
	public int slotB = -1;
	public int slotC = -1;
	public int lastIndex = -1;
	/** When the figures were computed; -1 = they are computed again when next shown. */
	public long lastTime = -1L;

	public void refresh() {
		lastTime = -1L;
	}
}
