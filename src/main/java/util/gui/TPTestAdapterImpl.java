/*
 * Launches a Swing application lazily and swaps its model field between the real value and a jMock
 * mock. The first call to getMainWindow, getMockModel, getRealModel or mockModel runs
 * ApplicationTrigger through WindowInterceptor. The trigger creates the application through its
 * no-argument constructor and calls its public display method on the event thread, and the
 * interceptor captures the window it shows. discoverModel then locates the application's model
 * field, keeps its value as the real model and creates a named mock. mockModel writes one or the
 * other into that field by reflection, and mocked records which one is in place.
 */
package util.gui;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

import org.jmock.integration.junit4.JUnit4Mockery;
import org.uispec4j.Trigger;
import org.uispec4j.Window;
import org.uispec4j.interception.WindowInterceptor;

public class TPTestAdapterImpl<A, M> implements TPTestAdapter<M> {

	/**
	 * Static, so mock names stay distinct across all adapters: mockModel1, mockModel2, and so on.
	 */
	private static int mockNb = 0;

	static int getMockNb() {
		return mockNb;
	}

	private final Class<M> modelType;
	private final Class<A> appType;

	private final JUnit4Mockery context;
	private final ApplicationTrigger trigger;

	private Window window;
	private Field modelField;
	private M realModel;
	private M mockModel;
	private boolean mocked;

	public TPTestAdapterImpl(Class<A> aType, Class<M> mType) {
		super();
		if (aType == null || mType == null)
			throw new AssertionError("argument(s) null");
		// The default jMock mockery imposterises interfaces only, so a class model type is
		// rejected here rather than when the mock is created.
		if (!mType.isInterface())
			throw new AssertionError(
					"Le type du modèle doit être une interface");
		this.appType = aType;
		this.modelType = mType;
		this.trigger = new ApplicationTrigger();
		this.context = new JUnit4Mockery();
	}

	public JUnit4Mockery getContext() {
		return context;
	}

	@Override
	public Window getMainWindow() {
		// application stays null until the trigger has instantiated it, so this check starts the
		// launch on first use.
		if (trigger.application == null)
			initializeAttributes();
		return window;
	}

	public M getMockModel() {
		if (trigger.application == null)
			initializeAttributes();
		return mockModel;
	}

	public M getRealModel() {
		if (trigger.application == null)
			initializeAttributes();
		return realModel;
	}

	/**
	 * Does not launch the application, so it is false before the first launch.
	 */
	public boolean modelIsMocked() {
		return mocked;
	}

	public void mockModel(boolean activate) {
		if (trigger.application == null)
			initializeAttributes();
		// Requesting the current state does nothing, and mocked changes only after the field write
		// succeeds.
		if (mocked != activate)
			try {
				if (activate)
					modelField.set(trigger.application, mockModel);
				else
					modelField.set(trigger.application, realModel);
				mocked = activate;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new AssertionError(e.getMessage());
			}
	}

	/**
	 * Expects the application to be launched, since it reads the field from trigger.application;
	 * only fields declared directly on the application class are searched.
	 */
	public void discoverModel() {
		for (Field f : appType.getDeclaredFields()) {
			if (modelType.isAssignableFrom(f.getType())) {
				f.setAccessible(true);
				modelField = f;
				Object m = null;
				try {
					m = f.get(trigger.application);
				} catch (Exception e) {
					e.printStackTrace();
					throw new AssertionError("Erreur inattendue : "
							+ e.getMessage());
				}
				// A null field leaves both models null and creates no mock; a field that still
				// holds the mock keeps both models.
				if (m == null) {
					realModel = null;
					mockModel = null;
				} else if (m != mockModel) {
					realModel = modelType.cast(m);
					// A fresh mock with the next number is created each time the field holds a
					// value other than the current mock.
					mockModel = context.mock(modelType, "mockModel"
							+ (++mockNb));
				}
				return;
			}
		}
		// Reached when no declared field has a type assignable to the model interface.
		throw new AssertionError("L'application n'a pas de modèle");
	}

	private void initializeAttributes() {
		// The trigger creates the application instance, so it must run before discoverModel reads
		// its field.
		window = WindowInterceptor.run(trigger);
		discoverModel();
	}

	private class ApplicationTrigger implements Trigger {

		private Method display;

		private A application;

		ApplicationTrigger() {
			try {
				// Looked up here so that a missing public display method fails when the adapter is
				// built, before any launch.
				display = appType.getMethod("display");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				throw new AssertionError(appType.getName()
						+ " n'a pas de methode : public void display()");
			}
		}

		@Override
		public void run() {
			// If the constructor throws, application stays null and the next accessor launches
			// again.
			application = null;
			// invokeAndWait throws when called from the event thread itself, so that case runs
			// directly.
			if (SwingUtilities.isEventDispatchThread()) {
				internalRun();
			} else
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							internalRun();
						}
					});
				} catch (InvocationTargetException e) {
					// internalRun's launch failure reaches the caller
					throw new AssertionError(e.getCause().getMessage(), e.getCause());
				} catch (InterruptedException e) {
				}
		}

		private void internalRun() {
			try {
				// Requires an accessible no-argument constructor on the application class.
				application = appType.newInstance();
				display.invoke(application);
			} catch (Exception e) {
				e.printStackTrace();
				throw new AssertionError(
						"Impossible de lancer l'application : "
								+ e.getMessage());
			}
		}
	}

}
