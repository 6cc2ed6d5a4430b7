package sk.valmetor.jpaz2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.function.Consumer;

/**
 * Stand-in for the Turtle of the jpaz2 turtle-graphics library, which no registry serves: a pen
 * that draws onto the pane it was added to, in that pane's coordinates. Its direction is in
 * degrees, 0 up and clockwise, so at 90 it heads right and prints level text.
 */
public class Turtle {

    /** The pane this turtle was added to. */
    Pane pane;
    private double x;
    private double y;
    private double direction;
    private Color penColor = Color.black;
    private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    private boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed();
    }

    public void setPenColor(Color color) {
        penColor = color;
    }

    /** Moves without drawing. */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
        changed();
    }

    /** Moves, drawing a line in the pen colour. */
    public void moveTo(double x, double y) {
        draw(g -> g.draw(new Line2D.Double(this.x, this.y, x, y)));
        setPosition(x, y);
    }

    public void center() {
        setPosition(pane.getWidth() / 2.0, pane.getHeight() / 2.0);
    }

    public void setDirection(double direction) {
        this.direction = direction;
        changed();
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /** Prints the text along the turtle's direction, centred on the turtle. */
    public void printCenter(String text) {
        draw(g -> {
            g.setFont(font);
            g.rotate(Math.toRadians(direction - 90), x, y);
            FontMetrics metrics = g.getFontMetrics();
            g.drawString(text, (float) (x - metrics.stringWidth(text) / 2.0),
                    (float) (y + (metrics.getAscent() - metrics.getDescent()) / 2.0));
        });
    }

    private void draw(Consumer<Graphics2D> drawing) {
        if (pane == null) {
            return;
        }
        Graphics2D g = pane.createDrawingGraphics();
        g.setColor(penColor);
        drawing.accept(g);
        g.dispose();
        pane.changed();
    }

    private void changed() {
        if (pane != null) {
            pane.changed();
        }
    }

    /** Paints a visible turtle as a small arrowhead over its pane's drawings. */
    void paint(Graphics2D g) {
        if (!visible) {
            return;
        }
        Path2D shape = new Path2D.Double();
        shape.moveTo(0, -8);
        shape.lineTo(5, 6);
        shape.lineTo(-5, 6);
        shape.closePath();
        Graphics2D turtleGraphics = (Graphics2D) g.create();
        turtleGraphics.translate(x, y);
        turtleGraphics.rotate(Math.toRadians(direction));
        turtleGraphics.setColor(penColor);
        turtleGraphics.fill(shape);
        turtleGraphics.dispose();
    }
}
