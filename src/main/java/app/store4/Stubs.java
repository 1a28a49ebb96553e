/*
 * Declares an empty nested placeholder class with no fields or behavior.
 */
package app.store4;

public class Stubs {
//Заглушка
    public static class Placeholder {
    }
}
