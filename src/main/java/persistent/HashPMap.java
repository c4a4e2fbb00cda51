/*
 * Persistent hash map: an IntTreePMap indexed by key hashCode holds one ConsList of MapEntry pairs
 * per hash, for keys that share it. put builds a new HashPMap from buckets.plus and a rebuilt
 * bucket, leaving this instance's final fields untouched, and get scans one bucket with equals.
 */
package persistent;

public final class HashPMap<K, V> {
  private static final HashPMap EMPTY= new HashPMap(IntTreePMap.empty(), 0);

  private final IntTreePMap<ConsList<MapEntry<K, V>>>    buckets;
  private final int                        size;

  private HashPMap(IntTreePMap<ConsList<MapEntry<K, V>>> buckets, int size) {
    this.buckets= buckets;
    this.size= size;
  }

  public static <K, V> HashPMap<K, V> empty() {
    @SuppressWarnings("unchecked")
    HashPMap<K, V> result= EMPTY;
    return result;
  }

  private ConsList<MapEntry<K, V>> bucketAt(int i) {
    ConsList<MapEntry<K, V>> result= buckets.get(i);
    // A hash with no bucket reads as the empty list, so callers never handle null.
    return result == null ? ConsList.<MapEntry<K, V>>empty() : result;
  }

  private static <K, V> int indexOfKey(ConsList<MapEntry<K, V>> bucket, Object key) {
    ConsList<MapEntry<K, V>> currentBucket= bucket;
    int i = 0;
    while (currentBucket != null && currentBucket.size() > 0) {
      if (currentBucket.head.key.equals(key)) break;
      else {
        currentBucket= currentBucket.tail;
        i++;
      }
    }
    // Returns the entry's position in the bucket or -1, and put passes it to removeAt.
    if (currentBucket == null || currentBucket.size() == 0) return -1 ;
    else return i;
  }

  public V get(Object key) {
    // A null key throws NullPointerException here, and a null result means either no such key or a
    // key mapped to null.
    ConsList<MapEntry<K, V>> bucket = bucketAt(key.hashCode());
    while (bucket != null && bucket.size() > 0) {
      MapEntry<K, V> entry = bucket.head;
      if (entry.key.equals(key)) {
        return entry.value;
      }
      bucket = bucket.tail;
    }
    return null;
  }

  public HashPMap<K, V> put(K key, V value) {
    ConsList<MapEntry<K, V>> bucket= bucketAt(key.hashCode());
    int oldBucketSize= bucket.size();
    int index= indexOfKey(bucket, key);
    if (index != -1) bucket= bucket.removeAt(index);
    bucket= bucket.prepend(new MapEntry<K, V>(key, value));
    // Size changes by the bucket's growth. Replacing a key removes then prepends, a net change of
    // 0, while a new key adds 1.
    return new HashPMap<K, V>(buckets.plus(key.hashCode(), bucket), size - oldBucketSize + bucket.size());
  }
}
