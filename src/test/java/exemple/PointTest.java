/*
 * JUnit checks of Point, each tagged with @Describe so that a report can group results by
 * signature: the coordinates kept by the constructor, then the Manhattan distance from the origin
 * over several points.
 */
package exemple;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import util.Describe;
import util.MultiTester;

/**
 * Exemple : les essais de la classe Point, lancés par util.TPTester.
 */
public class PointTest {

	@Test
	@Describe(type = Describe.Type.POST, signature = "Point(int, int)",
			value = "getX() et getY() doivent rendre les coordonnées données")
	public void coordonnees() {
		Point p = new Point(3, 4);
		assertEquals(3, p.getX());
		assertEquals(4, p.getY());
	}

	@Test
	@Describe(type = Describe.Type.OBS, signature = "distance(Point)",
			depends = "Point(int, int)",
			value = "p.distance(q) doit rendre la distance de Manhattan entre p et q")
	public void distance() {
		Point origine = new Point(0, 0);
		Map<Point, Integer> data = new HashMap<>();
		data.put(new Point(1, 2), 3);
		data.put(new Point(-1, 2), 3);
		data.put(new Point(-2, -2), 4);
		// Each key is passed to origine.distance and compared with its value; (-1, 2) expects |-1|
		// + |2| = 3.
		MultiTester.testCorrectBehaviour(origine::distance, data);
	}
}
