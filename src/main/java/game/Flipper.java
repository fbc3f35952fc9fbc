package game;

public final class Flipper {
	int angle,altAngle;
	boolean turnBackward, turnForward;
	
	public Flipper(int x, int y, boolean b1, boolean b2) {
		angle = 44;
		altAngle = 66;
		turnBackward = false;
		turnForward = false;
	}
		
	/**
	 * Applies at most one pending 180 turn per call, and backward wins.
	 */
	public final void step() {
		if (turnBackward) {
			angle -= 180;
			turnBackward = false;
		} else if (turnForward) {
			angle += 180;
			turnForward = false;
		}
	}
}
