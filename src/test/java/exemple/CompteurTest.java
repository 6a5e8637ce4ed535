/*
 * Checks through GuiTest that one increment of the real counter model changes the Compteur window
 * title from 0 to 1.
 */
package exemple;

import util.Describe;
import util.gui.GuiTest;

/**
 * Exemple : les essais de l'application Compteur, lancée par GuiTest.
 */
public class CompteurTest extends GuiTest<Compteur, Modele> {

	public CompteurTest() {
		super(Compteur.class, Modele.class);
	}

	@Describe(type = Describe.Type.OBS, signature = "display()",
			value = "Le titre de la fenêtre doit montrer la valeur du modèle")
	public void testTitre() {
		getRealModel().incrementer();
		// The title starts at 0, so a single increment must give 1.
		assertEquals("Compteur : 1", getMainWindow().getTitle());
	}
}
