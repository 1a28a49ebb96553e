package app.grouping;

import java.util.ArrayList;
import java.util.UUID;
import localization.Translations;

/**
 * Футер: накапливает расчётное значение колонки по строкам вьюхи
 */
public class Footer {
	public UUID sourceId; // id того, для кого отобразится этот футер
	public float value; // расчётное значение
	public boolean counted; // в value уже учтено хотя бы одно значение
	public int kind; // тип расчёта
	public int rowIndex; // в каком ряду отобразится это свойство
	public String field; // свойство откуда берём информацию для расчёта
	public String label; // свойство, в которое записывается результат
	public boolean showAll; // начинать перечень значений со слова "Все"
	public ArrayList<String> values; // найденные значения

	public Footer() {
		this.sourceId = null;
		this.value = 0;
		this.counted = false;
		this.kind = 0;
		this.rowIndex = 0;
		this.field = "";
		this.label = "";
		this.showAll = false;
		this.values = new ArrayList<String>();
	}

	public void addValue(String s) {
		// The translated word goes in only when the list is empty, so it is always the first
		// entry.
		if (this.values.size() == 0 && this.showAll) {
			// перед первым значением добавляем слово "Все"
			this.values.add(Translations.translate("Все"));
		}
		// если такое значение ещё не встречалось, то добавляем в список
		if (!this.values.contains(s))
			this.values.add(s);
	}
}
