/*
 * Shows the running exam's details while monitoring is active and offers to open the chat or end
 * the exam. The constructor reads the student, exam name and public code from
 * Application.examMonitorThread and the unread count from Application.chatMonitor, so both must be
 * set before the frame is built. Ending the exam asks for confirmation, calls Application.stopExam
 * and hides both the frame and the tray icon. Closing the window instead disposes it, and the
 * close listener then shows the tray icon again.
 */
package sk.valmetor.paz.exammonitor.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import sk.valmetor.paz.exammonitor.Application;
import sk.valmetor.paz.exammonitor.ExamMonitorThread;

public class StopExamFrame extends JFrame {

	private static final long serialVersionUID = -5306981260810283418L;
	private JPanel contentPane;
	private JLabel studentNameLabel;
	private JLabel testNameLabel;
	private JLabel sessionCodeLabel;
	private JButton btnMessages;

	public StopExamFrame() {
		setIconImage(Toolkit.getDefaultToolkit().getImage(StopExamFrame.class.getResource("/images/eye.png")));
		// windowClosed fires after disposal, which DISPOSE_ON_CLOSE triggers when the user closes
		// the window; hiding with setVisible(false) in stopClicked does not fire it.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				Application.showTrayIcon();
			}
		});
		this.setTitle("ExamMonitor");
		this.initComponents();
		this.setLocationRelativeTo(null);
		ExamMonitorThread emt = Application.examMonitorThread;
		this.studentNameLabel.setText(emt.getStudent());
		this.sessionCodeLabel.setText(emt.getPublicExamCode());
		this.testNameLabel.setText(emt.getExamName());
		// The count is read once here: 0 gives the plain label and 3 gives "Správy (3)". Nothing
		// in this class updates it later.
		int unreadMessagesCount = Application.chatMonitor.getUnreadMessagesCount();
		if (unreadMessagesCount == 0) {
			this.btnMessages.setText("Správy");
		} else {
			this.btnMessages.setText("Správy (" + unreadMessagesCount + ")");
		}
	}

	private void initComponents() {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 419, 188);
		this.contentPane = new JPanel();
		this.contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(this.contentPane);

		JPanel examPanel = new JPanel();
		examPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		examPanel.setBackground(Color.WHITE);

		JLabel lblStudent = new JLabel("Študent:");
		this.studentNameLabel = new JLabel("New label");
		this.studentNameLabel.setFont(new Font("Tahoma", Font.BOLD, 11));

		JPanel stopPanel = new JPanel();

		this.testNameLabel = new JLabel("New label");
		this.testNameLabel.setFont(new Font("Tahoma", Font.PLAIN, 13));
		this.testNameLabel.setHorizontalAlignment(SwingConstants.CENTER);

		this.sessionCodeLabel = new JLabel("New label");
		this.sessionCodeLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
		this.sessionCodeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// The exam name sits across the top of the white panel, and the session code fills the
		// remaining centre area in larger bold type.
		examPanel.setLayout(new BorderLayout(0, 0));
		examPanel.add(this.testNameLabel, BorderLayout.NORTH);
		examPanel.add(this.sessionCodeLabel);

		// Placeholder text; the constructor replaces it with the real unread count.
		this.btnMessages = new JButton("Správy (3)");
		this.btnMessages.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showChatDialogClicked();
			}

		});
		GroupLayout gl_contentPane = new GroupLayout(this.contentPane);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(3)
					.addComponent(lblStudent)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(this.studentNameLabel)
					.addPreferredGap(ComponentPlacement.RELATED, 184, Short.MAX_VALUE)
					.addComponent(this.btnMessages))
				.addComponent(examPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
				.addComponent(stopPanel, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(7)
					
					.addComponent(examPanel, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
					
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblStudent)
						.addComponent(this.studentNameLabel)
						.addComponent(this.btnMessages))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(stopPanel, GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE)
					.addGap(0))
		);
		stopPanel.setLayout(new BorderLayout(0, 0));

		JButton btnStopExam = new JButton("Ukončiť test");
		btnStopExam.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopClicked();
			}
		});
		btnStopExam.setFont(new Font("Tahoma", Font.BOLD, 15));
		stopPanel.add(btnStopExam);
		this.contentPane.setLayout(gl_contentPane);
	}

	/**
	 * Delegates to the shared chat monitor, passing this frame along.
	 */
	private void showChatDialogClicked() {
		Application.chatMonitor.openDialog(this);
	}

	/**
	 * Does nothing unless the user confirms with Yes. The frame is only hidden, not disposed, so
	 * the window-closed listener does not run and the tray icon stays hidden after hideTrayIcon.
	 */
	private void stopClicked() {
		int reply = JOptionPane.showConfirmDialog(this, "Skutočne si prajete ukončiť test?", "Potvrdenie", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (reply == JOptionPane.YES_OPTION) {
			Application.stopExam();
			setVisible(false);
			Application.hideTrayIcon();
		}
	}
}
