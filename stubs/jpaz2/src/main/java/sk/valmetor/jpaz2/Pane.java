package sk.valmetor.jpaz2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Pane of the jpaz2 turtle-graphics library, which no registry serves: a
 * rectangle with a background, a layer that its turtles draw on, child panes drawn over it in
 * their order, and a border. Its position is where its center point lies in the parent's
 * coordinates.
 */
public class Pane {

    private final int width;
    private final int height;
    private BufferedImage drawing;
    private final List<Pane> panes = new ArrayList<>();
    private final List<Turtle> turtles = new ArrayList<>();
    private Pane parent;
    private Color backgroundColor = Color.white;
    private Color borderColor;
    private double x;
    private double y;
    private double centerX;
    private double centerY;
    private boolean mouseTransparent;
    /** The component of a {@link PaneWindow} that shows this pane as its root. */
    Component view;

    public Pane() {
        this(300, 300);
    }

    public Pane(int width, int height) {
        this.width = width;
        this.height = height;
        drawing = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void add(Pane pane) {
        pane.parent = this;
        panes.add(pane);
        changed();
    }

    public void remove(Pane pane) {
        panes.remove(pane);
        pane.parent = null;
        changed();
    }

    public void add(Turtle turtle) {
        turtle.pane = this;
        turtles.add(turtle);
        changed();
    }

    public void remove(Turtle turtle) {
        turtles.remove(turtle);
        turtle.pane = null;
        changed();
    }

    public void bringToFront(Pane pane) {
        if (panes.remove(pane)) {
            panes.add(pane);
            changed();
        }
    }

    /** Erases what turtles drew. */
    public void clear() {
        drawing = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        changed();
    }

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
        changed();
    }

    public void setBorderColor(Color color) {
        borderColor = color;
        changed();
    }

    public void setCenter(double x, double y) {
        centerX = x;
        centerY = y;
        changed();
    }

    public Point2D getPosition() {
        return new Point2D.Double(x, y);
    }

    public void setPosition(Point2D position) {
        setPosition(position.getX(), position.getY());
    }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
        changed();
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /** Whether the point, in the parent's coordinates, lies on this pane. */
    public boolean containsPoint(double x, double y) {
        double left = this.x - centerX;
        double top = this.y - centerY;
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    /** A mouse-transparent pane lets the mouse through to the pane below. */
    public void setMouseTransparent(boolean mouseTransparent) {
        this.mouseTransparent = mouseTransparent;
    }

    protected void onMousePressed(int x, int y, MouseEvent detail) {
    }

    protected void onMouseReleased(int x, int y, MouseEvent detail) {
    }

    protected void onMouseDragged(int x, int y, MouseEvent detail) {
    }

    Graphics2D createDrawingGraphics() {
        Graphics2D g = drawing.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    /** Asks the window that shows this pane's root to paint it again. */
    void changed() {
        Pane root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        if (root.view != null) {
            root.view.repaint();
        }
    }

    /** Paints this pane with its top left corner at the origin of g. */
    void paint(Graphics2D g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
        g.drawImage(drawing, 0, 0, null);
        for (Pane pane : panes) {
            Graphics2D paneGraphics = (Graphics2D) g.create((int) Math.round(pane.x - pane.centerX),
                    (int) Math.round(pane.y - pane.centerY), pane.width, pane.height);
            pane.paint(paneGraphics);
            paneGraphics.dispose();
        }
        for (Turtle turtle : turtles) {
            turtle.paint(g);
        }
        if (borderColor != null) {
            g.setColor(borderColor);
            g.drawRect(0, 0, width - 1, height - 1);
        }
    }

    /** The topmost pane, this one or one inside it, that takes the mouse at x, y of this pane. */
    Pane paneAt(double x, double y) {
        for (int i = panes.size() - 1; i >= 0; i--) {
            Pane pane = panes.get(i);
            if (!pane.mouseTransparent && pane.containsPoint(x, y)) {
                return pane.paneAt(x - pane.x + pane.centerX, y - pane.y + pane.centerY);
            }
        }
        return this;
    }

    /** Turns a point of the root pane into this pane's own coordinates. */
    Point2D toOwn(double x, double y) {
        if (parent == null) {
            return new Point2D.Double(x, y);
        }
        Point2D point = parent.toOwn(x, y);
        return new Point2D.Double(point.getX() - this.x + centerX, point.getY() - this.y + centerY);
    }
}
