/*
 * Lets tests call and read GameCanvas's private static methods and fields by reflection; methods
 * are matched by name and argument count only, and a missing name throws.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reaches GameCanvas's private static members, as the game's own code does. */
final class Canvas {
    static Object call(String name, Object... args) throws Exception {
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object get(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
