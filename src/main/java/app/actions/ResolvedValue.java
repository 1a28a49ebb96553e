package app.actions;

/** Значение, вычисленное для правила или системного имени, с признаком типа и источником */
public class ResolvedValue {
    /** Значение */
    public String value;
    /** Признак: 0 обычное, 1 роль, 2 дата */
    public int flag;
    /** Откуда взято (для журнала) */
    public String source;

    public ResolvedValue(String value, int flag, String source) {
        this.value = value;
        this.flag = flag;
        this.source = source;
    }
}
