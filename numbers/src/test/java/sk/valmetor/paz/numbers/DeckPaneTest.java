/*
 * Opens a DeckPane with card size 50 in its own PaneWindow before each test and disposes it
 * afterwards. Tests set numbers or send synthetic mouse events to the window's content component,
 * then paint that component into an image and read pixel colours inside 50-pixel grid cells to
 * find where cards stand. A cell showing CARD_BACKGROUND holds a card and one showing BOARD is
 * empty; corner and hasPixel assume the cell size equals the 50 passed to the constructor.
 */
package sk.valmetor.paz.numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.valmetor.jpaz2.PaneWindow;

/** Drives the board in its window as a user would, and reads what the window shows. */
public class DeckPaneTest {

    private static final int CARD_BACKGROUND = new Color(224, 224, 224).getRGB();
    /**
     * Pane's default background, seen wherever no card lies.
     */
    private static final int BOARD = Color.white.getRGB();

    private DeckPane deck;
    private PaneWindow window;

    @Before
    public void openBoard() throws Exception {
        // The PaneWindow constructor packs and shows the window itself.
        SwingUtilities.invokeAndWait(() -> {
            deck = new DeckPane(50);
            window = new PaneWindow(deck);
        });
    }

    @After
    public void closeBoard() throws Exception {
        // dispose closes the window without a window-closing event, so the EXIT_ON_CLOSE that
        // PaneWindow sets does not end the test JVM.
        SwingUtilities.invokeAndWait(() -> window.dispose());
    }

    @Test
    public void setNumbersShowsOneCardPerNumberRowByRow() throws Exception {
        // Seven numbers fill the six cells of row 0 and start row 1 at column 0.
        SwingUtilities.invokeAndWait(() -> deck.setNumbers(new int[] {1, 2, 3, 4, 5, 6, 7}));
        BufferedImage shown = shown();
        for (int cell = 0; cell < 6; cell++) {
            assertEquals(CARD_BACKGROUND, corner(shown, cell, 0));
        }
        assertEquals(CARD_BACKGROUND, corner(shown, 0, 1));
        assertEquals(BOARD, corner(shown, 1, 1));
        // A pixel of this dark grey anywhere in the cell is taken as the drawn number.
        assertTrue("the number is drawn on its card", hasPixel(shown, 0, 0, new Color(32, 32, 32).getRGB()));

        // Setting numbers again replaces the earlier cards rather than adding to them.
        SwingUtilities.invokeAndWait(() -> deck.setNumbers(new int[] {9}));
        shown = shown();
        assertEquals(CARD_BACKGROUND, corner(shown, 0, 0));
        assertEquals(BOARD, corner(shown, 1, 0));
        assertEquals(BOARD, corner(shown, 0, 1));

        SwingUtilities.invokeAndWait(() -> deck.setNumbers(null));
        assertEquals(BOARD, corner(shown(), 0, 0));
    }

    @Test
    public void draggedCardSettlesOnFreeCellElseGoesBack() throws Exception {
        SwingUtilities.invokeAndWait(() -> deck.setNumbers(new int[] {1, 2}));
        // The card moves by the drag offset (105, 93), so its top left lands at 105, 93, whose
        // closest grid corner is 100, 100.
        drag(25, 25, 130, 118); // nearest cell 2, 2 is free
        assertEquals(BOARD, corner(shown(), 0, 0));
        assertEquals(CARD_BACKGROUND, corner(shown(), 2, 2));

        // The card pressed in cell 2, 2 would land at top left 55, 5, nearest cell 1, 0, where the
        // card for 2 stands, so it returns to 2, 2.
        drag(125, 125, 80, 30); // onto the card in cell 1, 0
        assertEquals(CARD_BACKGROUND, corner(shown(), 2, 2));
        assertEquals(BOARD, corner(shown(), 1, 1));

        // Dropped outside the board, the card goes back to where it came from.
        drag(125, 125, 330, 125); // outside the board
        assertEquals(CARD_BACKGROUND, corner(shown(), 2, 2));
    }

    @Test
    public void rightClickGoesRoundTheColourSchemes() throws Exception {
        SwingUtilities.invokeAndWait(() -> deck.setNumbers(new int[] {1}));
        // The last colour equals the first card background, so four right clicks bring the card
        // round to its starting scheme.
        int[] backgrounds = {new Color(204, 229, 255).getRGB(), new Color(204, 255, 204).getRGB(),
            new Color(255, 255, 204).getRGB(), CARD_BACKGROUND};
        for (int background : backgrounds) {
            // The release carries no button mask, as a real release does once the button is up.
            mouse(MouseEvent.MOUSE_PRESSED, 25, 25, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
            mouse(MouseEvent.MOUSE_RELEASED, 25, 25, 0, MouseEvent.BUTTON3);
            assertEquals(background, corner(shown(), 0, 0));
        }
    }

    @Test
    public void gridLinesEveryCardSize() throws Exception {
        BufferedImage shown = shown();
        int grey = Color.lightGray.getRGB();
        // Column 1 starts at x = 50, so a grey pixel there and white at x = 51 show a one-pixel
        // line every 50 pixels.
        assertEquals(grey, shown.getRGB(50, 20));
        assertEquals(grey, shown.getRGB(20, 250));
        assertEquals(BOARD, shown.getRGB(51, 20));
    }

    private void drag(int fromX, int fromY, int toX, int toY) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, fromX, fromY, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        // One drag event halfway; PaneWindow sends it to the pane that took the press.
        mouse(MouseEvent.MOUSE_DRAGGED, (fromX + toX) / 2, (fromY + toY) / 2, InputEvent.BUTTON1_DOWN_MASK, 0);
        mouse(MouseEvent.MOUSE_RELEASED, toX, toY, 0, MouseEvent.BUTTON1);
        Thread.sleep(800); // the card glides to its cell
    }

    private void mouse(int id, int x, int y, int modifiers, int button) throws Exception {
        // PaneWindow registers its listeners on this component, whose coordinates are the root
        // pane's.
        Component view = window.getContentPane();
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(
                new MouseEvent(view, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button)));
    }

    private BufferedImage shown() throws Exception {
        // TYPE_INT_RGB makes getRGB return opaque colours, matching Color.getRGB.
        BufferedImage image = new BufferedImage(deck.getWidth(), deck.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Painting directly gives the current state at once, without waiting for a screen repaint.
        SwingUtilities.invokeAndWait(() -> window.getContentPane().paint(image.getGraphics()));
        return image;
    }

    /** The colour near the top left corner of a grid cell, inside a card that stands there. */
    private static int corner(BufferedImage shown, int column, int row) {
        // Six pixels in from the cell's corner, past the grid line; cell 2, 2 reads pixel 106,
        // 106.
        return shown.getRGB(column * 50 + 6, row * 50 + 6);
    }

    private static boolean hasPixel(BufferedImage shown, int column, int row, int colour) {
        // Scans all 2500 pixels of the cell.
        for (int x = column * 50; x < column * 50 + 50; x++) {
            for (int y = row * 50; y < row * 50 + 50; y++) {
                if (shown.getRGB(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }
}
