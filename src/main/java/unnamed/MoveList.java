package unnamed;

import java.util.Vector;

/**
 * A list of moves, commands or queued messages.
 */
public class MoveList extends Vector {
}
