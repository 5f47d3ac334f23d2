/*
 * Copies the given extras into its own map when built, then reads and writes keys straight on that
 * map.
 */
package viewmodel

public class MutableCreationExtras(initialExtras: CreationExtras = Empty) : CreationExtras() {
  init {
    this@MutableCreationExtras.asMap().putAll(initialExtras.asMap())
  }

  public override operator fun `get`(key: Key<*>): Any? = asMap()[key]

  public operator fun `set`(key: Key<*>, value: Any?) {
    asMap()[key] = value
  }
}
