package sk.valmetor.paz.exammonitor;

import java.awt.AWTException;
import java.awt.EventQueue;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UncheckedIOException;

import sk.valmetor.paz.exammonitor.gui.StartExamFrame;
import sk.valmetor.paz.exammonitor.gui.StopExamFrame;
import sk.valmetor.paz.exammonitor.monitors.ChatMonitor;

/**
 * The exam client's start, and the state of the running exam that its windows share.
 */
public class Application {

	public static ExamMonitorThread examMonitorThread;
	public static ChatMonitor chatMonitor;
	private static TrayIcon trayIcon;

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new StartExamFrame().setVisible(true);
			}
		});
	}

	/**
	 * Registers the student with the chosen group keys at the server, starts monitoring the exam
	 * and shows its status window.
	 */
	public static void startExam(ExamSession examSession, String student, String studyGroup, String examGroup) {
		try {
			examMonitorThread = new ExamMonitorThread(examSession, student, studyGroup, examGroup);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		chatMonitor = new ChatMonitor(examSession, examMonitorThread.getPublicExamCode());
		examMonitorThread.start();
		new StopExamFrame().setVisible(true);
	}

	/**
	 * Tells the server that the student finished and ends the monitoring. The process ends as the
	 * next event, after the caller's remaining lines have run.
	 */
	public static void stopExam() {
		try {
			examMonitorThread.stopMonitoring();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				System.exit(0);
			}
		});
	}

	/** Puts the eye icon into the system tray; clicking it brings the status window back. */
	public static void showTrayIcon() {
		trayIcon = new TrayIcon(Toolkit.getDefaultToolkit().getImage(Application.class.getResource("/images/eye.png")), "ExamMonitor");
		trayIcon.setImageAutoSize(true);
		trayIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				hideTrayIcon();
				new StopExamFrame().setVisible(true);
			}
		});
		try {
			SystemTray.getSystemTray().add(trayIcon);
		} catch (AWTException e) {
			System.out.println(e);
		}
	}

	public static void hideTrayIcon() {
		if (trayIcon != null) {
			SystemTray.getSystemTray().remove(trayIcon);
			trayIcon = null;
		}
	}
}
