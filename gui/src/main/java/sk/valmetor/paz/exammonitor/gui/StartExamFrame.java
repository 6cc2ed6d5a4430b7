/*
 * Lets the student connect to an exam server and choose how to enter the exam before it starts.
 * connectServerClicked clears and disables the session controls, creates a fresh ExamSession for
 * the entered address and refreshes it on a background SwingWorker. When that refresh succeeds,
 * done() fills and enables the group lists, the name field and the start button. startExamClicked
 * then turns the chosen group labels back into their map keys, hands everything to
 * Application.startExam and hides the frame. The examSession field is the state these steps share,
 * and it is replaced on every connection attempt.
 */
package sk.valmetor.paz.exammonitor.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import sk.valmetor.paz.exammonitor.Application;
import sk.valmetor.paz.exammonitor.ExamSession;

public class StartExamFrame extends JFrame {

	private static final long serialVersionUID = -4381690782564039686L;
	private JPanel contentPane;
	private JButton btnConnectServer;
	private JComboBox<String> studyGroupCombo;
	private JComboBox<String> examGroupCombo;
	private JButton btnStart;
	/**
	 * Null until a connection attempt begins, and set back to null if the refresh reports failure;
	 * startExamClicked can run only after a successful refresh has enabled the start button.
	 */
	private ExamSession examSession = null;
	private JTextField serverField;
	private JTextField studentNameField;

	/**
	 * Lays out the components before centring, since setLocationRelativeTo uses the frame's
	 * current size, then pre-fills the server field with a default address.
	 */
	public StartExamFrame() {
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(StartExamFrame.class.getResource("/images/eye.png")));
		this.initComponents();
		this.setLocationRelativeTo(null);
		this.serverField.setText("https://exams.example/test/");
	}

	private void initComponents() {
		this.setTitle("ExamMonitor - Prihlásenie");
		// Until the exam starts, closing this frame exits the application; startExamClicked
		// switches this to dispose.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 455, 253);
		this.contentPane = new JPanel();
		this.contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(this.contentPane);

		JPanel serverPanel = new JPanel();
		serverPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));

		JPanel sessionPanel = new JPanel();
		sessionPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));

		JPanel startPanel = new JPanel();

		GroupLayout gl_contentPane = new GroupLayout(this.contentPane);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addComponent(serverPanel, GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE)
				.addComponent(sessionPanel, GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE)
				.addComponent(startPanel, GroupLayout.DEFAULT_SIZE, 429, Short.MAX_VALUE)
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addComponent(serverPanel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
					
					.addPreferredGap(ComponentPlacement.RELATED)
					
					.addComponent(sessionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					
					.addPreferredGap(ComponentPlacement.RELATED)
					
					.addComponent(startPanel, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
					
					.addContainerGap(43, Short.MAX_VALUE))
		);
		startPanel.setLayout(new BorderLayout(0, 0));

		this.btnStart = new JButton("Začať test");
		this.btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				startExamClicked();
			}
		});
		// The start button and the session controls below stay disabled until a connection
		// succeeds.
		this.btnStart.setEnabled(false);

		startPanel.add(this.btnStart, BorderLayout.CENTER);
		this.btnStart.setForeground(Color.GRAY);
		this.btnStart.setFont(new Font("Tahoma", Font.BOLD, 15));
		// Two columns (labels, then growing inputs) by three rows: student name, study group and
		// exam group.
		sessionPanel.setLayout(new MigLayout("", "[42px][grow]", "[14px][][]"));

		JLabel lblStudent = new JLabel("Študent:");
		sessionPanel.add(lblStudent, "cell 0 0,alignx trailing,aligny center");

		this.studentNameField = new JTextField();
		this.studentNameField.setEnabled(false);
		sessionPanel.add(this.studentNameField, "cell 1 0,growx");
		this.studentNameField.setColumns(10);

		JLabel lblStudyGroup = new JLabel("Študijná skupina:");
		sessionPanel.add(lblStudyGroup, "cell 0 1,alignx trailing");

		this.studyGroupCombo = new JComboBox<String>();
		this.studyGroupCombo.setEnabled(false);
		sessionPanel.add(this.studyGroupCombo, "cell 1 1,growx");

		JLabel lblExamGroup = new JLabel("Skupina testu:");
		sessionPanel.add(lblExamGroup, "cell 0 2,alignx trailing");

		this.examGroupCombo = new JComboBox<String>();
		this.examGroupCombo.setEnabled(false);
		sessionPanel.add(this.examGroupCombo, "cell 1 2,growx");

		JLabel lblServer = new JLabel("Server:");
		lblServer.setFont(new Font("Tahoma", Font.BOLD, 12));

		this.serverField = new JTextField();
		this.serverField.setText("");
		this.serverField.setColumns(10);

		this.btnConnectServer = new JButton("Pripojiť sa");
		this.btnConnectServer.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				connectServerClicked();
			}
		});
		GroupLayout gl_serverPanel = new GroupLayout(serverPanel);
		gl_serverPanel.setHorizontalGroup(
			gl_serverPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_serverPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_serverPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_serverPanel.createSequentialGroup()
							.addComponent(lblServer)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(this.serverField, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE))
						.addComponent(this.btnConnectServer, Alignment.TRAILING))
					.addContainerGap())
		);
		gl_serverPanel.setVerticalGroup(
			gl_serverPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_serverPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_serverPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblServer)
						.addComponent(this.serverField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(this.btnConnectServer)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		serverPanel.setLayout(gl_serverPanel);
		this.contentPane.setLayout(gl_contentPane);
	}

	/**
	 * Rejects an empty or whitespace-only address with an error dialog before any state changes.
	 */
	private void connectServerClicked() {
		if (this.serverField.getText().trim().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Nezadali ste URL adresu skúškového servera.", "Upozornenie", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Disabling the button stops a second worker from starting while one is running; done()
		// re-enables it whatever the outcome.
		this.btnConnectServer.setEnabled(false);
		// The worker is built before examSession is replaced, which works because doInBackground
		// reads the field only when it runs, after the assignment below.
		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			@Override
			protected Boolean doInBackground() throws Exception {
				// Runs off the event thread, so the refresh does not block the window and the wait
				// cursor can be painted.
				return StartExamFrame.this.examSession.refreshExamInformation();
			}

			// Runs back on the event thread. get() returns the refresh result, or throws if
			// doInBackground threw; in that case the exception is printed, the session object is
			// kept, and the controls stay disabled as they were reset before execute().
			protected void done() {
				StartExamFrame.this.btnConnectServer.setEnabled(true);
				StartExamFrame.this.getContentPane().setCursor(Cursor.getDefaultCursor());
				try {
					if (!get()) {
						StartExamFrame.this.examSession = null;
					} else {
						StartExamFrame.this.btnStart.setEnabled(true);
						StartExamFrame.this.btnStart.setForeground(Color.blue);
						// Combo entries are the sorted display values of the session's maps, so
						// values "Skupina B" and "Skupina A" appear as "Skupina A", "Skupina B";
						// getKeyForValue recovers the keys later.
						String[] values = StartExamFrame.this.examSession.getExamGroups().values().toArray(new String[0]);
						Arrays.sort(values);
						StartExamFrame.this.examGroupCombo.setModel(new DefaultComboBoxModel<String>(values));
						StartExamFrame.this.examGroupCombo.setEnabled(true);
						values = StartExamFrame.this.examSession.getStudyGroups().values().toArray(new String[0]);
						Arrays.sort(values);
						StartExamFrame.this.studyGroupCombo.setModel(new DefaultComboBoxModel<String>(values));
						StartExamFrame.this.studyGroupCombo.setEnabled(true);
						StartExamFrame.this.studentNameField.setEnabled(true);
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		};
		// Resets every session control before the new attempt, so nothing from a previous server
		// stays selectable if this one fails.
		this.studentNameField.setEnabled(false);
		this.studyGroupCombo.setModel(new DefaultComboBoxModel<String>());
		this.studyGroupCombo.setEnabled(false);
		this.examGroupCombo.setModel(new DefaultComboBoxModel<String>());
		this.examGroupCombo.setEnabled(false);
		this.btnStart.setEnabled(false);
		this.btnStart.setForeground(Color.gray);
		getContentPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The new session receives the field text exactly as typed; it must be assigned before
		// execute() because the worker reads this field.
		this.examSession = new ExamSession(this.serverField.getText());
		worker.execute();
	}

	/**
	 * Requires a non-blank student name. Both combos were filled from the same session that is
	 * passed on, so each selected label can be mapped back to its key.
	 */
	private void startExamClicked() {
		if (this.studentNameField.getText().trim().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Nezadali ste meno študenta.", "Upozornenie", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// If getStudyGroups() maps "12" to "Skupina A" and that label is selected, studyGroup
		// becomes "12".
		String studyGroup = getKeyForValue(this.examSession.getStudyGroups(), this.studyGroupCombo.getSelectedItem().toString());
		String examGroup = getKeyForValue(this.examSession.getExamGroups(), this.examGroupCombo.getSelectedItem().toString());

		Application.startExam(this.examSession, this.studentNameField.getText().trim(), studyGroup, examGroup);
		// Switching to dispose means that closing this hidden frame later releases it instead of
		// exiting the program that is now running the exam.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setVisible(false);
	}

	/**
	 * Linear reverse lookup: returns the key of the first entry, in the map's iteration order,
	 * whose value equals the given one, or null when no value matches. With duplicate display
	 * values, that iteration order decides which key is returned.
	 */
	private String getKeyForValue(Map<String, String> map, String value) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue().equals(value)) {
				return entry.getKey();
			}
		}
		return null;
	}
}
