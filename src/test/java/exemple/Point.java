package exemple;

/**
 * Exemple : la classe d'un étudiant, avec une erreur volontaire dans
 * {@link #distance(Point)}.
 */
public class Point {

	private final int x;
	private final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * La distance de Manhattan à p ; l'erreur volontaire : les valeurs
	 * absolues sont oubliées.
	 */
	public int distance(Point p) {
		return (p.x - x) + (p.y - y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
