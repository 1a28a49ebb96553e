package app.actions;

import java.util.UUID;

/** Положение строки набора данных: id набора и номер строки */
public class DataSetLocation {
    /** Набор данных (DATA_SET_ID) */
    public UUID dataSetId;
    /** Номер строки (DATA_SET_ROW_INDEX) */
    public int rowIndex;
}
