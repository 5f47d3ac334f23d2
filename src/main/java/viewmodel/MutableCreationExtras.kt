/*
 * Copies the given extras into its own map when built, then reads and writes keys straight on that
 * map.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package viewmodel

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.CreationExtras.Empty
import androidx.lifecycle.viewmodel.CreationExtras.Key

// The extras' backing map, which lifecycle keeps internal.
private fun CreationExtras.asMap(): MutableMap<Key<*>, Any?> = map

public class MutableCreationExtras(initialExtras: CreationExtras = Empty) : CreationExtras() {
  init {
    this@MutableCreationExtras.asMap().putAll(initialExtras.asMap())
  }

  public override operator fun <T> `get`(key: Key<T>): T? = asMap()[key] as T?

  public operator fun `set`(key: Key<*>, value: Any?) {
    asMap()[key] = value
  }
}
