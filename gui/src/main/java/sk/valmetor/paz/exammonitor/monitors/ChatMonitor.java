package sk.valmetor.paz.exammonitor.monitors;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import sk.valmetor.paz.exammonitor.ExamSession;
import sk.valmetor.paz.exammonitor.gui.ChatDialog;

/**
 * The conversation between the student and the supervisor, in the order it happened. The list
 * is changed on the event thread only, and an open ChatDialog is kept current with it.
 */
public class ChatMonitor {

	public static class Message {
		public final boolean received;
		/** Epoch milliseconds. */
		public final long time;
		public final String content;

		public Message(boolean received, long time, String content) {
			this.received = received;
			this.time = time;
			this.content = content;
		}
	}

	private final ExamSession examSession;
	private final String publicExamCode;
	private final List<Message> messages = new ArrayList<Message>();
	private int receivedCount = 0;
	private int seenCount = 0;
	private ChatDialog dialog = null;

	public ChatMonitor(ExamSession examSession, String publicExamCode) {
		this.examSession = examSession;
		this.publicExamCode = publicExamCode;
	}

	/** Fetches the supervisor's new messages. It runs on the monitor thread. */
	public void checkNewMessages() throws IOException {
		final List<Message> received = new ArrayList<Message>();
		for (String line : this.examSession.request("messages", this.publicExamCode).split("\n")) {
			String[] message = line.split("\t", 2);
			if (message.length == 2) {
				received.add(new Message(true, Long.parseLong(message[0]), message[1]));
			}
		}
		if (received.isEmpty()) return;
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (Message m : received) {
					// A message of the student's sent after this one was written goes behind it.
					int i = ChatMonitor.this.messages.size();
					while (i > 0 && ChatMonitor.this.messages.get(i - 1).time > m.time) i--;
					ChatMonitor.this.messages.add(i, m);
				}
				ChatMonitor.this.receivedCount += received.size();
				ChatMonitor.this.updateDialog();
			}
		});
	}

	/** Received messages that no dialog has shown yet. */
	public int getUnreadMessagesCount() {
		return this.receivedCount - this.seenCount;
	}

	/** Posts the student's message to the server. A failure leaves it out of the conversation. */
	public void sendMessage(String content) {
		try {
			this.examSession.request("message", this.publicExamCode + "\n" + content);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		this.messages.add(new Message(false, System.currentTimeMillis(), content));
		this.updateDialog();
	}

	/** Shows the conversation in a modal dialog, and returns when the dialog is closed. */
	public void openDialog(JFrame owner) {
		this.dialog = new ChatDialog(owner);
		this.updateDialog();
		this.dialog.setLocationRelativeTo(owner);
		this.dialog.setVisible(true);
		this.dialog = null;
	}

	private void updateDialog() {
		if (this.dialog != null) {
			this.dialog.updateMessagesView(this.messages);
			this.seenCount = this.receivedCount;
		}
	}
}
