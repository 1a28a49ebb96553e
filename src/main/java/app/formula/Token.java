/*
 * A formula token: its text, grown one character at a time by appendChar, and its type code.
 */
package app.formula;

public class Token {
    /**
     * Текстовое представление токена
     */
    public String text;

    /**
     * Тип токена
     */
    public int type;

    public Token(String t, int c) {
        text = t;
        type = c;
    }

    public void appendChar(char c) {
        text = text.concat(String.valueOf(c));
    }
}
