/*
 * Immutable key-value pair whose equality and hash use both key and value, each null-aware, so
 * entries with equal keys but different values are unequal.
 */
package persistent;

import java.io.Serializable;

final class MapEntry<K, V> implements Serializable {
  public final K key;
  public final V value;

  public MapEntry(K key, V value){
    this.key= key;
    this.value= value;
  }
  @Override
  public boolean equals(Object other) {
    return other instanceof MapEntry && (key == null ? ((MapEntry)other).key == null : key.equals(((MapEntry)other).key)) && (value == null ? ((MapEntry)other).value == null : value.equals(((MapEntry)other).value));
  }
  @Override
  public int hashCode() {
    // XOR of the two hashes, with a null part counting as 0.
    return (key==null ? 0 : key.hashCode()) ^ (value==null? 0 : value.hashCode());
  }
  @Override public String toString() {
    return key+"="+value;
  }
}
