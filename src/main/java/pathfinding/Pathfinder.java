package pathfinding;

import android.util.Log;

import app.common.util.Point2;
import app.graph.Graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.ToDoubleBiFunction;

/**
 * A* search for the cheapest path between two nodes of a graph. Set the start node and the
 * options, then search a goal; the path found is left in {@link #path}.
 */
public final class Pathfinder {

    /**
     * graph to search in
     */
    public final Graph graph;
    /**
     * node to start the search at
     */
    public Node start;
    /**
     * only nodes this filter accepts are entered, if set
     */
    public Function<Node, Boolean> nodeFilter;
    /**
     * paths costing more are not followed
     */
    public double maxCost = Double.MAX_VALUE;
    /**
     * may the path take diagonal steps between map positions?
     */
    public boolean allowDiagonal = true;
    /**
     * estimate of the remaining cost between two nodes; it must not overestimate. Without one the
     * search is a plain cheapest-first search.
     */
    public ToDoubleBiFunction<Node, Node> heuristic;
    /**
     * log the effort of each search?
     */
    public boolean debug;
    /**
     * set by a search that left out paths because of the cost limit
     */
    public boolean aborted;
    /**
     * nodes of the path found by the last search, from the start to the goal, or null if there is
     * no path
     */
    public List<Node> path;

    /**
     * Create a path finder
     *
     * @param graph graph to search in
     */
    public Pathfinder(final Graph graph) {
        this.graph = graph;
    }

    /**
     * Search the cheapest path from the start node to the goal
     *
     * @param goal node to reach
     */
    public void search(final Node goal) {
        this.path = null;
        this.aborted = false;
        if (this.start == null || goal == null) {
            return;
        }

        final Map<Node, Double> costs = new HashMap<>();
        final Map<Node, Node> predecessors = new HashMap<>();
        final Set<Node> visited = new HashSet<>();
        final PriorityQueue<Candidate> open = new PriorityQueue<>();

        costs.put(this.start, 0.0);
        open.add(new Candidate(this.start, estimate(this.start, goal)));
        while (!open.isEmpty()) {
            final Node current = open.poll().node;

            if (!visited.add(current)) {
                continue;
            }
            if (current.equals(goal)) {
                this.path = collectPath(predecessors, current);
                break;
            }
            for (final Object item : this.graph.getEdgesOf(current)) {
                final Edge edge = (Edge) item;
                final Node next = edge.end;

                if (visited.contains(next) || (!this.allowDiagonal && isDiagonal(current, next))
                        || (this.nodeFilter != null && !Boolean.TRUE.equals(this.nodeFilter.apply(next)))) {
                    continue;
                }

                final double cost = costs.get(current) + edge.cost;

                if (cost > this.maxCost) {
                    this.aborted = true;
                } else if (cost < costs.getOrDefault(next, Double.MAX_VALUE)) {
                    costs.put(next, cost);
                    predecessors.put(next, current);
                    open.add(new Candidate(next, cost + estimate(next, goal)));
                }
            }
        }
        if (this.debug) {
            Log.d(Pathfinder.class.getSimpleName(), "Search from " + this.start + " to " + goal + " visited " + visited.size()
                    + " nodes, path " + (this.path != null ? this.path.size() + " nodes" : "not found"));
        }
    }

    /**
     * Estimate the remaining cost from a node to the goal
     */
    private double estimate(final Node from, final Node goal) {
        return this.heuristic != null ? this.heuristic.applyAsDouble(from, goal) : 0;
    }

    /**
     * Is the step between two map positions diagonal?
     */
    private static boolean isDiagonal(final Node from, final Node to) {
        if (from.value instanceof Point2 && to.value instanceof Point2) {
            final Point2 a = (Point2) from.value;
            final Point2 b = (Point2) to.value;

            return a.x != b.x && a.y != b.y;
        }

        return false;
    }

    /**
     * Follow the predecessors back from the goal to the start
     */
    private static List<Node> collectPath(final Map<Node, Node> predecessors, final Node goal) {
        final List<Node> result = new ArrayList<>();

        for (Node node = goal; node != null; node = predecessors.get(node)) {
            result.add(node);
        }
        Collections.reverse(result);

        return result;
    }

    /**
     * A node waiting to be visited, ordered by its estimated total cost
     */
    private static final class Candidate implements Comparable<Candidate> {
        final Node node;
        final double estimatedCost;

        Candidate(final Node node, final double estimatedCost) {
            this.node = node;
            this.estimatedCost = estimatedCost;
        }

        @Override
        public int compareTo(final Candidate other) {
            return Double.compare(this.estimatedCost, other.estimatedCost);
        }
    }
}
