/*
 * Drives SouthPluginMain through HostStub's typed commands and checks the text the plug-in writes
 * into its panel. JUnit makes a new instance for each test, so each test starts with empty
 * registers and memory and the busy flag off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.Test;

public class SouthPluginMainTest {

	private HostStub m_host = new HostStub(new SouthPluginMain());

	// Runs a_command on the event thread, answering its modal dialogs with a_input; returns the last message.
	private Object answerDialog(String a_input, String a_command) throws Exception {
		Object[] message = new Object[1];
		// Fires on the event thread every 50 ms and is still dispatched while a modal dialog
		// blocks inside execute; the array keeps the message of the last dialog it saw.
		Timer timer = new Timer(50, a_event -> {
			for(Window window : Window.getWindows()) {
				if(window instanceof JDialog && window.isShowing()) {
					// Assumes each showing dialog was built by JOptionPane, whose pane is the
					// first component of the content pane.
					JOptionPane pane = (JOptionPane)((JDialog)window).getContentPane().getComponent(0);
					message[0] = pane.getMessage();
					pane.setInputValue(a_input);
					pane.setValue(JOptionPane.OK_OPTION);
				}
			}
		});
		timer.start();
		// Returns only once execute, and every dialog it opened, has finished.
		SwingUtilities.invokeAndWait(() -> m_host.execute(a_command));
		timer.stop();
		return message[0];
	}

	private String text() throws BadLocationException {
		// Assumes the first child of the panel is a scroll pane around an editor pane.
		Document document = ((JEditorPane)((JScrollPane)m_host.m_panel.getComponent(0)).getViewport().getView()).getDocument();
		return document.getText(0, document.getLength());
	}

	/**
	 * A5 = 0x1000, so "-100(A5)" with its decimal offset resolves to 0x1000 - 100 = 0xF9C, where
	 * the four bytes read 12345678.
	 */
	private void startAtA5() throws Exception {
		m_host.execute("reg a5 1000");
		m_host.execute("mem f9c 12 34 56 78");
		answerDialog("-100(A5)", "start");
	}

	@Test
	public void loadedShowsNameAndIntroduction() throws Exception {
		assertEquals("Example plugin: global variables", m_host.m_frame.getTitle());
		assertTrue(text().contains("This is just a small example plugin."));
		assertTrue(text().contains("plugin initialized"));
	}

	@Test
	public void startedWhileBusyAsksForDebugMode() throws Exception {
		m_host.execute("busy");
		assertEquals("Please set POSE into debug-mode and restart the plugin.", answerDialog(null, "start"));
		String started = text();
		m_host.execute("step");
		// After a refused start, steps and memory changes add no text.
		assertEquals(started, text());
		m_host.execute("mem f9c 1");
		assertFalse(text().contains("current value"));
	}

	@Test
	public void startedWithoutVariableAsksToRestart() throws Exception {
		String message = "Please enter the variable as offset(register) and restart the plugin.";
		assertEquals(message, answerDialog(null, "start"));
		// An answer without an offset gets the same message as no answer.
		assertEquals(message, answerDialog("A5", "start"));
	}

	@Test
	public void startedShowsAddressAndValue() throws Exception {
		startAtA5();
		assertTrue(text().contains("-100(A5) is at 00000F9C"));
		assertTrue(text().contains("@00000F9C: 12345678 current value of -100(A5): 12345678"));
	}

	@Test
	public void userChangesAreLoggedAndCurrentReadingFollowsRegister() throws Exception {
		startAtA5();
		m_host.execute("mem f9e ab");
		assertTrue(text().contains("User interaction, memory change: 00000F9E 56->AB"));
		assertTrue(text().contains("@00000F9C: 1234AB78 current value of -100(A5): 1234AB78"));
		m_host.execute("reg a5 2000");
		assertTrue(text().contains("User interaction, register change: A5"));
		// The address stays 0xF9C as worked out at start, but the value is read again through A5:
		// 0x2000 - 100 = 0x1F9C, which was never written, so it reads as zero.
		assertTrue(text().contains("@00000F9C: 1234AB78 current value of -100(A5): 00000000"));
	}

	@Test
	public void stepShowsOpcodeUntilStopped() throws Exception {
		startAtA5();
		m_host.execute("reg pc 1000");
		m_host.execute("mem 1000 4e 71");
		m_host.execute("step");
		// The pc value 0x1000 and the word 4E71 stored there, as HostStub formats them.
		assertTrue(text().contains("00001000: 4E71"));
		m_host.execute("stop");
		String stopped = text();
		assertTrue(stopped.contains("plugin stopped..."));
		m_host.execute("step");
		assertEquals(stopped, text());
	}
}
