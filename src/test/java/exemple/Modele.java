package exemple;

import java.util.Observer;

/**
 * Exemple : le modèle du compteur, tel que l'application le voit.
 */
public interface Modele {

	int getValeur();

	void incrementer();

	void addObserver(Observer o);
}
