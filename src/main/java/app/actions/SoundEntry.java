package app.actions;

/** Загружаемый звук: id, номер сэмпла SoundPool и состояние ("loading", "" после загрузки) */
public class SoundEntry {
    public String id;
    /** Номер сэмпла в SoundPool */
    public int soundId;
    /** "loading" пока грузится, "" когда загружен */
    public String state;

    public SoundEntry(String id, int soundId, String state) {
        this.id = id;
        this.soundId = soundId;
        this.state = state;
    }
}
