package bridano;

import java.util.Vector;

/**
 * Thread-safe list using Vector for synchronized access.
 */
final class ObjectList extends Vector
{

}
