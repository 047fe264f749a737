/*
 * Immutable pair holding a key string and its value.
 */
package app;

public final class KeyValue {
	public final String key;
	public final String value;

	public KeyValue(String k, String v) {
		this.key = k;
		this.value = v;
	}
}
