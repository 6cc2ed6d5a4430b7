package sk.valmetor.jpaz2;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Stand-in for a window of the jpaz2 turtle-graphics library, which no registry serves: shows a
 * root pane as drawn and hands it the mouse. A press goes to the topmost pane under the mouse
 * that isn't mouse-transparent, and the drags and the release that follow go to the same pane.
 */
public class PaneWindow extends JFrame {

    public PaneWindow(Pane root) {
        JComponent view = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                root.paint((Graphics2D) g);
            }
        };
        view.setPreferredSize(new Dimension(root.getWidth(), root.getHeight()));
        MouseAdapter mouse = new MouseAdapter() {
            private Pane target;

            @Override
            public void mousePressed(MouseEvent e) {
                target = root.paneAt(e.getX(), e.getY());
                Point2D point = target.toOwn(e.getX(), e.getY());
                target.onMousePressed((int) point.getX(), (int) point.getY(), e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                Point2D point = target.toOwn(e.getX(), e.getY());
                target.onMouseDragged((int) point.getX(), (int) point.getY(), e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                Point2D point = target.toOwn(e.getX(), e.getY());
                target.onMouseReleased((int) point.getX(), (int) point.getY(), e);
            }
        };
        view.addMouseListener(mouse);
        view.addMouseMotionListener(mouse);
        root.view = view;
        setContentPane(view);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setResizable(false);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
