/*
 * Adapter contract exposing the launched window, the real and mocked models, the jMock context and
 * the switch between them.
 */
package util.gui;

import org.jmock.integration.junit4.JUnit4Mockery;
import org.uispec4j.UISpecAdapter;
import org.uispec4j.Window;

public interface TPTestAdapter<M> extends UISpecAdapter {

	public JUnit4Mockery getContext();

	public Window getMainWindow();

	public M getMockModel();

	public M getRealModel();

	public boolean modelIsMocked();

	public void mockModel(boolean activate);

}
