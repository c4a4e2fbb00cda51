/*
 * Immutable singly linked list whose nodes share tails: prepend puts one node in front of an
 * existing list, and removal rebuilds only the nodes ahead of the removed element. One shared
 * EMPTY node with size 0 ends every list, and iteration stops on reaching it.
 */
package persistent;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class ConsList<E> implements Iterable<E> {
  private static final ConsList EMPTY = new ConsList();

  final E head;
  final ConsList<E> tail;

  private final int size;

  private ConsList() {
    this.size= 0;
    this.head= null;
    this.tail= null;
  }
  private ConsList(E head, ConsList<E> tail) {
    this.head= head;
    this.tail= tail;
    // Size is cached per node as the tail's size plus one, so size() takes constant time and
    // hasNext can detect the EMPTY end.
    this.size= tail.size+1;
  }

  public static <E> ConsList<E> empty() {
    return EMPTY;
  }

  private Iterator<E> iteratorFrom(int index) {
    return new ConsIterator<E>(nodeAt(index));
  }

  private static class ConsIterator<E> implements Iterator<E> {
    private ConsList<E> current;

    public ConsIterator(ConsList<E> current) {
      this.current= current;
    }

    @Override public boolean hasNext() {
      return current.size > 0;
    }

    @Override public E next() {
      E result= current.head;
      current= current.tail;
      return result;
    }

    @Override public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  private ConsList<E> without(Object e) {
    if (size == 0) return this;
    else if (head.equals(e)) return tail;
    else {
      ConsList<E> newTail= tail.without(e);
      // When nothing further down was removed, the same node is returned, so an unchanged list
      // keeps its identity.
      if (newTail == tail) return this;
      else return new ConsList<E>(head, newTail);
    }
  }

  private ConsList<E> nodeAt(int index) {
    if (index < 0 || index > size) throw new IndexOutOfBoundsException();
    else if (index == 0) return this;
    else return tail.nodeAt(index - 1);
  }

  public ConsList<E> removeAt(int index) {
    // Removes the first element that equals the value at index, so with duplicates an earlier
    // equal element is the one dropped.
    return without(get(index));
  }

  public ConsList<E> prepend(E element) {
    return new ConsList<E>(element, this);
  }

  public E get(int index) {
    if (index < 0 || index > size) throw new IndexOutOfBoundsException();
    try {
      return iteratorFrom(index).next();
    }
    catch (NoSuchElementException ex) {
      throw new IndexOutOfBoundsException("Index: "+index);
    }
  }

  @Override public Iterator<E> iterator() {
    return iteratorFrom(0);
  }

  public int size() {return size;}
}
