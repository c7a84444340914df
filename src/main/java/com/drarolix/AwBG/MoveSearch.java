package com.drarolix.AwBG;

import unnamed.MoveList;
import unnamed.MoveResult;
import unnamed.Random;

/**
 * A generic game tree search over board patterns. Subclasses generate and score the moves, this class picks the move to play.
 *  <b>First Call:</b> In your constructor, call init.
 *  <b>Search:</b> Every turn, call findBestMove.
 *  <b>Generate Moves:</b> Implement generateMoves to fill the list with the moves currently available.
 *  <b>Score Moves:</b> Implement evaluate to return the "value" of a given board.
 */
public abstract class MoveSearch {
	// board dimensions
	private int rows;
	private int cols;
	// side the search is run for
	private byte searchSide;
	// time at which the search stops
	private int limit = 0;
	private static boolean enabled = false;
	/**
	 * Sized 12+1 here and never read in the code shown.
	 */
	private Slot[] slots = new Slot[12+1];
	/**
	 * Must be set before init; it fixes the move pool size and the ring wraparound in acquire and
	 * release.
	 */
	int capacity;
	/**
	 * Used as a ring: acquire takes from head, release puts back at tail, and a null slot means
	 * that object is out.
	 */
	private ByteBlock[] pool; // pool of pre-allocated moves
	private int tail;
	private int head;
	private int nodeCount; // counts # of moves generated
	private int searchCount;
	private int bestScore;

	/**
	 * Initializes the search algorithm and allocates the move pool.
	 * 
	 * @param nrows
	 *                number of rows
	 * @param ncols
	 *                number of columns
	 * @param storeMoveAsMatrix
	 *                If false, the pooled moves are of type ByteBlock. If true, the pooled moves are of type ByteMatrix
	 */
	public MoveResult init(int nrows, int ncols, boolean storeMoveAsMatrix) {
		rows = nrows;
		cols = ncols;

		searchSide = 0;
		// Starts at -99999, the mirror of the 99999 beta bound passed from findBestMove.
		bestScore = -99999;
		nodeCount = 0;


		// Allocate the move pool
		pool = new ByteBlock[capacity];
		head = tail = 0;
		for (int i = 0; i < capacity; i++)
		{
			if (storeMoveAsMatrix ) {
				// ByteMatrix takes columns first, then rows.
				pool[i] = new ByteMatrix ( cols,rows);
			}
			else
			{
				// One cell per square, so an 8 by 8 board gives 64.
				pool[i] = new ByteBlock(rows*cols);
			}
		}

		return MoveResult.SUCCESS;
	}

	/**
	 * Searches the game tree to the given depth and copies the best move found into bestmove.
	 * 
	 * @param maxDepth
	 *                maximum exploration depth
	 * @param board
	 *                initial board position
	 * @param bestmove
	 *                on return, the best move found
	 * @param player
	 *                the side to move
	 */
	public final MoveResult findBestMove(int maxDepth, ByteBlock board, ByteBlock bestmove, byte player)

	{

		searchCount = 0;
		nodeCount = 0;

		searchSide = player;
		int curDepth = 0;
		int count;
		int bestMoveIndex = 0;
		bestScore = -99999;

		int curScore = 0;
		
		int curTime;
		// With timedSearch off, curTime stays 0 and limit is 1, so every time check passes and the
		// search is not time bounded.
		if (Config.timedSearch) {
			curTime = Random.ticks();
			limit = Random.ticks() + 1000;
		} else {
			curTime = 0;
			limit = 1;
		}
		
		MoveList moves = new MoveList(); // list of moves
		generateMoves(board, moves, curDepth, searchSide, true);
		count = moves.size(); // generate new moves
		nodeCount += count;
		// A single move is taken without scoring it.
		if (count == 1) {
			bestMoveIndex = 0;
		} else {
			// Once the time limit passes, the moves left are never scored and cannot be chosen.
			for (int i = 0; i < count && curTime < limit; i++) {
				ByteBlock nextmove = (ByteBlock) moves.elementAt(i);
				if (maxDepth == 0)
					curScore = evaluate(nextmove, searchSide);
				else
					curScore = searchDepth(maxDepth, nextmove, bestScore, 99999);
				// Takes any score higher than the best. At depth 0 an exact tie wins in 21 of 100
				// draws (0..20).
				if (curScore > bestScore || bestScore + 1 == curScore || (maxDepth == 0 && curScore == bestScore && ((Random.nextInt(100) <= 20)))) {
					bestMoveIndex = i;
					bestScore = curScore;
				}
				if (Config.timedSearch)
					curTime = Random.ticks();
			}

		}
		/* Copy the returned best move to the bestMove array */
		if (bestMoveIndex == -1 || bestMoveIndex >= count || moves.elementAt(bestMoveIndex)==null)
		  return MoveResult.FAILURE;
		
		Object o;
		// ByteMatrix is tested first because every ByteMatrix is also a ByteBlock. bestmove must
		// then be a ByteMatrix, or the cast fails.
		if ((o = moves.elementAt(bestMoveIndex)) instanceof ByteMatrix) {
			ByteMatrix source = (ByteMatrix)o;
			ByteMatrix target = (ByteMatrix)bestmove;
			for (int i=0; i<rows; i++) {
				for (int j=0; j<cols; j++) {
					target.cells[i][j]=source.cells[i][j];
				}
			}
		} else if ( o instanceof ByteBlock) {
			ByteBlock source = (ByteBlock) o;
			// bestmove.data must hold at least getLength() elements.
			System.arraycopy(source.data, 0, bestmove.data, 0, source.getLength());	
		}
			
				
		// Moves go back to the pool only after the copy, because a released object can be handed
		// out again.
		for (int i = 0; i < count; i++) {
			release((ByteBlock) moves.elementAt(i));
		}
		moves.removeAllElements();
		return MoveResult.SUCCESS;
	}

	/**
	 * This method determines whether a move or intermediate result scores good. Higher return scores refer to better moves.
	 * 
	 * @param grid
	 *                the board state to evaluate.
	 * @param side
	 *                the side to evaluate for.
	 * @return a score for the move.
	 */
	public abstract int evaluate(ByteBlock grid, int side);

	/**
	 * This method generates moves for a player's move.
	 * 
	 * @param grid
	 *                the board state whose moves should be generated.
	 * @param list
	 *                a reusable move list of type ByteBlock, used to store the moves generated.
	 * @param curDepth
	 *                specifies the current depth in the search tree
	 * @param side
	 *                the side to find moves for
	 * @return a result code
	 */
	public abstract MoveResult generateMoves(ByteBlock grid, MoveList list, int curDepth, byte side, boolean sameSide);

	/** Scores a board by searching maxDepth plies ahead within the alpha and beta bounds. */
	private int searchDepth(int maxDepth, ByteBlock grid, int alpha, int beta)

	{
		int newScore;
		int curTime;
		if (Config.timedSearch) {
			curTime = Random.ticks();
		} else {
			curTime = 0;
			// Same rule as in findBestMove: with timedSearch off, limit 1 and curTime 0 never stop the
			// loop.
			limit = 1;
		}
		if (maxDepth == 0) {
			newScore = evaluate(grid, searchSide);
			// A leaf that ties the root best goes up by 1 in 21 of 100 draws, which the within-1
			// rule in findBestMove then accepts.
			if (newScore == bestScore && ((Random.nextInt(100) <= 20))) {
					newScore++;
			}
			return newScore;
		}

		MoveList moves = new MoveList();
		// This level generates with sameSide false; the root and the reply level pass true.
		generateMoves(grid, moves, 0, searchSide, false);
		int count = moves.size();

		nodeCount += count;

		/* Search through each possible move. */

		for (int i = 0; i < count; i++) {
			if (curTime < limit) {
				// Once alpha reaches beta, the remaining moves are skipped but still released
				// below.
				if (alpha < beta) {
					ByteBlock child = (ByteBlock) moves.elementAt(i);
					int tmpAlpha  = alpha;

					int tmpDepth = maxDepth - 1;
					int replyTime;
					if (Config.timedSearch) {
						replyTime = Random.ticks();
					} else {
						replyTime = 0;
						limit = 1;
					}
					if ( tmpDepth == 0) {
						newScore = evaluate(child, searchSide);
						if (newScore == bestScore && ((Random.nextInt(100) <= 20))) {
							// A tie is lowered by 1 here, unlike the raise used when maxDepth is
							// 0.
							newScore--;
						}
						
					} else {
						MoveList replies = new MoveList();
						generateMoves(child, replies, 0, searchSide, true);

						int replyCount = replies.size(); // generate new moves
						nodeCount += replyCount;

						/* Search through each possible move. */
						for (int j = 0; j < replyCount; j++) {
							if (replyTime < limit) {
								if (tmpAlpha < beta) {
									// Recursion drops two plies. For example, maxDepth 3 recurses
									// with 1, whose children are then evaluated.
									newScore = searchDepth(tmpDepth - 1, (ByteBlock) replies.elementAt(j), tmpAlpha, beta);
									if (newScore > tmpAlpha)
										tmpAlpha = newScore;
								}
								if (Config.timedSearch)
									replyTime = Random.ticks();
							}
							release((ByteBlock) replies.elementAt(j));
						}
						replies.removeAllElements();

						// No replies means a finished position. The bonus favours reaching it
						// sooner: tmpDepth 2 adds 200.
						if ( replyCount==0 ) {
							// no moves left: evaluate the board itself
							newScore = evaluate(child, searchSide);
							newScore += tmpDepth*100;

						} else {
							newScore = tmpAlpha;
						}
						
					}
					// beta keeps the minimum score over the moves searched.
					if (newScore < beta) beta = newScore;
					
				}
				if (Config.timedSearch)
					curTime = Random.ticks();
			}

			release((ByteBlock) moves.elementAt(i));
		}

		moves.removeAllElements();


		if ( count==0 ) {
			newScore = evaluate(grid, searchSide);
			// Same end-of-game bonus: maxDepth 3 adds 300.
			return newScore + maxDepth*100;
		} else {
			// If no move lowered it, this is the beta passed in, 99999 from the root.
			return beta;
		}
	}

	protected final ByteBlock acquire()
	{
		// Counts every acquire call in this search.
		searchCount++;
		// A null at head means every pooled object is out. Callers get null and must handle it.
		if (pool[head] != null)
		{
			pool[head].initialized = true;
			ByteBlock p = pool[head];
			pool[head]=null;
			head++;
			if (head >= capacity)
				head=0;
			return p;
		}
		else
			return null;
	}
	
	protected final ByteMatrix acquireGrid()
	{
		if (pool[head] != null)
		{
			pool[head].initialized = true;
			ByteMatrix p = (ByteMatrix)pool[head];
			pool[head]=null;
			head++;
			if (head >= capacity)
				head=0;
			// Objects currently out. With capacity 100, head 5 and tail 95, this is 10.
			// searchCount keeps the peak.
			int cnt=((head-tail)+capacity)%capacity;
			if (searchCount<cnt) searchCount=cnt;
			return p;
		}
		else
			return null;
	}

	private void release(ByteBlock p)
	{
		// p is stored only when the tail slot is empty; otherwise it is not put back.
		if (pool[tail] == null)
		{
			p.initialized=false;
			pool[tail]=p;
			tail++;
			if (tail >= capacity)
				tail=0;
		}
	}
}
