package exemple;

import java.awt.Frame;
import java.util.Observable;
import java.util.Observer;

/**
 * Exemple : une application dont la fenêtre (un java.awt.Frame simple, voir
 * le README) montre dans son titre la valeur de son modèle.
 */
public class Compteur implements Observer {

	private Modele modele = new CompteurModele();

	private Frame fenetre;

	public void display() {
		fenetre = new Frame();
		modele.addObserver(this);
		update(null, null);
		fenetre.setVisible(true);
	}

	@Override
	public void update(Observable o, Object arg) {
		fenetre.setTitle("Compteur : " + modele.getValeur());
	}
}
