package sk.valmetor.jpaz2;

import javax.swing.Timer;

/**
 * Stand-in for the TickTimer of the jpaz2 turtle-graphics library, which no registry serves:
 * while enabled, calls onTick every tick period on the event thread.
 */
public class TickTimer {

    private final Timer timer = new Timer(100, event -> onTick());

    public void setTickPeriod(long period) {
        timer.setDelay((int) period);
        timer.setInitialDelay((int) period);
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            timer.start();
        } else {
            timer.stop();
        }
    }

    protected void onTick() {
    }
}
