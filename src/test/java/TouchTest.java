/*
 * Taps the canvas by calling its pointer callbacks through reflection, on the 360 by 360 screen
 * Phone starts. It checks that a tapped row sets menuRow and that the bottom corners act as soft
 * keys.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class TouchTest {
    private static void tap(int x, int y) throws Exception {
        Object canvas = Phone.canvas();
        Method pressed = canvas.getClass().getDeclaredMethod("pointerPressed", int.class, int.class);
        Method released = canvas.getClass().getDeclaredMethod("pointerReleased", int.class, int.class);
        pressed.invoke(canvas, x, y);
        Thread.sleep(100);
        released.invoke(canvas, x, y);
        // The long pause lets the screen change finish before the next check.
        Thread.sleep(2500);
    }

    @Test
    public void aTappedRowIsChosenAndTheCornersAreTheSoftKeys() throws Exception {
        Phone.mainMenu();
        tap(100, 150);
        assertEquals(2, Phone.get("menuRow"));
        // The bottom left corner opens status 22; the bottom right then goes back to menu status
        // 7.
        tap(40, 320);
        assertEquals(22, Phone.status());
        tap(310, 320);
        assertEquals(7, Phone.status());
    }
}
