/*
 * Shows number cards on a grid and lets the user move them. setNumbers adds or removes cards to
 * match an array and places new ones in the first free cell. A left-button drag moves a card; on
 * release StickAnimation glides it to the nearest cell centre, or back to where the drag began if
 * that cell is taken or off the pane. A right click cycles a card's colours. While the animation
 * field is non-null, new presses are ignored, and only StickAnimation.stop clears it.
 */
package sk.valmetor.paz.numbers;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import sk.valmetor.jpaz2.Pane;
import sk.valmetor.jpaz2.TickTimer;
import sk.valmetor.jpaz2.Turtle;

public class DeckPane extends Pane {

    private final int cardSize;

    /**
     * Moves one card in a straight line from its current position to the destination, at a
     * constant speed.
     */
    private class StickAnimation extends TickTimer {

        private static final double SPEED = 0.9; // px per ms
        final int duration;
        NumberCard card;
        Point2D srcPos;
        Point2D dstPos;
        long startTime;

        public StickAnimation(NumberCard card, double dstX, double dstY) {
            this.card = card;
            srcPos = card.getPosition();
            dstPos = new Point2D.Double(dstX, dstY);
            startTime = System.currentTimeMillis();
            // The time grows with distance, so every glide has the same speed. For example, 90 px
            // at 0.9 px per ms takes 100 ms.
            duration = (int) (srcPos.distance(dstPos) / SPEED);
            setTickPeriod(50);
            setEnabled(true);
        }

        /**
         * Puts the card exactly on its destination, even if ticks came late. Clearing the outer
         * field lets dragging resume.
         */
        public void stop() {
            setEnabled(false);
            card.setPosition(dstPos);
            DeckPane.this.animation = null;
        }

        @Override
        protected void onTick() {
            // The fraction of the duration that has passed. For example, 50 ms into a 100 ms move
            // gives 0.5, which places the card halfway.
            double progress = (double) (System.currentTimeMillis() - startTime) / duration;
            if (progress >= 1) {
                stop();
            } else {
                card.setPosition(srcPos.getX() + (dstPos.getX() - srcPos.getX()) * progress,
                        srcPos.getY() + (dstPos.getY() - srcPos.getY()) * progress);
            }
        }
    }

    private final List<NumberCard> cards = new ArrayList<>();
    private NumberCard draggedCard = null;
    private int dragShiftX;
    private int dragShiftY;
    private Point2D dragStartPosition;
    private StickAnimation animation;

    public DeckPane(int cardSize) {
        this.cardSize = cardSize;
        redrawGrid();
    }

    /**
     * Nastaví zobrazované čísla
     *
     * @param numbers čísla na zobrazenie
     */
    public void setNumbers(int[] numbers) {
        // Ends any running glide first so its card lands before the card list changes.
        if (animation != null) {
            animation.stop();
        }
        if (numbers == null) {
            numbers = new int[0];
        }
        // Surplus cards are taken from the end of the list, so the first numbers.length cards keep
        // their places.
        if (numbers.length < cards.size()) { // remove redundant cards
            for (int i = numbers.length; i < cards.size(); i++) {
                remove(cards.get(i));
            }
            cards.subList(numbers.length, cards.size()).clear(); // remove from list
        }
        while (cards.size() < numbers.length) { // create missing cards
            NumberCard card = new NumberCard(cardSize);
            // Each card is positioned before it joins the list, so the next new card sees it as
            // occupied and gets a different cell.
            card.setPosition(getFreeGridPosition());
            add(card);
            cards.add(card);
        }
        // set values
        for (int i = 0; i < numbers.length; i++) {
            cards.get(i).setValue(numbers[i]);
        }
    }

    /** Vykreslí mriežku dosky */
    public void redrawGrid() {
        Turtle turtle = new Turtle();
        turtle.setVisible(false);
        turtle.setPenColor(Color.lightGray);
        add(turtle);
        // horizontal lines
        int count = getHeight() / cardSize;
        // Lines run at every multiple of cardSize up to the pane size. For example, a height of
        // 250 with cardSize 50 gives horizontal lines at y = 50, 100, 150, 200 and 250.
        for (int i = 1; i <= count; i++) {
            turtle.setPosition(0, i * cardSize);
            turtle.moveTo(getWidth(), i * cardSize);
        }
        // vertical lines
        count = getWidth() / cardSize;
        for (int i = 1; i <= count; i++) {
            turtle.setPosition(i * cardSize, 0);
            turtle.moveTo(i * cardSize, getHeight());
        }
        remove(turtle);
    }

    @Override
    protected void onMousePressed(int x, int y, MouseEvent detail) {
        if (animation != null) return;
        if (detail.getButton() != MouseEvent.BUTTON1) return;
        draggedCard = null;
        // If cards overlap, the last matching card in the list is the one picked.
        for (NumberCard card : cards) {
            if (card.containsPoint(x, y)) {
                draggedCard = card;
            }
        }
        if (draggedCard != null) {
            // Keeps the offset between the pointer and the card position, so the card does not
            // jump while dragged.
            dragShiftX = (int) (x - draggedCard.getX());
            dragShiftY = (int) (y - draggedCard.getY());
            dragStartPosition = draggedCard.getPosition();
            bringToFront(draggedCard);
        }
    }

    @Override
    protected void onMouseReleased(int x, int y, MouseEvent detail) {
        if (detail.getButton() == MouseEvent.BUTTON3) { // right button
            NumberCard selectedCard = null;
            for (NumberCard card : cards) {
                if (card.containsPoint(x, y)) {
                    selectedCard = card;
                }
            }
            if (selectedCard != null) {
                selectedCard.nextColor();
            }
        }
        if (detail.getButton() == MouseEvent.BUTTON1 && draggedCard != null) { // left button
            draggedCard.setPosition(x - dragShiftX, y - dragShiftY);

            // MAGNET TO GRID
            int newX = (int) (Math.round((draggedCard.getX() - cardSize / 2) / cardSize) * cardSize);
            int newY = (int) (Math.round((draggedCard.getY() - cardSize / 2) / cardSize) * cardSize);
            newX += cardSize / 2;
            newY += cardSize / 2;
            // The target is taken only if no other card covers the snapped centre and that centre
            // lies inside the pane.
            if (this.isFreePosition(newX, newY, draggedCard) && newX >= 0 && newX < getWidth() && newY >= 0 && newY < getHeight()) {
                animation = new StickAnimation(draggedCard, newX, newY); // correct position
            } else { // incorrect position, return
                animation = new StickAnimation(draggedCard, dragStartPosition.getX(), dragStartPosition.getY());
            }
            draggedCard = null;
        }
    }

    @Override
    protected void onMouseDragged(int x, int y, MouseEvent detail) {
        if (draggedCard != null) {
            draggedCard.setPosition(x - dragShiftX, y - dragShiftY);
        }
    }

    /**
     * Tests a point against every card except the excluded one. A null excluded checks all cards.
     */
    private boolean isFreePosition(int x, int y, NumberCard excluded) {
        for (NumberCard card : cards) {
            if (card == excluded) continue;
            if (card.containsPoint(x, y)) return false;
        }
        return true;
    }

    /**
     * Scans cell centres row by row from the top and, within a row, from left to right. It returns
     * the first centre no card covers.
     */
    private Point2D getFreeGridPosition() {
        int maxX = getWidth() / cardSize;
        int y = cardSize / 2;
        do {
            int x = cardSize / 2;
            for (int i = 0; i < maxX; i++) {
                if (isFreePosition(x, y, null)) {
                    return new Point2D.Double(x, y);
                }
                x += cardSize;
            }
            y += cardSize;
        } while (true);
    }

}
