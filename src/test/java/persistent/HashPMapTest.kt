/*
 * Tests the persistent HashPMap: keys with equal hash codes stay separate, put returns a new map
 * while earlier maps keep their contents, and keys inserted in order still look up quickly and
 * without deep recursion.
 */
package persistent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HashPMapTest {
    @Test
    fun collidingKeysAndOldVersions() {
        assertEquals("Aa".hashCode(), "BB".hashCode())
        val one = HashPMap.empty<String, Int>().put("Aa", 1)
        val two = one.put("BB", 2)
        val three = two.put("Aa", 3)
        assertEquals(listOf(3, 2), listOf(three.get("Aa"), three.get("BB")))
        // earlier versions answer as before
        assertEquals(listOf(1, null), listOf(one.get("Aa"), one.get("BB")))
        assertEquals(1, two.get("Aa"))
        // replacing a key keeps one entry for it
        val size = HashPMap::class.java.getDeclaredField("size").apply { isAccessible = true }
        assertEquals(2, size.get(three))
    }

    @Test
    fun keysInOrderStayBalanced() {
        // Integer keys hash to themselves; a tree that became a list would overflow or crawl here
        var map = HashPMap.empty<Int, Int>()
        for (i in 0 until 200_000) map = map.put(i, -i)
        for (i in 0 until 200_000) assertEquals(-i, map.get(i))
        assertNull(map.get(200_000))
    }
}
