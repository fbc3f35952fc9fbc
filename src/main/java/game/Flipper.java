package game;

public final class Flipper {
	int x, y;
	boolean turnBackward, turnForward;
	
	public Flipper(int x, int y, boolean b1, boolean b2) {
		this.x = 44;
		this.y = 66;
		turnBackward = false;
		turnForward = false;
	}
		
	/**
	 * Moves x by at most one pending 180 px step per call, and backward wins.
	 */
	public final void step() {
		if (turnBackward) {
			x -= 180;
			turnBackward = false;
		} else if (turnForward) {
			x += 180;
			turnForward = false;
		}
	}
}
