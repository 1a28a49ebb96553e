package app.grouping;

import app.config.RuleSet;
import app.config.ValueTable;
import app.render.FormRenderer;
import java.util.UUID;

/**
 * Хранит в себе условие, по которому отбираем элементы</br>
 * Если задан ownerId, то фильтр применяется только к этому элементу</br>
 * invert - означает, что отфильтровать условие надо через НЕ</br>
 * searchText - значение для проверки</br>
 * columnName - наименование свойства для проверки</br>
 * type - тип условия</br>
 * enabled - бит активности (нужно ли учитывать фильтрацию)</br>
 */
public class Filter {
	public UUID id; // идентификатор
	public UUID ownerId; // относится к тому Id. если null, то значит относится ко всем объектам
	public String title; // имя условия
	public String searchText; // условие для сравнения
	public String columnName; // название столбца, в котором искать
	public boolean invert; // инвертировать по внутреннему условию (сравнение через NOT)
	public boolean enabled; // активен ли, если true, то обсчёт идёт по этому условию
	public int type;

	public Filter() {
		this.id = null;
		this.ownerId = null;
		this.title = "";
		this.searchText = "";
		this.columnName = "";
		this.invert = false;
		this.enabled = false;
		this.type = 0;
	}

	/**
	 * Проходит по всем свойствам строки и ищет в значениях текст условия
	 * @return true, если какое-то поле цепляет фильтр
	 */
	private boolean matchesText(FormRenderer row) {
		// A filter bound to another view never matches here. This is checked again in addition to
		// the check in passesFilters.
		if (this.ownerId != null && !this.ownerId.equals(row.viewDefinition.id)) {
			return false;
		}
		ValueTable source = row.getDataSource();
		// The match is case-insensitive and looks for a substring. A row with no entries never
		// matches.
		for (ValueTable.ValueEntry e : source.entries) {
			if (!this.columnName.isEmpty()) {
				if (!this.columnName.equals(e.key))
					// свойство не совпадает с заданной колонкой - пропускаем его
					continue;
			}
			if (!e.value.toLowerCase().contains(this.searchText.toLowerCase()))
				continue;
			return true;
		}
		return false;
	}

	/**
	 * invert reaches only RuleSet, so types 1008 and 1009 ignore it.
	 */
	public boolean matches(FormRenderer row) {
		// тип 1009 - текстовый поиск по всем свойствам
		if (type == 1009) {
			return matchesText(row);
		} else if (type == 1008) {
			// тип 1008 всегда проходит
			return true;
		}

		// все расчёты сводим к выбору поля и подходящему типу обработки
		String currentInput = row.getString(columnName);
		// All other types compare the value of columnName through RuleSet.
		return RuleSet.testLogicValue(this.type, currentInput, this.searchText, this.columnName, "filter", this.invert);
	}
}
