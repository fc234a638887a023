// Stands in for the host debugger's plug-in API: what a plug-in asks of the host.
package de.jensbruhn.south.plugin;

public interface SouthPluginToolsIF {

	boolean isPOSEbusy();

	long getRegisterValue(String a_register);

	byte[] getMemoryContent(long a_address, int a_length);

	long getValueFromBytes(byte[] a_bytes, int a_offset, int a_length);

	String toHex(long a_value, int a_digits);

	OpcodeIF getNextOpcode();
}
