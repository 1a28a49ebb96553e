package app.grouping;

import app.actions.ActionList;
import app.actions.TagData;
import app.config.ValueTable;
import app.data.ControlFilter;
import app.data.Project;
import app.desk.DeskSession;
import app.draw.StyledCanvas;
import app.layout.Navigator;
import app.layout.PageScroller;
import app.map.MapView;
import app.process.AppController;
import app.process.AppPaths;
import app.process.AppUtils;
import app.process.PeriodicTimer;
import app.render.DiagramLayout;
import app.render.FormRenderer;
import app.render.ScreenScale;
import app.session.SessionPoint;
import app.settings.SettingsStore;
import app.store3.ColumnDef;
import app.store3.NodeStore;
import app.sync.ProcessStack;
import app.sync.UiState;
import datapacket.TumlGson;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import platform.SystemGuids;

/**
 * Страница текущего экрана (Navigator.tasks): строки страницы, буфер кадра и обработка касаний
 */
public class ProcessScreen {
	private final Navigator nav;
	public final RowStore mainLayer; // строки страницы
	public final ArrayList<FormRenderer> pageBlocks; // блоки с таймером формул (заполняет Navigator.waitUntilIdleTimers)
	public FormRenderer draggedBlock; // блок, который двигают или настраивают на рабочем столе
	public FormRenderer homeBlock; // блок рабочего стола с несохранёнными изменениями
	public FormRenderer selectedBlock; // блок в фокусе
	public final PageView pageView; // прокрутка страницы
	public StyledCanvas buffer; // кадр, который RenderThread выводит на экран; создаётся в initTasks
	public PeriodicTimer ramCleaner; // таймер очистки памяти Navigator (его задаёт Navigator)
	public MapView map; // карта, создаётся при каждом показе (showMap)
	public boolean mapShown; // страница показывает карту вместо строк
	private final ControlFilter mapControl = new ControlFilter("map", 48, 48, 1f, mapIcon()); // кнопка каталога карт в углу
	private String masterName; // заголовок страницы
	private int pressX, pressY; // точка нажатия (единицы макета)
	private int lastX, lastY; // последняя точка движения пальца
	private boolean moved; // палец сдвинулся дальше порога касания
	private boolean pressed; // длинное нажатие уже отработало, отпускание не считается касанием
	private boolean zooming; // идёт жест двумя пальцами
	private float zoomDistance; // расстояние жеста при прошлом вызове zoomRotate

	/** Сдвиг пальца (единицы макета), после которого нажатие считается движением */
	private static final int TOUCH_SLOP = 30;

	public ProcessScreen(Navigator nav) {
		this.nav = nav;
		this.mainLayer = new RowStore(nav.screens.tlSelf, nav.getUserInfo());
		this.pageBlocks = new ArrayList<>();
		this.draggedBlock = null;
		this.homeBlock = null;
		this.selectedBlock = null;
		// The page is scrolled through the main layer's scroller, so its state is the one that
		// Navigator saves into session.lastAction.
		this.pageView = new PageView(this.mainLayer.sortState);
		this.buffer = null;
		this.masterName = "";
	}

	/**
	 * Окно страницы с его прокруткой
	 */
	public static class PageView {
		public final PageScroller scroller;

		public PageView(PageScroller scroller) {
			this.scroller = scroller;
		}
	}

	/**
	 * Создаёт буфер кадра под текущий размер экрана; вызывается после setScreenSize
	 */
	public void initTasks() {
		this.buffer = new StyledCanvas();
	}

	/**
	 * Значок кнопки каталога карт: SVG-файл рядом с классом (одна строка разметки)
	 */
	private static ArrayList<String> mapIcon() {
		ArrayList<String> icons = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				ProcessScreen.class.getResourceAsStream("map_catalog.svg"), StandardCharsets.UTF_8))) {
			icons.add(in.readLine());
		} catch (IOException e) {
			AppController.log("ProcessScreen: нет значка каталога карт " + e);
		}
		return icons;
	}

	/**
	 * Команды карты, которые формула оставляет именами (FormulaParser.calculate): MapShowMyPos
	 * показывает карту, MapClear убирает её со страницы и забывает прочитанное
	 *
	 * @return false - имя не команда карты
	 */
	public boolean runMapCommand(String name) {
		if (name.equals("MapShowMyPos")) {
			showMap();
			return true;
		}
		if (name.equals("MapClear")) {
			synchronized (this) {
				this.mapShown = false;
				this.map = null;
			}
			this.nav.session.flags.setRedraw(true);
			return true;
		}
		return false;
	}

	/**
	 * Показывает карту с центром в последней известной точке (без неё - там, где карту оставили);
	 * карта создаётся под размер экрана и читает папку карт заново, так что загруженные с прошлого
	 * показа регионы рисуются
	 */
	public synchronized void showMap() {
		this.map = new MapView();
		this.map.init(ScreenScale.getWidthDp(), ScreenScale.getHeightDp(), AppPaths.mapsDir, this.nav);
		SessionPoint last = this.nav.settings.storage.lastPosition;
		if (last.isValid())
			this.map.centerOn(last.longitude, last.latitude, this.nav);
		this.mapShown = true;
		this.nav.session.flags.setRedraw(true);
	}

	/**
	 * Карта региона загружена: показанная страница каталога карт строится заново, и регион на ней
	 * уже актуален
	 */
	public synchronized void onMapLoaded() {
		for (RowGroup group : this.mainLayer.groups) {
			for (FormRenderer row : group.rows) {
				if (SystemGuids.MAP_REGION_ROW.equals(row.uuid)) {
					dispatchAction(this.nav.session.getOwner(), new TagData(SystemGuids.MAP_CATALOGUE, null), null, null, 5, true);
					return;
				}
			}
		}
	}

	/**
	 * Кадр можно выводить, когда есть буфер; RenderThread спрашивает перед каждым кадром, и
	 * страница рисуется в буфер здесь же
	 */
	public boolean isReadyToDraw() {
		if (this.buffer == null)
			return false;
		drawFrame();
		return true;
	}

	/**
	 * Рисует страницу в буфер: шаг инерции прокрутки, раскладка строк, строки, индикаторы; кадр
	 * рисуется каждый раз, так что анимации ячеек идут сами
	 */
	public synchronized void drawFrame() {
		StyledCanvas canvas = this.buffer;
		PageScroller scroller = this.mainLayer.sortState;
		try {
			if (this.mapShown) {
				this.map.draw(canvas, 0, 0, this.mapControl, this.nav.screens.tlSelf.projectState.scheduleStore);
				return;
			}
			scroller.applyScrollOffset(this, this.nav);
			// Each pass lays the rows out anew from the page's top left, shifted by the scroll.
			scroller.setAnchor(0, 0, 0, 0);
			scroller.layoutChildren(this.nav, 0, 0);
			// Cell animations advance to the time of the frame.
			long now = AppUtils.nowMillis();
			Project theme = this.nav.screens.tlSelf.projectState.scheduleStore;
			canvas.drawColor(theme.hasCurrentScene() ? theme.currentScene().backgroundArgb() : 0xFFFFFFFF);
			for (RowGroup group : this.mainLayer.groups) {
				for (FormRenderer row : group.rows) {
					// Mode 3 lays nothing out: rows without a place get the first free cell of the grid.
					if (scroller.state.mode == 3 && row.baseY == -1)
						this.mainLayer.placeFree(row, 0);
					row.draw(canvas, now);
				}
			}
			scroller.draw(canvas, this.selectedBlock, this.nav.session.getOwner());
			ScreenScale.setOffset(0, 0);
		} catch (RuntimeException e) {
			AppUtils.logException(e);
		}
	}

	/**
	 * Сбрасывает страницу
	 *
	 * @param clearRows   - убрать строки и выбранные блоки
	 * @param clearScroll - вернуть прокрутку в начало
	 */
	public synchronized void resetState(boolean clearRows, boolean clearScroll) {
		if (clearRows) {
			this.mapShown = false;
			this.mainLayer.clear();
			this.draggedBlock = null;
			this.homeBlock = null;
			this.selectedBlock = null;
			// pageBlocks is rebuilt from the now empty main layer while the timer pass is held off.
			this.nav.waitUntilIdleTimers();
		}
		if (clearScroll) {
			this.mainLayer.sortState.clearFling();
			this.mainLayer.sortState.reset(true);
		}
	}

	public void setMasterName(String name) {
		this.masterName = name;
	}

	/**
	 * Строит страницу действия: строки прежней страницы заменяются теми, что даёт команда
	 *
	 * @param sender     - сессия, которой принадлежит действие
	 * @param action     - действие (процесс и тип)
	 * @param page       - строка, из которой пришло действие, или null
	 * @param commandId  - идентификатор команды, null - нет
	 * @param groupId    - код группы/режима действия
	 * @param isParallel - выполнять параллельно
	 */
	public synchronized void dispatchAction(DeskSession sender, TagData action, FormRenderer page, String commandId, int groupId, boolean isParallel) {
		// Without a given row, the row that opened the page (none on the desktop) gives the row actions.
		if (page == null) {
			page = this.nav.session.stack.handleAt(1);
		}
		clearPage();
		this.nav.dispatchCommand(sender, this.mainLayer, page, action, commandId == null ? "" : commandId, groupId, isParallel);
		finishPage(groupId);
	}

	/**
	 * Убирает строки прежней страницы; значения строк с выравниванием 1 и 5 запоминаются для новой
	 */
	private void clearPage() {
		this.mapShown = false;
		this.mainLayer.rememberSettings();
		this.mainLayer.clear();
		this.selectedBlock = null;
	}

	/**
	 * Завершает построение страницы
	 *
	 * @param scrollMode - 5: прокрутка, сохранённая в стеке страниц, остаётся; иначе страница с начала
	 */
	private void finishPage(int scrollMode) {
		this.mainLayer.refresh(this.nav.dispatcher);
		if (scrollMode != 5) {
			this.mainLayer.sortState.reset(true);
		}
		this.nav.waitUntilIdleTimers();
	}

	/**
	 * Строит страницу из одной формы, пришедшей с сервера или из стека страниц
	 *
	 * @param sender      - сессия формы
	 * @param nodeId      - описание вьюхи в проекте сессии
	 * @param data        - значения формы
	 * @param kind        - код типа строки
	 * @param formIndex   - индекс представления среди представлений вьюхи
	 * @param ownerTypeId - режим прокрутки, которым открывается страница
	 * @param groupId     - группа строки, null - нет
	 */
	public synchronized void handleServerAction(DeskSession sender, UUID nodeId, ValueTable data, int kind, int formIndex, int ownerTypeId, UUID groupId) {
		clearPage();
		FormRenderer form = addRow(sender, nodeId, data, kind, groupId);
		// formIndex picks the view among the definition's views; out of range keeps the default.
		if (form != null && formIndex >= 0 && formIndex < form.viewDefinition.profile.tables.size()) {
			form.changeView(form.viewDefinition.profile.tables.get(formIndex).id, this.nav.getUserId(), sender);
		}
		finishPage(ownerTypeId);
	}

	/**
	 * Строки, которые сервер прислал в ответ на запрос страницы (DeskSession.PAGE_ROWS), добавляются
	 * к странице
	 *
	 * @param rows - список строк: 01 вьюха в проекте сессии, 27 значения строки
	 */
	public synchronized void addServerRows(DeskSession sender, String rows) {
		TumlGson list = new TumlGson();
		list.parse(rows);
		for (String text : list.values) {
			TumlGson row = new TumlGson();
			row.parse(text);
			ValueTable data = new ValueTable();
			data.load(row.take("27"));
			addRow(sender, row.getGuid("01"), data, 0, null);
		}
		finishPage(5);
		// The rows come after switchPage: the page's grouping and filter apply to them here.
		applyGrouping(this.nav.session.stack.history);
		this.nav.session.flags.setRedraw(true);
	}

	/**
	 * Добавляет строку вьюхи сессии; строка хранит id записи (SYS_ID), без него получает новый
	 */
	private FormRenderer addRow(DeskSession sender, UUID nodeId, ValueTable data, int kind, UUID groupId) {
		NodeStore.Node node = sender.projectState.store.get(nodeId);
		if (node == null) {
			AppController.log("ProcessScreen: нет вьюхи ".concat(String.valueOf(nodeId)));
			return null;
		}
		UUID rowId = data.getGuidValue("SYS_ID");
		if (rowId == null) {
			rowId = AppUtils.newUuid();
		}
		return this.mainLayer.createRow(node, rowId, data, sender, sender.blobList, kind, groupId);
	}

	/**
	 * После смены страницы: сбрасывает касание и прокрутку под настройки вьюхи страницы (раскладка
	 * строк, индикатор), группирует и фильтрует строки, если настройки этого просят
	 */
	public synchronized void handleTouchEvent(ProcessStack stack) {
		this.selectedBlock = null;
		this.draggedBlock = null;
		this.moved = false;
		this.nav.session.flags.setBound(false);
		this.mainLayer.sortState.resetTo(stack.history, 0, 0);
		applyGrouping(stack.history);
		this.nav.session.flags.setRedraw(true);
	}

	/**
	 * Группировка строк страницы по ключевым колонкам вьюх (ViewSettings.grouped) и поиск текста
	 * (ViewSettings.filterText): строки выстраиваются в порядке групп, футеры пишутся в первую и
	 * последнюю строку группы, не прошедшие фильтр строки скрываются (passed = false); без группировки
	 * и поиска строки остаются на местах и все проходят
	 */
	private void applyGrouping(ViewSettings view) {
		ArrayList<Filter> keyList = new ArrayList<>();
		if (!view.filterText.isEmpty()) {
			Filter search = new Filter();
			search.type = 1009;
			search.enabled = true;
			search.searchText = view.filterText;
			keyList.add(search);
		}
		ArrayList<String> columns = new ArrayList<>();
		ArrayList<Integer> sortTypes = new ArrayList<>();
		ArrayList<Boolean> descendings = new ArrayList<>();
		ArrayList<String> secondarySorts = new ArrayList<>();
		ArrayList<FormRenderer> rows = new ArrayList<>();
		// GroupAggregator reads the sources of a row's view: rows of views without them stay on the page
		// ungrouped and unfiltered.
		ArrayList<FormRenderer> others = new ArrayList<>();
		for (RowGroup group : this.mainLayer.groups) {
			for (FormRenderer row : group.rows) {
				if (row.currentView == null || row.currentView.sources.items.isEmpty()) {
					others.add(row);
					continue;
				}
				rows.add(row);
				if (!view.grouped)
					continue;
				for (ColumnDef column : row.currentView.columns) {
					// Each group level is one key column; its groups are ordered by their value (sort type 4).
					if (column.isGroupKey() && !columns.contains(column.name)) {
						columns.add(column.name);
						sortTypes.add(4);
						descendings.add(false);
						secondarySorts.add(column.name);
					}
				}
			}
		}
		// The root orders the groups of the first level by their value; without levels the rows keep their order.
		ResultGroup root = new ResultGroup("", "", columns.isEmpty() ? 0 : 4, false, "", keyList);
		for (FormRenderer row : rows) {
			root.buildGroups(row, 0, columns, sortTypes, descendings, secondarySorts);
		}
		ArrayList<FormRenderer> sorted = root.sortedRows();
		if (!view.grouped && view.filterText.isEmpty())
			return;
		RowGroup ordered = this.mainLayer.newGroup();
		ordered.rows.addAll(sorted);
		ordered.rows.addAll(others);
		this.mainLayer.clear();
		this.mainLayer.appendGroup(ordered);
	}

	/**
	 * Задаёт вопрос Да/Нет и ждёт ответа пользователя; не вызывать из потока UI
	 *
	 * @param question - текст вопроса
	 * @param mode     - 0: кнопки Да и Нет, иначе только Да
	 * @return true, если ответ Да
	 */
	public boolean waitForResult(String question, int mode) {
		UiState state = this.nav.session.uiState;
		// showProgress marks the dialog open before it returns, so the loop cannot miss it.
		this.nav.view.showProgress(question, mode);
		long start = AppUtils.nowMillis();
		while (state.isDialogOpen()) {
			AppUtils.sleepAndReport(10, "waitForResult", 1, start);
		}
		return state.getDialogChoice() == 1;
	}

	/**
	 * Сообщение странице: показывается пользователю
	 */
	public void showMessage(String text) {
		this.nav.view.showStatus(text, 0);
	}

	/**
	 * Сообщение журнала синхронизации: пишется в строку состояния
	 */
	public void logMessage(String text) {
		this.nav.logStatus(text);
	}

	/**
	 * Применяет значение из формы настроек к блоку, который сейчас настраивают
	 */
	public void applySetting(ValueTable.ValueEntry entry) {
		FormRenderer block = this.draggedBlock;
		if (block != null) {
			block.putString(entry.key, entry.value);
			block.layoutDirty = true;
			// ready marks unsaved changes: processCurrent offers to save them on the server.
			block.ready = true;
		}
	}

	/**
	 * После изменения ячейки перестраивает строки, которые показывают те же данные
	 */
	public void updateFollowers(FormRenderer form, DiagramLayout.DiagramElement cell) {
		form.layoutDirty = true;
		ValueTable source = form.getDataSource();
		for (RowGroup group : this.mainLayer.groups) {
			for (FormRenderer row : group.rows) {
				if (row == form)
					continue;
				// Rows of the same process or over the same value table show the changed cell too.
				if ((form.parent != null && row.parent == form.parent) || (source != null && row.getDataSource() == source)) {
					row.layoutDirty = true;
				}
			}
		}
	}

	/**
	 * Как загрузить картинку в поле
	 *
	 * @return -1 - не загружать, 1 - добавить в список картинок, 0 - заменить (режим LinkSpec.build,
	 *         которому MainScreen передаёт ответ через Navigator.sendCommand)
	 */
	public int showImageMenu(FormRenderer form, DiagramLayout.DiagramElement cell, String currentText) {
		// A locked form takes no new pictures.
		if (form.locked)
			return -1;
		SettingsStore limits = cell.model.imageLimits;
		// A field with a list of pictures gets the new one added; a single picture is replaced.
		if (limits != null && limits.enabled && !currentText.isEmpty())
			return 1;
		return 0;
	}

	/**
	 * Строка под точкой страницы, у которой под точкой есть элемент (hitItem), или null
	 */
	private FormRenderer findBlockAt(int x, int y) {
		for (RowGroup group : this.mainLayer.groups) {
			FormRenderer cell = group.findCellAt(x, y);
			if (cell != null)
				return cell;
		}
		return null;
	}

	/**
	 * Палец коснулся экрана (точка в session.tracker, единицы макета)
	 */
	public synchronized void onPressDown() {
		int x = this.nav.session.tracker.x;
		int y = this.nav.session.tracker.y;
		this.pressX = this.lastX = x;
		this.pressY = this.lastY = y;
		this.moved = false;
		this.pressed = false;
		this.zooming = false;
		this.mainLayer.sortState.onTouchDown(x, y);
		this.selectedBlock = findBlockAt(x, y);
		this.nav.session.flags.setRedraw(true);
	}

	/**
	 * Палец поднят: конец движения запускает инерцию прокрутки, касание поля открывает его ввод,
	 * касание строки открывает её страницу
	 */
	public synchronized void onClickUp() {
		int x = this.nav.session.tracker.x;
		int y = this.nav.session.tracker.y;
		if (this.moved || this.zooming) {
			this.mainLayer.sortState.updateVelocity(x, y, this.nav);
			this.nav.session.flags.setBound(false);
			this.moved = false;
			this.zooming = false;
			this.nav.session.flags.setRedraw(true);
			return;
		}
		if (this.pressed) {
			this.pressed = false;
			return;
		}
		if (this.mapShown) {
			// The corner button of the map opens the map catalogue.
			if (this.map.containsTouch(x, y))
				dispatchAction(this.nav.session.getOwner(), new TagData(SystemGuids.MAP_CATALOGUE, null), null, null, 4, true);
			return;
		}
		FormRenderer form = findBlockAt(x, y);
		if (form == null)
			return;
		DiagramLayout.DiagramElement cell = form.hitItem;
		if (SystemGuids.MAP_REGION_ROW.equals(form.uuid)) {
			// A region row of the map catalogue (CountryIndex.addCountries): its map is asked from the
			// server under the name the catalogue gives it.
			form.desk.requestMap(form.getString("countryName") + "/" + form.getString("regionName") + ".map");
		} else if (cell.model.style.type == 3 && cell.model.control.type == -1) {
			// A button (an action cell without input): the row sends the button's command, its field name.
			this.nav.dispatchCommand(form.desk, this.mainLayer, form, null, cell.model.name, 0, false);
		} else if (cell.model.isLink() || cell.model.style.type == 3) {
			this.nav.handleLink(cell, form);
		} else if (form.parent != null || form.sourceType != 0) {
			openRow(form);
		}
	}

	/**
	 * Открывает страницу строки: кладёт её в стек страниц и переключает страницу
	 */
	private void openRow(FormRenderer form) {
		TagData action = form.getProcessInfo();
		if (action == null) {
			// A row of a source record opens by its SYS_ID and view, as dispatchCommand builds it.
			action = new TagData(form.getUuid("SYS_ID"), form.viewDefinition.id);
		}
		// The page brings its own view settings; pushFrame keeps them in the page's frame.
		this.nav.session.stack.history.copyFrom(pageSettings(form.desk.projectState.store.get(action.typeId), action.id));
		this.nav.session.stack.pushFrame(action, form.getName(), form.getName(), form, this.mainLayer.sortState,
				false, 0, 0, "", null);
		this.nav.switchPage(form.desk, 4);
	}

	/**
	 * Настройки страницы действия: настройки вида (ViewSettings) того действия типа (Node.settings),
	 * которым добавлена строка действия (его sourceId - id строки, как в RowGroup.addFromNode); без
	 * такого действия - настройки по умолчанию
	 */
	private static ViewSettings pageSettings(NodeStore.Node type, UUID rowId) {
		if (type != null) {
			for (ActionList.Step step : type.settings.items) {
				for (ActionList.Action entry : step.entries) {
					if (entry.sourceId != null && entry.sourceId.equals(rowId))
						return entry.timer;
				}
			}
		}
		return new ViewSettings();
	}

	/**
	 * Долгое нажатие на рабочем столе берёт блок под пальцем: дальше он двигается за пальцем
	 */
	public synchronized void onLongPress() {
		if (this.moved || this.zooming)
			return;
		// The desktop is the page with an empty page stack (openDesktop clears it).
		FormRenderer block = this.selectedBlock;
		if (block != null && this.nav.session.stack.processAt(1) == null) {
			this.pressed = true;
			this.draggedBlock = block;
			this.nav.session.flags.setBound(true);
			this.nav.session.flags.setRedraw(true);
		}
	}

	/**
	 * Жест двумя пальцами: изменение расстояния между пальцами меняет масштаб текста страницы
	 *
	 * @param distance - начальное расстояние минус текущее (пальцы раздвигаются - меньше)
	 * @param angle    - начальный угол минус текущий
	 */
	public synchronized void zoomRotate(float distance, float angle) {
		if (this.zooming && this.mapShown) {
			// Each 60 px of finger travel zooms the map one level, keeping the point under the fingers.
			float step = distance - this.zoomDistance;
			if (Math.abs(step) >= 60) {
				int sx = ScreenScale.toPixelsInt(this.nav.session.tracker.x);
				int sy = ScreenScale.toPixelsInt(this.nav.session.tracker.y);
				this.map.zoom(step < 0 ? 1f : -1f, sx, sy, this.nav);
				this.zoomDistance = distance;
				this.nav.session.flags.setRedraw(true);
			}
			return;
		}
		if (this.zooming) {
			// 100 units of finger travel change the text scale by 0.1; it never gets below the base scale.
			AppController.textScale = Math.max(0f, AppController.textScale - (distance - this.zoomDistance) / 1000f);
			for (RowGroup group : this.mainLayer.groups) {
				for (FormRenderer row : group.rows) {
					row.layoutDirty = true;
				}
			}
			this.nav.session.flags.setRedraw(true);
		}
		this.zooming = true;
		this.zoomDistance = distance;
	}

	/**
	 * Палец движется (точка в session.tracker): взятый блок рабочего стола идёт за пальцем, элемент со
	 * своей прокруткой прокручивается, иначе прокручивается страница
	 *
	 * @return true, когда палец ушёл дальше порога касания (долгое нажатие отменяется)
	 */
	public synchronized boolean isMoving() {
		int x = this.nav.session.tracker.x;
		int y = this.nav.session.tracker.y;
		if (!this.moved && Math.abs(x - this.pressX) + Math.abs(y - this.pressY) < TOUCH_SLOP)
			return false;
		this.moved = true;
		int dx = this.lastX - x;
		int dy = this.lastY - y;
		this.lastX = x;
		this.lastY = y;
		FormRenderer block = this.draggedBlock;
		if (this.mapShown) {
			this.map.pan(dx, dy, this.nav);
		} else if (block != null && this.nav.session.flags.isBound()) {
			block.setOrigin(block.originX - dx, block.originY - dy);
			// The moved block has unsaved changes: Back offers to save them (Navigator.processCurrent).
			block.ready = true;
		} else if (this.selectedBlock != null && this.selectedBlock.isCurrentItemFlagged()) {
			this.selectedBlock.onTouch(dx, dy);
		} else {
			applySwipe(dx, dy);
		}
		this.nav.session.flags.setRedraw(true);
		return true;
	}

	/**
	 * Прокручивает страницу: в полосе (режим 1) по горизонтали, иначе по вертикали
	 */
	public void applySwipe(int dx, int dy) {
		PageScroller scroller = this.mainLayer.sortState;
		if (scroller.state.mode == 1) {
			scroller.scrollXBy(dx);
		} else {
			scroller.scrollByDelta(dy, true);
		}
		this.nav.session.flags.setRedraw(true);
	}
}
