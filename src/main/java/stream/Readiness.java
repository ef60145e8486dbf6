package stream;

/**
 * Indicates whether an item is ready for use.
 */
@Deprecated
public interface Readiness {
	/**
	 * Returns true if this item is ready.
	 * 
	 * @return true if this item is ready.
	 */
	public boolean isReady();

}
