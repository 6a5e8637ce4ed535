/*
 * Base for UISpec4J tests of a Swing application whose model field can be swapped between the real
 * object and a jMock mock. The constructor installs a TPTestAdapterImpl as the UISpec adapter, and
 * the model methods delegate to it, so the application launches lazily on first use.
 */
package util.gui;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Observable;

import org.jmock.integration.junit4.JUnit4Mockery;
import org.uispec4j.AbstractUIComponent;
import org.uispec4j.Panel;
import org.uispec4j.UIComponent;
import org.uispec4j.UISpecTestCase;

public class GuiTest<A, M> extends UISpecTestCase {

	private final JUnit4Mockery context;

	private TPTestAdapterImpl<A, M> adapter;

	/**
	 * The mockery comes from the adapter, so expectations set through getContext apply to the mock
	 * that the adapter creates.
	 */
	public GuiTest(Class<A> appliClass, Class<M> modelClass) {
		super(null);
		adapter = new TPTestAdapterImpl<A, M>(appliClass, modelClass);
		setAdapter(adapter);
		context = adapter.getContext();
	}

	public JUnit4Mockery getContext() {
		return context;
	}

	public M getMockModel() {
		return adapter.getMockModel();
	}

	public M getRealModel() {
		return adapter.getRealModel();
	}

	public void mockModel(boolean activate) {
		adapter.mockModel(activate);
	}

	public boolean modelIsMocked() {
		return adapter.modelIsMocked();
	}

	public void discoverModel() {
		adapter.discoverModel();
	}

	/**
	 * Returns the components of componentClass in the nearest enclosing panel that has at least
	 * one, starting from the neighbour's own container.
	 */
	public UIComponent[] findNearbyComponents(AbstractUIComponent neighbour,
			Class<? extends UIComponent> componentClass) {
		Panel p = neighbour.getContainer();
		UIComponent[] components = p.getUIComponents(componentClass);
		// Each pass moves one container outward until a panel returns a non-empty array.
		while (components.length == 0) {
			p = p.getContainer();
			components = p.getUIComponents(componentClass);
		}
		return components;
	}

	/**
	 * Only the first argument reaches observers, or null when none is given, and the real model
	 * must be an Observable.
	 */
	public void notifyObserversOnRealModel(Object... args) {
		Observable m = (Observable) getRealModel();
		// setChanged is protected, so it is called by reflection to make notifyObservers effective
		try {
			Method meth = Observable.class.getDeclaredMethod("setChanged");
			meth.setAccessible(true);
			meth.invoke(m);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			fail(e.getCause().getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			fail(e.getMessage());
		}
		// notifyObservers clears the changed flag again, so each call needs its own setChanged.
		m.notifyObservers(args.length > 0 ? args[0] : null);
	}

}
