/*
 * Keeps one count per loaded data group plus a single dirty flag. Each group setter stores its
 * count and sets the flag when the count is above zero. Zero or negative counts are stored without
 * touching the flag, and no setter ever clears it. Only clearAll resets the flag, together with
 * every counter. Each named reporter forwards to one lettered setter; counters Q, R and S have
 * setters but no reporter.
 */
package app.desk;

/** 
 * Счетчики изменений по группам данных
 */
public class DirtyTracker {
    /**
     * Sticky flag: set by markDirty and by any setter given a positive count, and cleared only by
     * clearAll.
     */
    private boolean dirty;
    /**
     * The counters are public, so writing them directly bypasses the dirty flag; the setters are
     * the path that marks it.
     */
    public int countA;
    public int countB;
    public int countC;
    public int countD;
    public int countE;
    public int countF;
    public int countG;
    public int countH;
    public int countI;
    public int countJ;
    public int countK;
    public int countL;
    public int countM;
    public int countN;
    public int countO;
    public int countP;
    public int countQ;
    public int countR;
    public int countS;

    /**
     * Starts clean with every counter at 0, the same state clearAll restores.
     */
    public DirtyTracker() {
        super();
        countA = 0;
        countB = 0;
        countC = 0;
        countD = 0;
        countE = 0;
        countF = 0;
        countG = 0;
        countH = 0;
        countI = 0;
        countJ = 0;
        countK = 0;
        countL = 0;
        countM = 0;
        countN = 0;
        countO = 0;
        countP = 0;
        countQ = 0;
        countR = 0;
        countS = 0;
        dirty = false;
    }

    /**
     * Скидывает счетчики и флаг изменения для всех групп данных.
     */
    public void clearAll() {
        // Resets the same nineteen counters and the flag as the constructor; both places must list
        // the same counters for a cleared tracker to match a new one.
        countA = 0;
        countB = 0;
        countC = 0;
        countD = 0;
        countE = 0;
        countF = 0;
        countG = 0;
        countH = 0;
        countI = 0;
        countJ = 0;
        countK = 0;
        countL = 0;
        countM = 0;
        countN = 0;
        countO = 0;
        countP = 0;
        countQ = 0;
        countR = 0;
        countS = 0;
        dirty = false;
    }

    /** Есть ли несохраненные изменения */
    public boolean isDirty(){
        // True after any positive count since the last clearAll, even if that counter was later
        // set back to 0.
        return dirty;
    }

    public void setCountA(int newValue) {
        countA = newValue;
        // Marking is one-way: setCountA(3) followed by setCountA(0) leaves countA at 0 but the
        // tracker still dirty.
        if (newValue > 0)
            markDirty();
    }

    public void setCountB(int newValue) {
        countB = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountC(int newValue) {
        countC = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountD(int newValue) {
        countD = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountE(int newValue) {
        countE = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountF(int newValue) {
        countF = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountG(int newValue) {
        countG = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountH(int newValue) {
        countH = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountI(int newValue) {
        countI = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountJ(int newValue) {
        countJ = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountK(int newValue) {
        countK = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountL(int newValue) {
        countL = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountM(int newValue) {
        countM = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountN(int newValue) {
        countN = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountO(int newValue) {
        countO = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountP(int newValue) {
        countP = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountQ(int newValue) {
        countQ = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountR(int newValue) {
        countR = newValue;
        if (newValue > 0)
            markDirty();
    }

    public void setCountS(int newValue) {
        countS = newValue;
        if (newValue > 0)
            markDirty();
    }

    // Reporters of the data groups, one counter each, lettered in the order downloadAll applies
    // them; each stores its count and marks the tracker dirty when it is above 0.

    /** Загружено: таблицы (BE) */
    public void reportTables(int count) {
        // Tables feed counter A, the first group applied.
        setCountA(count);
    }

    /** Загружено: сотрудники (1C) */
    public void recordEmployeeChanges(int count) {
        setCountB(count);
    }

    /** Загружено: потоки (18) */
    public void reportThreads(int count) {
        setCountC(count);
    }

    /** Загружено: элементы (07) */
    public void setItemCount(int count) {
        setCountD(count);
    }

    /** Загружено: передачи (0O) */
    public void setTransferCount(int count) {
        setCountE(count);
    }

    /** Загружено: заказы (5E) */
    public void recordChanges(int count) {
        setCountF(count);
    }

    /** Загружено: сообщения (E6) */
    public void reportMessages(int count) {
        setCountG(count);
    }

    /** Загружено: связи (65) */
    public void reportRecordsLoaded(int count) {
        setCountH(count);
    }

    /** Загружено: напоминания (5A) и файлы (23) */
    public void setCount(int count) {
        // Reminders and files share counter I, so a later call overwrites the earlier count rather
        // than adding to it.
        setCountI(count);
    }

    /** Загружено: список групп (D7) */
    public void reportLoaded(int count) {
        setCountJ(count);
    }

    /** Загружено: группы (5F) */
    public void reportGroups(int count) {
        setCountK(count);
    }

    /** Загружено: типы процессов (42) */
    public void addChanges(int count) {
        // Process types feed counter L; the method adds nothing to the previous value despite its
        // name.
        setCountL(count);
    }

    /** Загружено: сессии (BA) */
    public void setSessionCount(int count) {
        setCountM(count);
    }

    /** Загружено: участники (FD) */
    public void setPeerCount(int count) {
        setCountN(count);
    }

    /** Загружено: список компаний (0N) */
    public void reportCount(int count) {
        // The company list feeds counter O.
        setCountO(count);
    }

    /** Загружено: словари (5D) */
    public void setDictionaryCount(int count) {
        // Dictionaries feed counter P, the last counter with a reporter.
        setCountP(count);
    }

    /** Выставить метку UnsavedData */
    public void markDirty() {
        // Also callable directly, to mark changes that no counter records; it never clears the
        // flag.
        dirty = true;
    }

};
