package sk.valmetor.paz.exammonitor;

import java.io.IOException;

/**
 * Registers the student at the exam server and, while the exam runs, has the chat monitor fetch
 * the supervisor's new messages every few seconds.
 */
public class ExamMonitorThread extends Thread {

	private static final long CHECK_PERIOD = 3000;
	private final ExamSession examSession;
	private final String student;
	private final String examName;
	private final String publicExamCode;

	public ExamMonitorThread(ExamSession examSession, String student, String studyGroup, String examGroup) throws IOException {
		this.examSession = examSession;
		this.student = student;
		String[] exam = examSession.request("register", student + "\n" + studyGroup + "\n" + examGroup).split("\n");
		this.examName = exam[0];
		this.publicExamCode = exam[1];
	}

	public String getStudent() {
		return this.student;
	}

	public String getExamName() {
		return this.examName;
	}

	public String getPublicExamCode() {
		return this.publicExamCode;
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				try {
					Application.chatMonitor.checkNewMessages();
				} catch (IOException e) {
					System.out.println(e);
				}
				Thread.sleep(CHECK_PERIOD);
			}
		} catch (InterruptedException e) {
			// stopMonitoring ended the exam.
		}
	}

	/** Tells the server that the student finished, then ends the monitoring. */
	public void stopMonitoring() throws IOException {
		this.examSession.request("stop", this.publicExamCode);
		this.interrupt();
	}
}
