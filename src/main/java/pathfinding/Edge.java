package pathfinding;

/**
 * A directed edge of a graph from one node to another, with the cost of going along it
 *
 * @param <T> type of the node values
 */
public final class Edge<T> {

    /**
     * id of the edge
     */
    public final int id;
    /**
     * node the edge starts at
     */
    public final Node<T> start;
    /**
     * node the edge leads to
     */
    public final Node<T> end;
    /**
     * cost of going along the edge
     */
    public final double cost;

    /**
     * Create an edge
     *
     * @param id    id of the edge
     * @param start node the edge starts at
     * @param end   node the edge leads to
     * @param cost  cost of going along the edge
     */
    public Edge(final int id, final Node<T> start, final Node<T> end, final double cost) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "Edge(" + this.start + " -> " + this.end + ", cost=" + this.cost + ")";
    }
}
