package app.grouping;

import app.actions.ActionList;
import app.actions.TagData;
import app.alvodor.BlobFileCache;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.layout.PageScroller;
import app.process2.ProcessInstance;
import app.render.FormRenderer;
import app.store.UserProfile;
import app.store3.NodeStore;
import java.util.ArrayList;
import java.util.UUID;

public  class RowGroup {
	private final UserProfile resources;
	private final DeskSession desk;
	public final PageScroller sorter;
	public final ArrayList<FormRenderer> rows;
	public boolean modified;
	public RowGroup(DeskSession desk, UserProfile resources) {
		this.desk = desk;
		this.resources = resources;
		this.sorter = new PageScroller();
		this.rows = new ArrayList<FormRenderer>();
		this.modified = false;
	}
	
	/**
	 * With a null view no row is created, nothing is added, and null is returned. Every caller
	 * that does not check may pass on a null result.
	 */
	private FormRenderer create(DeskSession desk, BlobFileCache blobList, ProcessInstance parent, ValueTable options, NodeStore.Node view, UUID id, int originX, int originY, int kind, UUID groupId) {
		if (view != null) {
			FormRenderer obj = new FormRenderer(desk, this.desk, blobList, parent, options, view, id, originX, originY, kind, groupId, resources.uuid);
			this.rows.add(obj);
			return obj;
		} else
			return null;
	}
	
	/**
	 * Проверяет, что процесс ещё не представлен строкой в этой группе
	 * 
	 * @return true, если процесс в группе не найден
	 */
	private boolean notInGroup(TagData attrs) {
		// Rows without a process are never counted as duplicates.
		for (FormRenderer obj : this.rows) {
			if (obj.parent != null && obj.parent.processInfo.id.equals(attrs.id)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Создаёт строку по переданным значениям
	 * 
	 * @param viewInfo    - описание вьюхи
	 * @param viewId      - идентификатор строки
	 * @param record      - значения строки
	 */
	public FormRenderer addRow(NodeStore.Node viewInfo, UUID viewId, ValueTable record, DeskSession d, BlobFileCache blobList, int scaleFactor, UUID cellId) {
		// The row is created without a process and without a position (-1, -1).
		return create(d, blobList, null, record, viewInfo, viewId, -1, -1, scaleFactor, cellId);
	}
	
	/**
	 * Создаёт строку в заданной позиции, описание вьюхи берётся из проекта
	 * 
	 * @param viewId      - идентификатор вьюхи в проекте
	 * @param id          - идентификатор строки
	 * @param record      - значения строки
	 */
	public void addRowAt(UUID viewId, UUID id, ValueTable record, DeskSession d, int originX, int originY, int scaleFactor, UUID cellId) {
		// The view definition is looked up in the project of the session that owns the group, not
		// in d's project. An unknown viewId leads to a null view and no row.
		create(d, d.blobList, null, record, this.desk.projectState.store.get(viewId), id, originX, originY, scaleFactor, cellId);
	}
	
	/**
	 * Создаёт строку по переданным значениям, используя кеш сессии
	 * 
	 * @param viewInfo - описание вьюхи
	 * @param record   - значения строки
	 * @param viewId   - идентификатор строки
	 */
	public FormRenderer addRowFor(NodeStore.Node viewInfo, ValueTable record, UUID viewId, DeskSession d, int scaleFactor, UUID cellId) {
		return create(d, d.blobList, null, record, viewInfo, viewId, -1, -1, scaleFactor, cellId);
	}
	
	/**
	 * Выполняет стартовые действия (для типа 6) и добавляет процесс в группу
	 */
	public void addFromNode(ProcessInstance parent, DeskSession d, NodeStore.Node viewInfo, ActionList.Action correspondance, int scaleFactor, UUID cellId) {
		UUID viewId = correspondance.sourceId;
		if (correspondance.owner.kind == 6) {
			// The start actions run before the row is created, so the values they merge into
			// parent.properties already show in the new row.
			d.engine.mergeValues(correspondance.onStart, null, null, parent.properties, false, false, null, parent);
		}
		addFromSource(parent, d, viewInfo, viewId, scaleFactor, cellId);
	}
	
	/**
	 * Добавляет процесс в группу, если он там ещё не представлен
	 * 
	 * @param parent   - процесс, значения которого выводятся
	 * @param viewInfo - описание вьюхи
	 * @param viewId   - идентификатор строки
	 * @return созданная строка или null
	 */
	public FormRenderer addFromSource(ProcessInstance parent, DeskSession d, NodeStore.Node viewInfo, UUID viewId, int scaleFactor, UUID cellId) {
		// A process that is already in the group gets no second row, and null is returned.
		if (notInGroup(parent.processInfo))
			return create(d, d.blobList, parent, parent.properties, viewInfo, viewId, -1, -1, scaleFactor, cellId);
		return null;
	}

	/**
	 * Добавляет процесс в группу, беря описание вьюхи по типу процесса
	 * 
	 * @param process - процесс для вывода
	 * @param d       - сессия
	 * @param originX - координата вывода
	 * @param originY - координата вывода
	 */
	public void addFromFilter(ProcessInstance process, DeskSession d, int originX, int originY, UUID viewId, int scaleFactor, UUID cellId) {
		if (process == null)
			return;

		// The view definition is chosen by the process's type id; an unknown type adds nothing.
		NodeStore.Node schema = d.projectState.store.get(process.processInfo.typeId);
		if (schema == null || !notInGroup(process.processInfo))
			return;

		create(d, d.blobList, process, process.properties, schema, viewId, originX, originY, scaleFactor, cellId);
	}
	
	/**
	 * Добавляет строку для каждого типа процесса из каталога
	 */
	public void addDefaultRows(DeskSession d, NodeStore.Node viewInfo, UUID cellId, int scaleFactor) {
		// Adds one row per catalog type, all with the same row id cellId and no group id. Only the
		// row at selectedIndex has check set to true.
		for (int pos = 0; pos < this.desk.projectState.processCatalog.types.size(); ++pos) {
			ValueTable record = new ValueTable();
			record.putRaw("name", this.desk.projectState.processCatalog.types.get(pos).name);
			record.putRaw("color", String.valueOf(this.desk.projectState.processCatalog.types.get(pos).getColor()));
			record.putInt("index", pos);
			record.putBoolean("check", this.desk.projectState.processCatalog.selectedIndex == pos);
			
			addRow(viewInfo, cellId, record, d, d.blobList, scaleFactor, null);
		}
	}
	
	//-------------------------------------------
	// Сервисные процедуры
	//-------------------------------------------

	/**
	 * Удаляет все строки группы
	 */
	public void clear() {
		this.rows.clear();
	}

	/**
	 * Возвращает количество строк с кодом выравнивания 0
	 */
	public int countVisible() {
		int result = 0;
		for (FormRenderer obj : this.rows) {
			// Only rows with alignment 0 are counted.
			if (obj.alignment == 0)
				result++;
		}
		return result;
	}

	/**
	 * Проверяет, есть ли в группе готовая строка
	 */
	public boolean hasPending() {
		for (FormRenderer p : this.rows) {
			if (p.isReady()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Перебирает массив объектов и ищет, чью границу задевает тачер
	 * @param x - координата нажатия
	 * @param y
	 * 
	 * @return FormRenderer, в границу которого попадает точка
	 */		
	public FormRenderer findCellAt(int x, int y) {
		int len = this.rows.size();
		// Rows are searched in list order, and the first visible row that returns a cell wins.
		for (int pos = 0; pos < len; ++pos) {
			FormRenderer item = this.rows.get(pos);
			if (!item.isVisibleOnScreen())
				continue;
			FormRenderer cell = item.pickElement(x, y);
			if (cell != null)
				return cell;
		}
		return null;
	}


}
