/*
 * Shows the exam chat as a modal dialog, with a read-only styled transcript above a box for typing
 * a new message. The transcript is rebuilt from scratch each time updateMessagesView is handed the
 * full message list. Received messages are coloured red and the user's own messages blue. Pressing
 * the send button trims the typed text and, if anything is left, passes it to the shared chat
 * monitor and clears the box. Sending does not touch the transcript, so the transcript changes
 * only when updateMessagesView is called again.
 */
package sk.valmetor.paz.exammonitor.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import sk.valmetor.paz.exammonitor.Application;
import sk.valmetor.paz.exammonitor.monitors.ChatMonitor;

public class ChatDialog extends JDialog {

	private static final long serialVersionUID = 7372911249060391741L;
	private JPanel contentPane;
	private JTextPane messagesPane;
	private JTextArea messageArea;

	/**
	 * Builds the dialog with no owner; it is still modal, because it chains to the owner
	 * constructor below.
	 */
	public ChatDialog() {
		this(null);
	}

	public ChatDialog(JFrame owner) {
		// The second argument makes the dialog modal, so while it is shown it blocks input to its
		// owner window.
		super(owner, true);
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(ChatDialog.class.getResource("/images/chat.png")));
		this.setTitle("Správy");
		initComponents();
	}
	
	private void initComponents() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 500, 371);
		this.contentPane = new JPanel();
		this.contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(this.contentPane);
		JPanel sendMessagePanel = new JPanel();
		sendMessagePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		JScrollPane scrollPane = new JScrollPane();
		GroupLayout gl_contentPane = new GroupLayout(this.contentPane);
		// The transcript scroll pane takes all spare width and height, while the send panel keeps
		// its preferred 124-pixel height at the bottom.
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addComponent(sendMessagePanel, GroupLayout.PREFERRED_SIZE, 297, Short.MAX_VALUE)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 297, Short.MAX_VALUE)
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(sendMessagePanel, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
				)
		);
		
		JButton btnSend = new JButton("Odoslať");
		btnSend.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendMessageClicked();
			}
		});
		JScrollPane messageScrollPane = new JScrollPane();
		JLabel lblYourMessage = new JLabel("Vaša správa:");
		GroupLayout gl_sendMessagePanel = new GroupLayout(sendMessagePanel);
		gl_sendMessagePanel.setHorizontalGroup(
			gl_sendMessagePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_sendMessagePanel.createSequentialGroup()
					.addGroup(gl_sendMessagePanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_sendMessagePanel.createSequentialGroup()
							.addContainerGap()
							.addComponent(messageScrollPane, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE))
						.addGroup(gl_sendMessagePanel.createSequentialGroup()
							.addContainerGap()
							.addComponent(lblYourMessage))
						.addGroup(Alignment.TRAILING, gl_sendMessagePanel.createSequentialGroup()
							.addContainerGap(212, Short.MAX_VALUE)
							.addComponent(btnSend)))
					.addContainerGap())
		);
		gl_sendMessagePanel.setVerticalGroup(
			gl_sendMessagePanel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_sendMessagePanel.createSequentialGroup()
					.addGap(6)
					.addComponent(lblYourMessage)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(messageScrollPane, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnSend)
					.addGap(23))
		);
		
		this.messageArea = new JTextArea();
		this.messageArea.setFont(new Font("Arial", Font.PLAIN, 12));
		// The input area sits inside its own scroll pane, so long input scrolls instead of growing
		// past the fixed 62-pixel height.
		messageScrollPane.setViewportView(this.messageArea);
		sendMessagePanel.setLayout(gl_sendMessagePanel);
		
		this.messagesPane = new JTextPane();
		// Read-only, so the transcript can change only through updateMessagesView.
		this.messagesPane.setEditable(false);
		scrollPane.setViewportView(this.messagesPane);
		this.contentPane.setLayout(gl_contentPane);
	}
	
	/**
	 * Replaces the whole transcript with the given list, in list order; the list must hold every
	 * message to show, since earlier content is cleared first. Each entry becomes one line: a
	 * plain-weight timestamp, a bold speaker tag and then the message text in default style.
	 */
	public void updateMessagesView(List<ChatMonitor.Message> messages) {
		SimpleAttributeSet dateSender = new SimpleAttributeSet();
		StyleConstants.setForeground(dateSender, Color.RED);
		StyleConstants.setBold(dateSender, false);
		
		SimpleAttributeSet sender = new SimpleAttributeSet();
		StyleConstants.setForeground(sender, Color.RED);
		StyleConstants.setBold(sender, true);
		
		SimpleAttributeSet dateReceiver = new SimpleAttributeSet();
		StyleConstants.setForeground(dateReceiver, Color.BLUE);
		StyleConstants.setBold(dateReceiver, false);
		
		SimpleAttributeSet receiver = new SimpleAttributeSet();
		StyleConstants.setForeground(receiver, Color.BLUE);
		StyleConstants.setBold(receiver, true);
		
		this.messagesPane.setText("");
		Document doc = this.messagesPane.getDocument();
		try {
			// m.time is read as epoch milliseconds and shown as a wall-clock time in the default
			// time zone, so a message sent at 14:05:09 gets the prefix "(14:05:09) ".
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
			for (ChatMonitor.Message m : messages) {
				// Received messages get the red attribute sets and a fixed tag; messages sent from
				// here get the blue sets and the tag "Vy: ".
				if (m.received) {
					doc.insertString(doc.getLength(), "(" + dateFormat.format(new Date(m.time)) + ") ",
						dateSender);
					doc.insertString(doc.getLength(), "TEST: ", sender);
				} else {
					doc.insertString(doc.getLength(), "(" + dateFormat.format(new Date(m.time)) + ") ",
							dateReceiver);
						doc.insertString(doc.getLength(), "Vy: ", receiver);
				}
				// A null attribute set inserts the text without styling; the newline ends this
				// message's line.
				doc.insertString(doc.getLength(), m.content + "\n", null);
			}
		} catch (Exception e) {}
	}

	/**
	 * Ignores input that is empty or only whitespace; otherwise sends the trimmed text and only
	 * then clears the box, so the text stays in place if sendMessage throws.
	 */
	private void sendMessageClicked() {
		String content = this.messageArea.getText().trim();
		if (content.isEmpty()) return;
		Application.chatMonitor.sendMessage(content);
		this.messageArea.setText("");
	}

}
