/*
 * Watches one 4-byte memory value, given as offset(register), in a debugger panel. init builds an
 * HTML pane and writes an introduction. started asks for the variable, resolves its address once
 * from the register's current value, and turns on reaction to execution stops. After each stop,
 * and after each memory or register change made by the user, showInfo appends two values: the one
 * at the address fixed in started and the one at the address worked out again from the register.
 * All output collects in one buffer, which is shown again in full on each append.
 */
import de.jensbruhn.south.plugin.SouthPluginIF;
import de.jensbruhn.south.plugin.SouthPluginToolsIF;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SouthPluginMain implements SouthPluginIF {

	private SouthPluginToolsIF m_tools;
	
	private JEditorPane m_editorPane;
	
	/**
	 * Stays false until started parses a variable, and stopped clears it, so executionStopped does
	 * nothing outside a session.
	 */
	private boolean m_reactOnBreakpoints = false;
	
	private String m_Variable;
	private int m_VarOffset;
	private String m_VarRegister;
	/**
	 * Worked out once in started; showInfo sets it beside an address computed again so a moved
	 * register shows up.
	 */
	private long m_VarAddress;
	
	/**
	 * Grows for the plugin's whole life and is never cleared, not even by stopped.
	 */
	private StringBuffer m_htmlText = new StringBuffer();
	
	public SouthPluginMain() {
		
	}
	
	public String getName() {
		return "Example plugin: global variables";
	}

	public void init(SouthPluginToolsIF a_tools, JPanel a_myPanel) {
		m_tools = a_tools;
		m_editorPane = new JEditorPane();
		m_editorPane.setContentType("text/html");
		a_myPanel.setLayout(new BoxLayout(a_myPanel, BoxLayout.X_AXIS));
		a_myPanel.add(new JScrollPane(m_editorPane));
		
		appendText("<table ALIGN=\"CENTER\"><tr><td ALIGN=\"CENTER\"><FONT COLOR=\"#0000FF\">", false);
		appendText("<tr><td ALIGN=\"CENTER\"><FONT COLOR=\"#0000FF\">This is just a small example plugin.</td></tr>", false);
		appendText("<tr><td ALIGN=\"CENTER\"><FONT COLOR=\"#0000FF\">It will show you the value of a global variable</td></tr>", false);
		appendText("<tr><td ALIGN=\"CENTER\"><FONT COLOR=\"#0000FF\">after every breakpoint/step. It will refresh the value</td></tr>", false);
		appendText("<tr><td ALIGN=\"CENTER\"><FONT COLOR=\"#0000FF\">after all register and memory changes (user interaction),</td></tr>", false);
		appendText("<tr><td ALIGN=\"CENTER\"><FONT COLOR=\"#0000FF\">which will change the global variable.</font></td></tr></table>", false);
		appendText("<p><i><font color=\"#00FF00\">plugin initialized</font></i>", true);
	}
	
	public void started() {
		appendText("<i><font color=\"#00FF00\">plugin started...</font></i>", true);
		// When busy, only a message is shown and the variable stays unset, so later showInfo calls
		// return early.
		if(m_tools.isPOSEbusy()) {
			JOptionPane.showMessageDialog(m_editorPane, "Please set POSE into debug-mode and restart the plugin.");
		} else {
			m_Variable = JOptionPane.showInputDialog(m_editorPane, "Please enter variable name (\"-100(A5)\"):");
			// variable is given as "offset(register)", e.g. "-100(A5)"
			if(m_Variable == null || !m_Variable.matches("[-+]?\\d+\\(.*\\).*")) {
				JOptionPane.showMessageDialog(m_editorPane, "Please enter the variable as offset(register) and restart the plugin.");
				return;
			}
			// For "-100(A5)" the text before "(" gives offset -100, and the register becomes "a5".
			m_VarOffset = Integer.parseInt(m_Variable.substring(0,m_Variable.indexOf("(")));
			m_VarRegister = m_Variable.substring(m_Variable.indexOf("(")+1,m_Variable.indexOf(")")).toLowerCase();
			// For example, if a5 holds 0x1000 the address is 0x1000 - 100 = 0xF9C.
			m_VarAddress = m_tools.getRegisterValue(m_VarRegister)+m_VarOffset;
			appendText(m_Variable+" is at "+m_tools.toHex(m_VarAddress,8), true);
			showInfo();
			m_reactOnBreakpoints = true;
		}
	}
	
	public void executionStopped() {
		if(m_reactOnBreakpoints) {
			appendText("<b>"+m_tools.getNextOpcode().formatOpcode()+"</b>", true);
			showInfo();
		}
	}

	public void stopped() {
		appendText("<i><font color=\"#00FF00\">plugin stopped...</font></i>", true);
		m_reactOnBreakpoints = false;
	}
	
	public void breakpointChanged() {
	}
	
	public void executionStarted() {
	}
	
	/**
	 * This runs even when m_reactOnBreakpoints is false; only showInfo's own null check can hold
	 * it back.
	 */
	public void memoryChanged(long a_address, int a_newValue, int a_previousValue) {
		appendText("<font color=\"#FF000000\">User interaction, memory change: "+m_tools.toHex(a_address, 8)+" "+m_tools.toHex(a_previousValue, 2)+"->"+m_tools.toHex(a_newValue, 2)+"</font>", true);
		showInfo();
	}

	public void registerChanged(String a_register) {
		appendText("<font color=\"#FF000000\">User interaction, register change: "+a_register.toUpperCase()+"</font>", true);
		showInfo();
	}
	
	private void showInfo() {
		// Null until started has accepted a variable.
		if(m_VarRegister == null) {
			return;
		}
		StringBuffer info = new StringBuffer();
		info.append("@"+m_tools.toHex(m_VarAddress, 8)+": ");
		// Reads 4 bytes at the address fixed in started and shows them as 8 hex digits.
		info.append("<b><font color=\"#0000FF\">"+m_tools.toHex(m_tools.getValueFromBytes(m_tools.getMemoryContent(m_VarAddress, 4),0,4),8)+"</font></b>");
		info.append(" current value of "+m_Variable+": ");
		// If the register has changed since started, this address and its value can differ from
		// the ones above.
		long curAddress = m_tools.getRegisterValue(m_VarRegister)+m_VarOffset;
		info.append("<b><font color=\"#0000FF\">"+m_tools.toHex(m_tools.getValueFromBytes(m_tools.getMemoryContent(curAddress, 4),0,4),8)+"</font></b>");
		appendText(info.toString(), true);
	}
	
	private void appendText(String a_text, boolean a_appendBr) {
		m_htmlText.append(a_text); 
		if(a_appendBr) {
			m_htmlText.append("<br>");
		}
		// The whole document is set again on every call, so the cost grows with the log.
		m_editorPane.setText("<html>"+m_htmlText+"</html>");
		// Moving the caret to the end scrolls the pane to the newest entry.
		m_editorPane.setCaretPosition(m_editorPane.getDocument().getLength()-1);
	}
}
