/*
 * Holds one cell's text, which starts empty and is replaced only when a different value arrives.
 */
package app.store4;

public class Cell {
    public String text = "";

    public Cell(String text, boolean parsing){
        clear();
        if (parsing) setText(text);
        else setTextIfChanged(text);
    }

    public void clear(){
        setTextIfChanged("");
    }

    public void setText(String text){
        setTextIfChanged(text);
    }

    public String getText(){
        return text;
    }

    /**
     * Returns true only when the text really changed; Row.setAt passes this up so
     * Table.applyChanges reports only real edits.
     */
    public boolean setTextIfChanged(String text) {
        if (!this.text.equals(text)){
            this.text = text;
            return true;
        }
        return false;
    }

}
