package sk.valmetor.paz.numbers;

import java.awt.Color;
import java.awt.Font;

import sk.valmetor.jpaz2.Pane;
import sk.valmetor.jpaz2.Turtle;

/**
 * Trieda reprezentuje kartičku so zobrazeným číslom
 */
public class NumberCard extends Pane {

    private static final Color[] BASE_COLORS = {
        new Color(32,32,32),
        new Color(0, 51, 102),
        new Color(0, 51, 0),
        new Color(102, 51, 0)
    };

    private static final Color[] BG_COLORS = {
        new Color(224,224,224),
        new Color(204,229,255),
        new Color(204,255,204),
        new Color(255,255,204)
    };

    private int value;
    private final int size;
    private int colorIdx = 0;

    /**
     * Vráti {@link #value hodnotu kartičky}
     * 
     * @return hodnotu karty
     */
    public int getValue() {
        return value;
    }

    /**
     * Nastaví {@link #value}
     *
     * @param value novo-nastavená hodnota
     */
    public void setValue(int value) {
        this.value = value;
        redraw();
    }

    /**
     * Vytvorí novú {@link NumberCard} s danou veľkosťou.
     *
     * @param size veľkosť (šírka aj výška) zobrazovanej karty
     */
    public NumberCard(int size) {
        super(size-3, size-3);
        this.size = size;
        setCenter(getWidth() / 2, getHeight() / 2);
        setMouseTransparent(true);
        redraw();
    }

    public void nextColor() {
        colorIdx = (colorIdx+1)%BASE_COLORS.length;
        redraw();
    }
    
    private void redraw() {
        clear();
        setBackgroundColor(BG_COLORS[colorIdx]);
        setBorderColor(BASE_COLORS[colorIdx]);

        Turtle turtle = new Turtle();
        add(turtle);
        turtle.center();
        turtle.setPenColor(BASE_COLORS[colorIdx]);
        turtle.setDirection(90);
        turtle.setFont(turtle.getFont().deriveFont(size*0.6f).deriveFont(Font.BOLD));
        turtle.printCenter(Integer.toString(value));
        remove(turtle);
    }
}
