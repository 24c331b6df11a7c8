package graphics;

/**
 * Which transformations of a tile go into its paint matrix
 */
public enum MatrixOperation {
    /**
     * rotation, translation and scaling
     */
    ALL,
    /**
     * all but the rotation
     */
    NO_ROTATE,
    /**
     * all but the translation
     */
    NO_TRANSLATE,
    /**
     * all but the scaling
     */
    NO_SCALE
}
