import javax.swing.SwingUtilities;

import sk.valmetor.jpaz2.PaneWindow;
import sk.valmetor.paz.numbers.DeckPane;

/**
 * Príklad: doska s kartičkami čísel v okne. Kartičky sa ťahajú ľavým tlačidlom myši a pravým
 * menia farbu.
 */
public class DeckPaneExample {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            DeckPane deck = new DeckPane(50);
            deck.setNumbers(new int[] {3, 14, 15, 92, 65});
            new PaneWindow(deck).setTitle("Kartičky s číslami");
        });
    }
}
