package app.grouping;

import app.store.SettingsStore;
import datapacket.TumlGson;
import java.util.UUID;

/**
 * Настройки отображения вьюхи на рабочей панели
 */
public class ViewSettings {
	public UUID id; // ИД вьюхи
	public String name; // имя вьюхи
	public int width; // ширина в окне
	public boolean visible; // включена ли видимость
	public String filterText; // текст поиска
	public int height; // высота
	public boolean hidden; // сокрыта
	public int groupIndex; // индекс в группировке
	public boolean grouped; // включена ли группировка
	public boolean locked; // фиксирование
	public int viewX; // позиция по X на рабочей панели
	public int viewY; // позиция по Y на рабочей панели
	public int offset; // прокрутка
	public int position; // позиция слева направо
	public String note; // описание окна
	public String caption;
	public boolean pinned; // закреплена
	public int mode; // раскладка строк: 0 столбец, 1 полоса, 2 перенос по ширине, 3 без раскладки
	public int modeParam; // индикатор полосы: 1 точки, 2 ползунок, 3 стрелки
	public int action; // после загрузки: 1 прокрутить в конец, 2 к строке со значением key = name
	public String key; // свойство строки, по которому ищется строка для action 2

	public ViewSettings() {
		this.id = null;
		this.name = "";
		this.width = 0;
		this.visible = true;
		this.filterText = "";
		this.height = 0;
		this.hidden = false;
		this.groupIndex = 0;
		this.grouped = false;
		this.locked = false;
		this.viewX = 0;
		this.viewY = 0;
		this.offset = 0;
		this.position = -1;
		this.note = "";
		this.caption = "";
		this.pinned = false;
		this.mode = 0;
		this.modeParam = 0;
		this.action = 0;
		this.key = "";
	}

	/**
	 * Переносит данные объекта к себе
	 * 
	 * @param p - источник настроек
	 */
	public void copyFrom(ViewSettings p) {
		// id, name and caption stay as they are. Only the layout and state fields are copied.
		this.viewX = p.viewX;
		this.viewY = p.viewY;
		this.hidden = p.hidden;
		this.width = p.width;
		this.visible = p.visible;
		this.filterText = p.filterText;
		this.height = p.height;
		this.locked = p.locked;
		this.offset = p.offset;
		this.grouped = p.grouped;
		this.groupIndex = p.groupIndex;
		this.position = p.position;
		this.note = p.note;
		this.pinned = p.pinned;
		this.mode = p.mode;
		this.modeParam = p.modeParam;
		this.action = p.action;
		this.key = p.key;
	}

	public void parse(String attrs) {
		// An empty string leaves every field unchanged, including the defaults such as position
		// -1.
		if (attrs.isEmpty())
			return;
		TumlGson doc = new TumlGson();
		doc.parse(attrs);
		// The keys must match the ones serialize writes. If a key is renamed in one method, the
		// stored value will not load in the other.
		this.viewX = doc.getInt("5I");
		this.viewY = doc.getInt("5J");
		this.groupIndex = doc.getInt("05");
		this.grouped = doc.getBool("0W");
		this.width = doc.getInt("53");
		this.visible = doc.getBool("4F");
		this.filterText = doc.take("88");
		this.height = doc.getInt("52");
		this.offset = doc.getInt("48");
		this.locked = doc.getBool("49");
		this.hidden = doc.getBool("B4");
		this.position = doc.getInt("55");
		this.note = doc.take("02");
		this.pinned = doc.getBool("41");
		this.mode = doc.getInt("79");
		this.modeParam = doc.getInt("7A");
		this.action = doc.getInt("8A");
		this.key = doc.take("8B");
	}

	/**
	 * id, name and caption are not written, so parse leaves them unchanged.
	 */
	public String serialize(SettingsStore translations, int lang) {
	    TumlGson doc = new TumlGson();
	    doc.addBool("49", this.locked);
	    doc.addInt("52", this.height);
	    doc.addInt("53", this.width);
	    doc.addBool("4F", this.visible);
	    doc.addEntry("88", this.filterText);
	    doc.addInt("05", this.groupIndex);
	    doc.addBool("0W", this.grouped);
	    doc.addInt("5I", this.viewX);
	    doc.addInt("5J", this.viewY);
	    doc.addInt("48", this.offset);
	    doc.addBool("B4", this.hidden);
	    doc.addInt("55", this.position);
	    // Only note is written through the translation service, using the given language.
	    doc.addTranslated("02", this.note, translations, lang);
	    doc.addBool("41", this.pinned);
	    doc.addInt("79", this.mode);
	    doc.addInt("7A", this.modeParam);
	    doc.addInt("8A", this.action);
	    doc.addEntry("8B", this.key);
	    return doc.serialize();
	}
}
