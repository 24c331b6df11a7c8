package app.graph;

import pathfinding.Edge;
import pathfinding.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A directed graph of nodes and the edges between them
 *
 * @param <T> type of the node values
 */
public abstract class Graph<T> {

    /**
     * nodes of the graph
     */
    public final Collection<Node<T>> nodes;
    /**
     * edges of the graph
     */
    public final List<Edge<T>> edges;
    /**
     * edges of the graph by the node they start at
     */
    private final Map<Node<T>, List<Edge<T>>> edgesByStart = new HashMap<>();

    /**
     * Create a graph
     *
     * @param nodes nodes of the graph
     * @param edges edges between the nodes
     */
    public Graph(final Collection<Node<T>> nodes, final List<Edge<T>> edges) {
        this.nodes = nodes;
        this.edges = edges;
        for (final Edge<T> edge : edges) {
            this.edgesByStart.computeIfAbsent(edge.start, node -> new ArrayList<>()).add(edge);
        }
    }

    /**
     * Get the edges leading away from a node
     *
     * @param node start node
     * @return edges starting at the node, empty if there are none
     */
    public List<Edge<T>> getEdgesOf(final Node<T> node) {
        final List<Edge<T>> result = this.edgesByStart.get(node);

        return result != null ? result : Collections.emptyList();
    }
}
