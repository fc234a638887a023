// Stands in for the host debugger's plug-in API: what the host calls on a plug-in.
package de.jensbruhn.south.plugin;

import javax.swing.JPanel;

public interface SouthPluginIF {

	String getName();

	void init(SouthPluginToolsIF a_tools, JPanel a_myPanel);

	void started();

	void stopped();

	void executionStarted();

	void executionStopped();

	void breakpointChanged();

	void memoryChanged(long a_address, int a_newValue, int a_previousValue);

	void registerChanged(String a_register);
}
