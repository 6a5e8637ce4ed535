package exemple;

import java.util.Observable;

/**
 * Exemple : le modèle réel du compteur, observable par l'application.
 */
public class CompteurModele extends Observable implements Modele {

	private int valeur;

	public int getValeur() {
		return valeur;
	}

	public void incrementer() {
		valeur++;
		setChanged();
		notifyObservers();
	}
}
