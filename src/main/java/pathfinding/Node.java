package pathfinding;

/**
 * A node of a graph, holding a value such as a map position. Nodes are equal when their values are
 * equal, so a node can be looked up with a fresh instance for the same value.
 *
 * @param <T> type of the value
 */
public final class Node<T> {

    /**
     * id of the node
     */
    public final int id;
    /**
     * value the node stands for
     */
    public final T value;

    /**
     * Create a node
     *
     * @param id    id of the node
     * @param value value the node stands for
     */
    public Node(final int id, final T value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Create the node for a value, with the value's hash code as id
     *
     * @param value value the node stands for
     * @param <T>   type of the value
     * @return node
     */
    public static <T> Node<T> of(final T value) {
        return new Node<>(value.hashCode(), value);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Node && this.value.equals(((Node<?>) other).value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return "Node(" + this.value + ")";
    }
}
