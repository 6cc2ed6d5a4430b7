/*
 * Runs ExamSession, Application and ChatMonitor against an ExamServer started once on a free
 * loopback port, checking how groups are read, registration, the two-way chat and stopping.
 * Application keeps the running exam in static fields, so each test registers again through start,
 * and closeWindows afterwards interrupts the monitor thread and disposes every window. Work the
 * windows would do runs on the event thread through invokeAndWait, and waitUntil polls for results
 * the three-second monitor loop delivers later.
 */
package sk.valmetor.paz.exammonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.swing.JTextPane;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sk.valmetor.paz.exammonitor.gui.ChatDialog;
import sk.valmetor.paz.exammonitor.gui.StopExamFrame;
import sk.valmetor.paz.exammonitor.server.ExamServer;

/** The client's jobs as its windows call them, against the stand-in exam server. */
public class ExamClientTest {

	private static final String TIME = "\\(\\d\\d:\\d\\d:\\d\\d\\) ";
	private static ExamServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server bind any free port, and getPort reads back the one chosen; the
		// file path is resolved against the working directory.
		server = new ExamServer(Paths.get("../stubs/exam-server/exam.properties"), 0);
		// The trailing slash matters because ExamSession appends the action directly, giving
		// ".../test/groups", and the server takes the text after the last slash.
		url = "http://localhost:" + server.getPort() + "/test/";
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void closeWindows() throws Exception {
		// Null before the first start; interrupting ends the monitor loop whether it is sleeping
		// or about to check again.
		if (Application.examMonitorThread != null) {
			Application.examMonitorThread.interrupt();
		}
		EventQueue.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	@Test
	public void connectReadsGroupsOrGivesFalse() {
		ExamSession session = new ExamSession(url);
		// A property such as exam.B becomes the line "exam TAB B TAB name" on the server, so the
		// key here is the part after "exam.".
		assertTrue(session.refreshExamInformation());
		assertEquals(2, session.getExamGroups().size());
		assertEquals("Skupina B", session.getExamGroups().get("B"));
		assertEquals(3, session.getStudyGroups().size());
		assertEquals("1INF1", session.getStudyGroups().get("1INF1"));

		// Nothing is expected to listen on port 1, so the request throws and
		// refreshExamInformation gives false.
		assertFalse(new ExamSession("http://localhost:1/test/").refreshExamInformation());
	}

	@Test
	public void startRegistersAndShowsTheStatusWindow() throws Exception {
		start();
		assertEquals("Jana", Application.examMonitorThread.getStudent());
		assertEquals("PAZ1a - priebežný test", Application.examMonitorThread.getExamName());
		assertFalse(Application.examMonitorThread.getPublicExamCode().isEmpty());
		assertTrue(Application.examMonitorThread.isAlive());
		assertNotNull(showing(StopExamFrame.class));
	}

	@Test
	public void messagesGoBothWaysAndShowInTheDialog() throws Exception {
		start();
		// The monitor thread picks this up on its next poll, at most about three seconds later.
		server.command(Application.examMonitorThread.getPublicExamCode() + " Dobrý deň");
		waitUntil(() -> Application.chatMonitor.getUnreadMessagesCount() == 1);
		// waitUntil returns silently on timeout, so the count is asserted separately.
		assertEquals(1, Application.chatMonitor.getUnreadMessagesCount());

		// invokeLater, since openDialog blocks on the modal dialog until it is closed.
		EventQueue.invokeLater(() -> Application.chatMonitor.openDialog(null));
		waitUntil(() -> showing(ChatDialog.class) != null);
		EventQueue.invokeAndWait(() -> Application.chatMonitor.sendMessage("Ahoj"));
		String shown = textPane(showing(ChatDialog.class)).getText();
		assertTrue(shown, shown.matches(TIME + "TEST: Dobrý deň\n" + TIME + "Vy: Ahoj\n"));
		// While the dialog is open, updateDialog sets seenCount to receivedCount, so the received
		// message counts as read.
		assertEquals(0, Application.chatMonitor.getUnreadMessagesCount());
	}

	@Test
	public void stopReachesTheServerAndEndsMonitoring() throws Exception {
		start();
		Application.examMonitorThread.stopMonitoring();
		Application.examMonitorThread.join(5000);
		assertFalse(Application.examMonitorThread.isAlive());
		try {
			// After stop the server no longer knows the code and answers 404, which request turns
			// into an IOException that sendMessage wraps.
			Application.chatMonitor.sendMessage("Ešte tu?");
			fail("the server still knows the student");
		} catch (UncheckedIOException expected) {
		}
	}

	private static void start() throws Exception {
		ExamSession session = new ExamSession(url);
		session.refreshExamInformation();
		EventQueue.invokeAndWait(() -> Application.startExam(session, "Jana", "1AIN1", "A"));
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Up to 100 checks 100 ms apart, about ten seconds in all.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
	}

	private static Window showing(Class<? extends Window> type) {
		for (Window window : Window.getWindows()) {
			if (type.isInstance(window) && window.isShowing()) {
				return window;
			}
		}
		return null;
	}

	/**
	 * Depth-first through the children; gives the first JTextPane found, or null.
	 */
	private static JTextPane textPane(Component component) {
		if (component instanceof JTextPane) {
			return (JTextPane) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JTextPane found = textPane(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
