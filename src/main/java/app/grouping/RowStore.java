package app.grouping;

import app.actions.ActionList;
import app.actions.TagData;
import app.alvodor.BlobFileCache;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.layout.PageScroller;
import app.process.RuleEngine;
import app.process2.ProcessInstance;
import app.render.FormRenderer;
import app.render.ScreenScale;
import app.store.UserProfile;
import app.store3.NodeStore;
import app.sync.ModeState;
import java.util.ArrayList;
import java.util.UUID;
import localization.TranslationSession;
import localization.Translations;

/**
 * Хранит группы строк и запомненные значения строк
 */
public class RowStore {
	private final DeskSession context;
	private final ArrayList<RowStore.CacheEntry> keys = new ArrayList<RowStore.CacheEntry>();
	public final ArrayList<RowGroup> groups;
	public final PageScroller sortState;
	private final UserProfile resources;
	public RowStore(DeskSession context, UserProfile resources) {
		this.context = context;
		this.resources = resources;
		this.groups = new ArrayList<>();
		this.sortState = new PageScroller();
	}
	
	/**
	 * Ищет запомненные значения для пары вьюха / представление
	 * 
	 * @param sourceId - идентификатор вьюхи
	 * @param viewId   - идентификатор представления
	 */
	private ValueTable findSettings(UUID sourceId, UUID viewId) {
		for (RowStore.CacheEntry x : this.keys) {
			if (x.sourceId.equals(sourceId) && x.rowId.equals(viewId))
				return x.settings;
		}
		return null;
	}

	/**
	 * Проверяем, что прямоугольник не лежит целиком внутри уже размещённого элемента
	 * 
	 * @return true, если место свободно
	 */
	private boolean isSpaceFree(int startOriginX, int startOriginY, int endOriginX, int endOriginY, UUID cellId) {
		// Returns false only when both corners of the rectangle fall inside the same placed
		// element, with edges included. A partial overlap still counts as free space.
		for (RowGroup g : this.groups) {
			for (FormRenderer f : g.rows) {
				// сам элемент и неразмещённые элементы пропускаем
				if (f.uuid.equals(cellId) || f.baseY == -1)
					continue;
				// между нужными границами точек находится занятое пространство?
				if (startOriginX >= f.originX && startOriginX <= (f.originX + f.getWidth())) {
					if (startOriginY >= f.originY && startOriginY <= (f.originY + f.getHeight())) {
						if (endOriginX >= f.originX && endOriginX <= (f.originX + f.getWidth())) {
							if (endOriginY >= f.originY && endOriginY <= (f.originY + f.getHeight()))
								return false;
						}
					}
				}
			}
		}
		return true;
	}

	
	// --------------------------------------------------------------------------------
	// добавление в массив
	// --------------------------------------------------------------------------------

	/**
	 * Помещает строку в новую группу и добавляет её в основной массив
	 * 
	 * @param row      - запись, которую надо добавить в список
	 */
	public void addToNewGroup(FormRenderer row) {
		RowGroup group = newGroup();
		// appendGroup copies the row into a group of its own, so this temporary group is never
		// stored.
		group.rows.add(row);
		// добавить одну строку
		appendGroup(group);
	}

	/**
	 * Находит строку в группах и вставляет сразу после неё копию, связанную с исходной
	 * 
	 * @param sourceRow  - строка, после которой вставляется копия
	 * @param id         - идентификатор новой строки
	 * @param d          - сессия
	 */
	public void insertAfter(FormRenderer sourceRow, UUID id, DeskSession d) {
		if (sourceRow == null)
			return;
		
		for (RowGroup g : this.groups) {
			for (int i = 0; i < g.rows.size(); ++i) {
				// Only the first match is copied. The copy goes right after the source in the same
				// group and shares its data source and view.
				if (sourceRow.uuid.equals(g.rows.get(i).uuid)) {
					// создаём новый элемент
					FormRenderer rend = new FormRenderer(d, this.context, sourceRow.resources, sourceRow.parent, sourceRow.getDataSource(), sourceRow.viewDefinition, id, -1, -1, sourceRow.typeCode, sourceRow.ownerUuid, resources.uuid);
					// связываем новый элемент с исходным
					rend.setSharedText("", sourceRow.uuid);
					// вставляем его на сл. позицию
					g.rows.add(i + 1, rend);
					// Returning at once also keeps the loop safe after the list was changed.
					return;
				}
			}
		}
	}
	
	/**
	 * Прокси для addRow процедуры вьюхи
	 */
	public FormRenderer createRow(NodeStore.Node viewInfo, UUID cellId, ValueTable attrs, DeskSession d, BlobFileCache blobList, int scaleFactor, UUID cellId2) {
		RowGroup group;
		RowGroup ret = group = newGroup();
		FormRenderer row = group.addRow(viewInfo, cellId, attrs, d, blobList, scaleFactor, cellId2);
		// The returned row now lives in its own group in groups, not in the temporary group.
		appendGroup(ret);
		return row;
	}
	
	/**
	 * Добавляет строку по образцу переданной, с её значениями или с переданными
	 */
	public void addWithSettings(FormRenderer renderer, ValueTable attrs, UUID buttonId, DeskSession d) {
		RowGroup group = newGroup();
		if (attrs == null)
			attrs = renderer.getDataSource();
		
		group.addRowFor(renderer.viewDefinition, attrs, buttonId, d, renderer.typeCode, renderer.ownerUuid);
		appendGroup(group);
	}
	
	/**
	 * Вызываем функцию добавления узла в группу
	 * 
	 * @param process        - процесс, объект
	 * @param d              - сессия
	 * @param viewInfo       - запись в проекте, основное определение
	 * @param correspondance - действие, по которому добавляется узел
	 */
	public void addNode(ProcessInstance process, DeskSession d, NodeStore.Node viewInfo, ActionList.Action correspondance, int scaleFactor, UUID cellId) {
		RowGroup group;
		RowGroup ret = group = newGroup();
		group.addFromNode(process, d, viewInfo, correspondance, scaleFactor, cellId);
		appendGroup(ret);
	}
	
	/**
	 * Добавляет строку процесса через новую группу
	 */
	public void addSourceRow(ProcessInstance parent, DeskSession d, NodeStore.Node schema, UUID target, int scaleFactor, UUID cellId) {
		RowGroup group;
		RowGroup ret = group = newGroup();
		group.addFromSource(parent, d, schema, target, scaleFactor, cellId);
		appendGroup(ret);
	}
	
	/**
	 * Заполняет новую группу через обработчик и, если он сообщил об успехе, добавляет её строки
	 * 
	 * @param d      - обработчик правил
	 * @param schema - описание вьюхи
	 */
	public void addFromFilter(RuleEngine d, NodeStore.Node schema, UUID uuid) {
		RowGroup group;
		RowGroup ret = group = newGroup();
		// The group is appended only when processEach reports success; otherwise its rows are
		// dropped.
		if (d.processEach(group, null, schema, uuid, -1))
			appendGroup(ret);
	}
	
	/**
	 * Каждую строку группы переносит в отдельную новую группу основного массива
	 */
	public void appendGroup(RowGroup group) {
		// Each row gets its own group with a copy of the sort state. The passed group is never
		// stored, and an empty group adds nothing.
		for (FormRenderer row : group.rows) {
			RowGroup ret = newGroup();
			ret.sorter.state.copyFrom(group.sorter.state);
			ret.rows.add(row);
			this.groups.add(ret);
		}
	}
	
	/**
	 * Ищет свободное место с шагом 350 и размещает там ячейку
	 * 
	 * @param cell - новая ячейка для расположение окна
	 * @param top  - верхняя граница поиска
	 */
	public void placeFree(FormRenderer cell, int top) {
		// Scans a 350 dp grid row by row, starting at top. Example: with a screen 1000 dp wide, x
		// takes 0, 350 and 700 in each row. If no position is free, the cell keeps its old
		// coordinates.
		for (int y = top; y < ScreenScale.getHeightDp(); y += 350) {
			for (int x = 0; x < ScreenScale.getWidthDp(); x += 350) {
				// проверяем, пусто ли на текущие координаты
				boolean res = isSpaceFree(x, y, x + cell.getWidth(), y + cell.getHeight(), cell.uuid);
				if (res) {
					// можно вставлять на экран
					cell.originX = x;
					cell.originY = y;
					// Setting baseY marks the cell as placed, so isSpaceFree counts it from now
					// on.
					cell.baseY = y;
					return;
				}
			}
		}
	}

	/**
	 * Проверяет, есть ли строка процесса с таким идентификатором
	 * 
	 * @param adr - идентификатор процесса
	 * @return true, если строка найдена
	 */
	public boolean containsSource(UUID adr) {
		if (adr != null) {
			for (RowGroup group : this.groups) {
				for (FormRenderer row : group.rows) {
					if (row.parent != null && adr.equals(row.parent.processInfo.id)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public FormRenderer findByDataSet(UUID setUuid, int length) {
		if (setUuid != null) {
			for (RowGroup group : this.groups) {
				for (FormRenderer row : group.rows) {
					UUID current = row.getUuid("DATA_SET_ID");
					int rowIndex = row.getInt("DATA_SET_ROW_INDEX");
					// Matches a row only when both the data set id and its row index equal the
					// arguments.
					if (setUuid.equals(current) && length == rowIndex) {
						return row;
					}
				}
			}
		}
		return null;
	}

	//
	// --------------------------------------------------------------------------------
	// процедуры
	// --------------------------------------------------------------------------------
	//

	/**
	 * Запоминает значения строк с кодом выравнивания 5 или 1 для последующего восстановления
	 */
	public void rememberSettings() {
		// Replaces the earlier snapshot. refresh reads these entries and then clears them.
		this.keys.clear();
		for (RowGroup group : this.groups) {
			for (FormRenderer renderer : group.rows) {
				if (renderer.alignment != 5 && renderer.alignment != 1)
					continue;
				if (renderer.viewDefinition != null && renderer.currentView != null) {
					this.keys.add(new RowStore.CacheEntry(renderer.viewDefinition.id, renderer.currentView.id, renderer.getDataSource()));
				}
			}
		}
	}

	/**
	 * Удаляет все группы
	 */
	public void clear() {
		this.groups.clear();
	}

	/**
	 * Создание нового объекта - класса группы
	 * 
	 * @return новая группа
	 */
	public RowGroup newGroup() {
		return new RowGroup(this.context, this.resources);
	}

	/**
	 * Возвращает значения первой строки вьюхи; без state строка удаляется из массива
	 * 
	 * @param id - идентификатор вьюхи
	 * @return ValueTable
	 */
	public ValueTable takeRow(UUID id, ModeState state) {
		for (RowGroup group : this.groups) {
			for (int pos = 0; pos < group.rows.size(); pos++) {
				if (group.rows.get(pos).viewDefinition.id.equals(id)) {
					ValueTable source = group.rows.get(pos).getDataSource();
					if (state == null) {
						// Without a state, the row is removed and its values are still returned.
						// Removing while indexing is safe only because of the return that follows.
						group.rows.remove(pos);
					} else if (source.getStringValue("name", "").equals(Translations.translate("ожидаем загрузку данных"))) {
						source.putValue("name", Translations.translate("нет данных"));
						// переключаем режим состояния
						state.setMode(4);
					}
					return source;
				}
			}
		}

		return null;
	}

	/**
	 * проверяет по массиву объектов наличие такого, у которого описание процесса совпадает с искомым
	 * 
	 * @param parent - искомое описание процесса
	 * @return найденная строка или null
	 */
	public FormRenderer findByCell(TagData parent) {
		if (parent != null) {
			for (RowGroup group : this.groups) {
				for (FormRenderer row : group.rows) {
					TagData process = row.getProcessInfo();
					if (process == null)
						continue;
					if (process.sameAs(parent)) {
						return row;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Находим непосредственно ячейку в таблице
	 * 
	 * @param cellId - идентификатор строки
	 * @return найденная строка или null
	 */
	public FormRenderer findByRowId(UUID cellId) {
		if (cellId != null) {
			for (RowGroup group : this.groups) {
				for (FormRenderer row : group.rows) {
					if (row.uuid.equals(cellId)) {
						return row;
					}
				}
			}
		}
		return null;
	}

	public int groupIndexOf(UUID cellId) {
		for (int pos = 0; pos < this.groups.size(); ++pos) {
			// Only the first row of each group is compared, and empty groups are skipped. Returns
			// -1 when nothing is found.
			if (this.groups.get(pos).rows.size() > 0 && this.groups.get(pos).rows.get(0).uuid.equals(cellId)) {
				return pos;
			}
		}
		return -1;
	}

	/**
	 * Возвращает строкам запомненные значения и переносит ссылку сессии на новую строку
	 * 
	 * @param translation - сессия, ссылку которой обновляем
	 */
	public void refresh(TranslationSession translation) {
		// поиск по процессу возможен только при заданном родителе
		boolean parentChanged = translation.isActive() && translation.targetNode != null;
		// The null checks run before the loop, so the comparisons below can read targetNode.parent
		// without checking it.
		parentChanged = parentChanged && translation.targetNode.parent != null && translation.targetNode.currentView != null;

		// поиск по вьюхе возможен только при заданных вьюхе и представлении
		boolean childChanged = translation.isActive() && translation.targetNode != null;
		childChanged = childChanged && (translation.targetNode.viewDefinition != null && translation.targetNode.currentView != null);

		for (RowGroup group : this.groups) {
			for (FormRenderer renderer : group.rows) {
				// вернём запомненные значения
				if (renderer.alignment == 5 || renderer.alignment == 1) {
					if (renderer.viewDefinition != null && renderer.currentView != null) {
						ValueTable source = renderer.getDataSource();
						ValueTable settings = findSettings(renderer.viewDefinition.id, renderer.currentView.id);
						// скопируем все найденные данные
						if (settings != null) {
							if (source != null) {
								for (ValueTable.ValueEntry e : settings.entries) {
									source.putValue(e.key, e.value);
								}
							}
						}
					}
				}

				// совпадение по процессу и представлению
				if (parentChanged && renderer.parent != null && renderer.parent.processInfo.sameAs(translation.targetNode.parent.processInfo) && (renderer.currentView != null && renderer.currentView.id.equals(translation.targetNode.currentView.id))) {
					// The flag is reset so only the first matching row is taken. After this, the
					// view check below compares against the new targetNode.
					translation.targetNode = renderer;
					parentChanged = false;
				}

				// совпадение по вьюхе и представлению
				if (childChanged && renderer.viewDefinition != null && renderer.viewDefinition.id.equals(translation.targetNode.viewDefinition.id) && (renderer.currentView != null && renderer.currentView.id.equals(translation.targetNode.currentView.id))) {
					translation.targetNode = renderer;
					childChanged = false;
				}
			}
		}

		// Values are restored only once; a later refresh needs a new rememberSettings.
		this.keys.clear();

	}

	/**
	 * Ищет строку вьюхи, у которой значение свойства равно заданному
	 * 
	 * @param list   - имя свойства
	 * @param id     - искомое значение
	 * @param cellId - ИД вьюхи, в контексте которой ищем
	 * @return объект (FormRenderer) или null
	 */
	public FormRenderer findByText(String list, String id, UUID cellId) {
		for (RowGroup group : this.groups) {
			for (FormRenderer row : group.rows) {
				// The comparison starts from id, so a row with no value for the property does not
				// match.
				if (row.viewDefinition.id.equals(cellId) && id.equals(row.getString(list))) {
					return row;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Remembered values of a row, keyed by the pair view definition id and view id.
	 */
	private static class CacheEntry {
		private final UUID sourceId;
		private final UUID rowId;
		private final ValueTable settings;
		
		/**
		 * Хранит запомненные значения строки
		 * 
		 * @param id       - идентификатор вьюхи
		 * @param viewId   - идентификатор представления
		 * @param settings - набор значений
		 */
		public CacheEntry(UUID id, UUID viewId, ValueTable settings) {
			this.sourceId = id;
			this.rowId = viewId;
			this.settings = settings;
		}
	}
}
