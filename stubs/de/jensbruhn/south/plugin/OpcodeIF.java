// Stands in for the host debugger's plug-in API: the instruction where execution stands.
package de.jensbruhn.south.plugin;

public interface OpcodeIF {

	String formatOpcode();
}
