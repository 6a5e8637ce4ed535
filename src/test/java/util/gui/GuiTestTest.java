/*
 * Drives GuiTest through a subclass for the Compteur example. The window opened by display() is
 * captured, the application can be switched between the real model and a jMock mock, components
 * are searched outward through their containers, and bad application or model classes are refused
 * with set messages.
 */
package util.gui;

import static org.junit.Assert.assertThrows;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jmock.Expectations;
import org.uispec4j.Button;
import org.uispec4j.TextBox;
import org.uispec4j.UIComponent;

import exemple.Compteur;
import exemple.CompteurModele;
import exemple.Modele;

/**
 * GuiTest tel qu'un auteur d'essais le dérive, sur l'application de l'exemple.
 */
public class GuiTestTest extends GuiTest<Compteur, Modele> {

	public GuiTestTest() {
		super(Compteur.class, Modele.class);
	}

	public void testMainWindowIsInterceptedFromDisplay() {
		// The title is set during display() from the real model's starting value, 0.
		assertEquals("Compteur : 0", getMainWindow().getTitle());
	}

	public void testRealModelDrivesWindow() {
		getRealModel().incrementer();
		assertFalse(modelIsMocked());
		assertEquals("Compteur : 1", getMainWindow().getTitle());
	}

	public void testMockSwappedInAndOut() {
		final Modele mock = getMockModel();
		// A one-cell array lets the lambda record the notification argument.
		final Object[] recu = new Object[1];
		getRealModel().addObserver((o, arg) -> recu[0] = arg);
		getContext().checking(new Expectations() {{
			oneOf(mock).getValeur();
			will(returnValue(42));
		}});
		// After the swap the application reads getValeur from the mock, so notifying the real
		// model's observers makes the title show 42 and uses up the single expected call.
		mockModel(true);
		assertTrue(modelIsMocked());
		notifyObserversOnRealModel("maj");
		getContext().assertIsSatisfied();
		assertEquals("maj", recu[0]);
		assertEquals("Compteur : 42", getMainWindow().getTitle());

		mockModel(false);
		assertFalse(modelIsMocked());
		// The real model was not changed while the mock was in place, so one increment gives 1.
		getRealModel().incrementer();
		assertEquals("Compteur : 1", getMainWindow().getTitle());
	}

	public void testFindNearbyComponentsMovesOutward() {
		JPanel dehors = new JPanel();
		JPanel dedans = new JPanel();
		JLabel voisin = new JLabel("voisin");
		JButton bouton = new JButton("ok");
		dedans.add(voisin);
		dehors.add(dedans);
		dehors.add(bouton);
		dehors.add(new JLabel("loin"));
		// dedans holds no button, so the search moves out to dehors and finds bouton; the far
		// label is not a Button.
		UIComponent[] trouves = findNearbyComponents(new TextBox(voisin), Button.class);
		assertEquals(1, trouves.length);
		assertSame(bouton, trouves[0].getAwtComponent());
		// trouvé dans son propre panneau, la recherche ne sort pas
		assertEquals(1, findNearbyComponents(new TextBox(voisin), TextBox.class).length);
	}

	public void testRefusals() {
		assertEquals("Le type du modèle doit être une interface", assertThrows(AssertionError.class,
				() -> new GuiTest<>(Compteur.class, CompteurModele.class)).getMessage());
		assertEquals("java.lang.Object n'a pas de methode : public void display()",
				assertThrows(AssertionError.class,
						() -> new GuiTest<>(Object.class, Modele.class)).getMessage());
		// Runnable passes the interface check and Compteur has display(), so this refusal is the
		// one about the model.
		assertEquals("L'application n'a pas de modèle", assertThrows(AssertionError.class,
				() -> new GuiTest<>(Compteur.class, Runnable.class).getMainWindow()).getMessage());
	}
}
