/*
 * Stands in for the Control iD fingerprint reader SDK (CIDBio): the result of comparing two
 * templates.
 */
package CIDBio;

public class MatchResult {

	private final int score;

	MatchResult(int score) {
		this.score = score;
	}

	public int getScore() {
		return score;
	}
}
