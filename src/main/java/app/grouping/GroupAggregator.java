package app.grouping;

import app.process.AppUtils;
import app.render.FormRenderer;
import app.store3.ColumnDef;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Рассчитывает футеры для строк вьюх и проверяет строки по списку фильтров.
 *
 * Типы футеров: 1 - количество, 2 - сумма, 3 - минимум, 4 - максимум, 5 - среднее, 6 - перечень значений.
 */
public class GroupAggregator {

	public final ArrayList<Filter> filters;
	public final ArrayList<Footer> footers;
	public final ArrayList<UUID> groupIds;
	
	public GroupAggregator(ArrayList<Filter> filters2) {
		this.filters = filters2;
		this.footers = new ArrayList<>();
		this.groupIds = new ArrayList<>();
	}

	/**
	 * Adds each row's value to every footer whose sourceId is this row's view definition. Count
	 * (kind 1) is not handled here; mergeGroup sets it from the group size.
	 */
	private void applyFooters(FormRenderer row) {
		for (Footer ft: this.footers) {
			if (!ft.sourceId.equals(row.viewDefinition.id))
				continue;
			String value = row.getString(ft.field);
			// получим текущее значение футера как float
			float total = 0;
			// Only sum, min, max and average read the value as a number. A value that cannot be
			// parsed counts as 0.
			if (ft.kind == 2 || ft.kind == 3 || ft.kind == 4 || ft.kind == 5)
				total = AppUtils.parseFloatOrDefault(value, 0, "CalcFooters");
			// изменим значение футера согласно его kind
			switch (ft.kind) {
			// The average keeps a running sum here; mergeGroup divides it by the number of rows.
			case 5:
				// среднее: пока накапливаем сумму
				ft.value += total;
				break;
			// Min and max start from the first counted value.
			case 3:
				if (!ft.counted || total < ft.value)
					ft.value = total;
				ft.counted = true;
				break;
			case 4:
				if (!ft.counted || total > ft.value)
					ft.value = total;
				ft.counted = true;
				break;
			case 2:
				total += ft.value;
				ft.value = total;
				break;
			// The continue here moves on to the next footer, so an empty value never enters the
			// list.
			case 6:
				// если значение пустое, пропускаем
				if (value.isEmpty())
					continue;
				
				ft.addValue(value);
				break;
			default:
				// количество считается при объединении группы
				break;
			}
		}
	}

	/**
	 * Проверяет, проходит ли строка через все активные и неисключенные фильтры.
	 * Если строка не проходит хотя бы один подходящий фильтр — функция возвращает false.
	 *
	 * @param row строка таблицы для проверки
	 * @return true если строка проходит все фильтры или фильтры неактуальны,
	 *         false если строка не соответствует хотя бы одному активному фильтру
	 */
	private boolean passesFilters(FormRenderer row) {
		// строки с кодом режима 1 или 2 проходят без проверки
		int modeCode = row.modeCode;
		// Rows with mode code 1 or 2 are always counted, whatever the filters say.
		if (modeCode == 1 || modeCode == 2) {
			return true;
		}

		// Проверяем строку по каждому фильтру из списка
		for (Filter filter : this.filters) {
			// Пропускаем выключенные фильтры
			if (!filter.enabled) {
				continue;
			}

			// Фильтр применяется только если:
			// - он глобальный (ownerId == null)
			// - или принадлежит текущей строке
			if (filter.ownerId != null && !filter.ownerId.equals(row.viewDefinition.id)) {
				// A filter bound to another view does not affect this row.
				continue;
			}

			// Сравниваем значение с условием фильтра
			// Если хотя бы одно значение не подходит — строка исключается сразу
			if (!filter.matches(row)) {
				// The first failing filter decides the result; later filters are not checked.
				return false;
			}
		}

		// Если строка не отклонена ни одним фильтром — она проходит
		return true;
	}


	/**
	 * Регистрирует футеры вьюхи строки, проверяет строку фильтрами и учитывает её в футерах
	 * 
	 * @param row       - строка для обработки
	 * @param dataField - источник данных, колонки которого дают футеры
	 */
	public void collect(FormRenderer row, String dataField) {
		// Reset on every pass; groupRows sets it back to true only for the first list row of a
		// view that has no rows.
		row.flags.hideWhenEmpty = false;
		// колонки каждой вьюхи обрабатываются только один раз
		if (!groupIds.contains(row.currentView.id)) {
			// Registered before the columns are scanned, so a repeated view never adds duplicate
			// footers. The check uses currentView.id, but the footer keys on viewDefinition.id.
			groupIds.add(row.currentView.id);
			// для видимых активных колонок источника dataField создаём футеры
			for (ColumnDef c : row.currentView.columns) {
				// Only visible, active columns whose source name equals dataField get a footer.
				// sourceIndex must be a valid index into sources.items.
				if (row.currentView.sources.items.get(c.sourceIndex).name.equals(dataField) && c.isVisible() && c.state.isActive()) {
					Footer f = new Footer();
					f.sourceId = row.viewDefinition.id;
					f.kind = c.state.getKind();
					f.rowIndex = c.state.offset;
					f.field = c.state.id;
					f.label = c.title;
					f.showAll = c.state.filter;
					this.footers.add(f);
				}
			}
		}
		
		// учитываем в футерах только строки, прошедшие фильтры
		if (passesFilters(row)) {
			// Footers collect values only from rows that passed the filters; ready and passed record
			// that result for the row.
			applyFooters(row);
			row.ready = true;
		} else {
			row.ready = false;
		}
		row.passed = row.ready;
		row.clearFlags(dataField);
		row.layoutDirty = true;
	}

	/**
	 * Выводит рассчитанные значения футеров и состояние фильтров в первый и последний элементы группы
	 * 
	 * @param firstItem  - первый элемент в найденной последовательности
	 * @param lastItem   - последний элемент в найденной последовательности
	 * @param groupSize  - количество последовательно найденных элементов
	 * @param groupField - поле, по которому рассчитываем группу
	 * @param optionId   - идентификатор фильтра, состояние которого выводится
	 */
	public void mergeGroup(FormRenderer firstItem, FormRenderer lastItem, int groupSize, String groupField,
			UUID optionId) {
		// Writes only the footers of the view that firstItem belongs to.
		for (Footer f : this.footers) {
			if (!f.sourceId.equals(firstItem.viewDefinition.id))
				continue;
			// The groupSize check avoids dividing by zero when no rows were found. Example: values
			// 2, 4 and 6 sum to 12; with groupSize 3 the result is 4.
			if (groupSize > 0 && f.kind == 5) {
				// поделим среднее на кол-во элементов
				f.value /= AppUtils.toFloat(groupSize);
			}
			if (f.kind == 1) {
				// отобразим кол-во
				f.value = AppUtils.toFloat(groupSize);
			}
			// Both ends get the same text. In a one-row group they are the same row, so it is
			// written twice. The list footer shows its values as a ";" list.
			String text = (f.kind == 6) ? AppUtils.joinStrings(";", f.values) : AppUtils.formatFloat(f.value);
			firstItem.putString(f.label, text);
			lastItem.putString(f.label, text);
		}

		// в обоих элементах отобразим состояние фильтра
		for (Filter f : this.filters) {
			// Only the filter whose id equals optionId is shown. An enabled filter keeps its
			// value; a disabled one is cleared to "".
			if (optionId.equals(f.id)) {
				if (f.enabled) {
					firstItem.ensureValue(f.title);
					lastItem.ensureValue(f.title);
				} else {
					firstItem.putString(f.title, "");
					lastItem.putString(f.title, "");
				}
			}
		}
		// отмечаем первый и последний элементы группы
		firstItem.markChecked(groupField);
		// In a one-row group both marks land on the same row.
		lastItem.markSelected(groupField);
	}

	/**
	 * Для каждой вьюхи находит её доступные строки в списке и рассчитывает по ним футеры
	 * 
	 * @param flattenColumns - строки, среди которых ищем последовательности
	 * @param splitField     - поле, по которому последующие строки связываются с первой
	 */
	public void groupRows(ArrayList<FormRenderer> flattenColumns, String splitField) {
		// для каждой вьюхи индивидуально
		for (UUID object : groupIds) {
			// Example: list A(view X), B(view Y), C(view X). For X, groupSize is 2, first is A,
			// last is C, and C is linked to A. For Y, A and last are B and groupSize is 1.
			FormRenderer firstItem = null;
			FormRenderer lastItem = null;
			// счётчик подходящих элементов
			int groupSize = 0;
			// пройдём все строки в поисках объектов
			for (FormRenderer item : flattenColumns) {
				// если нашли объект, соответствующий текущей вьюхе, то увеличиваем счётчик
				if (item.isEnabled() && item.currentView.id.equals(object)) {
					// увеличим число элементов для последовательности
					groupSize++;
					// первый найденный выделим
					if (firstItem == null)
						firstItem = item;
					else {
						// если поле для связи пустое, то связывать не нужно
						if (!splitField.isEmpty())
							// каждый последующий элемент связываем с первым
							item.setSharedText(splitField, firstItem.uuid);
					}
					// lastItem follows every match, so it ends as the last enabled row of the
					// view.
					lastItem = item;
				}
			}

			// если элементы найдены, расчитаем значения
			if (firstItem != null) {
				// The view id is passed as optionId, so only a filter whose id equals the view id
				// has its state shown.
				mergeGroup(firstItem, lastItem, groupSize, splitField, object);
			} else {
				// строк вьюхи нет — помечаем первую строку списка как готовую
				if (flattenColumns.size() > 0) {
					// If the list is empty, nothing is marked.
					flattenColumns.get(0).ready = true;
					flattenColumns.get(0).passed = true;
					flattenColumns.get(0).flags.hideWhenEmpty = true;
				}
			}
		}
	}
	
	/**
	 * Рассчитывает футеры по группам, состоящим из одной строки
	 * 
	 * @param rowGroups  - список для объединения
	 */
	public void mergeSingles(ArrayList<RowGroup> rowGroups) {
		// Works per registered view, like groupRows, but counts only groups made of exactly one
		// row.
		for (UUID object : groupIds) {
			FormRenderer firstItem = null;
			FormRenderer lastItem = null;
			// счётчик подходящих элементов
			int groupSize = 0;
			for (RowGroup group : rowGroups) {
				// учитываем только группы из одной доступной строки этой вьюхи с кодом режима 0
				if (group.rows.size() != 1 || !group.rows.get(0).isEnabled() || !group.rows.get(0).currentView.id.equals(object) || group.rows.get(0).modeCode != 0)
					continue;
				
				// первый найденный выделим
				if (firstItem == null)
					firstItem = group.rows.get(0);
				// увеличим число элементов для последовательности
				groupSize++;
				lastItem = group.rows.get(0);
			}
			
			if (firstItem != null) {
				// An empty group field is passed, so the first and last rows are marked under "".
				mergeGroup(firstItem, lastItem, groupSize, "", object);
			}
		}
	}
}
