/*
 * get walks down by comparing keys. plus rebuilds only the nodes on the path to the key, and
 * balanced restores the AVL height rule at each of them on the way back up. Nodes never change
 * once built, so old and new maps share every untouched subtree.
 */
package persistent;

/**
 * Persistent map from int keys, kept as an immutable AVL tree. Plus copies only the path to the
 * changed node and shares the rest, so older versions stay valid, and keys that come in order still
 * give a tree of logarithmic height.
 */
public final class IntTreePMap<V> {
  /**
   * One shared empty map for every V: with a null root it holds no values, which is what lets
   * empty() cast it unchecked.
   */
  private static final IntTreePMap EMPTY= new IntTreePMap(null);

  private final Node<V> root;

  private IntTreePMap(Node<V> root) {
    this.root= root;
  }

  public static <V> IntTreePMap<V> empty() {
    @SuppressWarnings("unchecked")
    IntTreePMap<V> result= EMPTY;
    return result;
  }

  /** The value under key, or null when there is none. */
  public V get(int key) {
    Node<V> node= root;
    while (node != null) {
      if (key < node.key) node= node.left;
      else if (key > node.key) node= node.right;
      else return node.value;
    }
    // A key stored with a null value also gives null, so the two cases look the same.
    return null;
  }

  public IntTreePMap<V> plus(int key, V value) {
    return new IntTreePMap<V>(Node.plus(root, key, value));
  }

  private static final class Node<V> {
    final int key;
    final V value;
    final Node<V> left;
    final Node<V> right;
    final int height;

    Node(int key, V value, Node<V> left, Node<V> right) {
      this.key= key;
      this.value= value;
      this.left= left;
      this.right= right;
      // The height is computed once from the children, which are final, so it never goes stale.
      this.height= Math.max(height(left), height(right)) + 1;
    }

    static int height(Node<?> node) {
      return node == null ? 0 : node.height;
    }

    static <V> Node<V> plus(Node<V> node, int key, V value) {
      if (node == null) return new Node<V>(key, value, null, null);
      else if (key < node.key) return balanced(node.key, node.value, plus(node.left, key, value), node.right);
      else if (key > node.key) return balanced(node.key, node.value, node.left, plus(node.right, key, value));
      else return new Node<V>(key, value, node.left, node.right);
    }

    /**
     * Builds the node, rotating once or twice when one side is more than one level taller.
     */
    private static <V> Node<V> balanced(int key, V value, Node<V> left, Node<V> right) {
      if (height(left) > height(right) + 1) {
        // Inserting 3, 1, 2 leaves 3 with left child 1, whose right child is 2; the inner side is
        // the taller one, so the double rotation below makes 2 the root over 1 and 3.
        if (height(left.left) >= height(left.right))
          return new Node<V>(left.key, left.value, left.left, new Node<V>(key, value, left.right, right));
        Node<V> mid= left.right;
        return new Node<V>(mid.key, mid.value, new Node<V>(left.key, left.value, left.left, mid.left), new Node<V>(key, value, mid.right, right));
      }
      if (height(right) > height(left) + 1) {
        // Keys 1, 2, 3 inserted in order leave 1 with right child 2 and its right child 3; the
        // outer side is taller, so one rotation gives root 2 with children 1 and 3.
        if (height(right.right) >= height(right.left))
          return new Node<V>(right.key, right.value, new Node<V>(key, value, left, right.left), right.right);
        Node<V> mid= right.left;
        return new Node<V>(mid.key, mid.value, new Node<V>(key, value, left, mid.left), new Node<V>(right.key, right.value, mid.right, right.right));
      }
      return new Node<V>(key, value, left, right);
    }
  }
}
