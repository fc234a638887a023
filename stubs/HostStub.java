// Stands in for the host debugger and its emulator: it loads the plug-in into a window, keeps
// registers and memory of its own and passes typed commands on to the plug-in.
import de.jensbruhn.south.plugin.OpcodeIF;
import de.jensbruhn.south.plugin.SouthPluginIF;
import de.jensbruhn.south.plugin.SouthPluginToolsIF;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class HostStub implements SouthPluginToolsIF {

	private SouthPluginIF m_plugin;
	
	JPanel m_panel = new JPanel();
	
	JFrame m_frame;
	
	private boolean m_busy = false;
	
	private Map<String, Long> m_registers = new HashMap<String, Long>();
	
	private Map<Long, Byte> m_memory = new HashMap<Long, Byte>();
	
	public HostStub(SouthPluginIF a_plugin) {
		m_plugin = a_plugin;
		m_plugin.init(this, m_panel);
		m_frame = new JFrame(m_plugin.getName());
		m_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		m_frame.add(m_panel);
		m_frame.setSize(700, 500);
		m_frame.setVisible(true);
	}
	
	public static void main(String[] a_args) {
		HostStub host = new HostStub(new SouthPluginMain());
		Scanner input = new Scanner(System.in);
		while(input.hasNextLine()) {
			host.execute(input.nextLine());
		}
		System.exit(0);
	}
	
	// Carries out one typed command, as the README lists them.
	void execute(String a_command) {
		String[] words = a_command.trim().split("\\s+");
		switch(words[0]) {
		case "busy":
			m_busy = !m_busy;
			break;
		case "start":
			m_plugin.started();
			break;
		case "stop":
			m_plugin.stopped();
			break;
		case "step":
			m_plugin.executionStopped();
			break;
		case "reg":
			m_registers.put(words[1].toLowerCase(), Long.parseLong(words[2], 16));
			m_plugin.registerChanged(words[1]);
			break;
		case "mem":
			long address = Long.parseLong(words[1], 16);
			for(int i = 2; i < words.length; i++, address++) {
				int previous = getMemoryContent(address, 1)[0] & 0xFF;
				int value = Integer.parseInt(words[i], 16);
				m_memory.put(address, (byte)value);
				m_plugin.memoryChanged(address, value, previous);
			}
			break;
		}
	}
	
	public boolean isPOSEbusy() {
		return m_busy;
	}

	public long getRegisterValue(String a_register) {
		Long value = m_registers.get(a_register);
		return value == null ? 0 : value;
	}

	public byte[] getMemoryContent(long a_address, int a_length) {
		byte[] bytes = new byte[a_length];
		for(int i = 0; i < a_length; i++) {
			Byte value = m_memory.get(a_address+i);
			bytes[i] = value == null ? 0 : value;
		}
		return bytes;
	}

	public long getValueFromBytes(byte[] a_bytes, int a_offset, int a_length) {
		long value = 0;
		for(int i = a_offset; i < a_offset+a_length; i++) {
			value = (value << 8) | (a_bytes[i] & 0xFF);
		}
		return value;
	}

	public String toHex(long a_value, int a_digits) {
		return String.format("%016X", a_value).substring(16-a_digits);
	}

	// Stands in for the host's disassembler: the address at pc and the 16-bit word there.
	public OpcodeIF getNextOpcode() {
		final long address = getRegisterValue("pc");
		return new OpcodeIF() {
			public String formatOpcode() {
				return toHex(address, 8)+": "+toHex(getValueFromBytes(getMemoryContent(address, 2), 0, 2), 4);
			}
		};
	}
}
