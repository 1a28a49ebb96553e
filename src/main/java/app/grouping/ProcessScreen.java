package app.grouping;

import app.actions.TagData;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.draw.StyledCanvas;
import app.layout.Navigator;
import app.layout.PageScroller;
import app.process.AppController;
import app.process.AppUtils;
import app.process.PeriodicTimer;
import app.render.DiagramLayout;
import app.render.FormRenderer;
import app.settings.SettingsStore;
import app.store3.NodeStore;
import app.sync.ProcessStack;
import app.sync.UiState;
import java.util.ArrayList;
import java.util.UUID;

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
	public final PageView parent; // то же окно страницы, через которое поля ввода прокручивают её
	public StyledCanvas buffer; // кадр, который RenderThread выводит на экран; создаётся в initTasks
	public final PeriodicTimer ramCleaner; // таймер очистки памяти (тот же, что запускает Navigator)
	private String masterName; // заголовок страницы
	private String message; // последнее сообщение страницы
	private volatile boolean pageReady; // страница построена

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
		this.parent = this.pageView;
		this.buffer = null;
		this.ramCleaner = new PeriodicTimer(nav, "ClearRAM");
		this.masterName = "";
		this.message = "";
		this.pageReady = false;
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
	 * Кадр можно выводить, когда есть буфер и построенная страница
	 */
	public boolean isReadyToDraw() {
		return this.buffer != null && this.pageReady;
	}

	/**
	 * Сбрасывает страницу
	 *
	 * @param clearRows   - убрать строки и выбранные блоки
	 * @param clearScroll - вернуть прокрутку в начало
	 */
	public void resetState(boolean clearRows, boolean clearScroll) {
		if (clearRows) {
			this.mainLayer.clear();
			this.draggedBlock = null;
			this.homeBlock = null;
			this.selectedBlock = null;
			this.message = "";
			this.pageReady = false;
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
	public void dispatchAction(DeskSession sender, TagData action, FormRenderer page, String commandId, int groupId, boolean isParallel) {
		// Values of rows with alignment 1 or 5 survive the rebuild through remember/refresh.
		this.mainLayer.rememberSettings();
		this.mainLayer.clear();
		this.selectedBlock = null;
		this.nav.dispatchCommand(sender, this.mainLayer, page, action, commandId == null ? "" : commandId, groupId, isParallel);
		this.mainLayer.refresh(this.nav.dispatcher);
		this.nav.waitUntilIdleTimers();
		this.pageReady = true;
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
	public void handleServerAction(DeskSession sender, UUID nodeId, ValueTable data, int kind, int formIndex, int ownerTypeId, UUID groupId) {
		NodeStore.Node node = sender.projectState.store.get(nodeId);
		this.mainLayer.rememberSettings();
		this.mainLayer.clear();
		this.selectedBlock = null;
		if (node != null) {
			// The row keeps the id of the record it shows; a form without one gets a new id.
			UUID rowId = data.getGuidValue("SYS_ID");
			if (rowId == null) {
				rowId = AppUtils.newUuid();
			}
			FormRenderer form = this.mainLayer.createRow(node, rowId, data, sender, sender.blobList, kind, groupId);
			// formIndex picks the view among the definition's views; out of range keeps the default.
			if (form != null && formIndex >= 0 && formIndex < node.profile.tables.size()) {
				form.changeView(node.profile.tables.get(formIndex).id, this.nav.getUserId(), sender);
			}
		} else {
			AppController.log("ProcessScreen: нет вьюхи ".concat(String.valueOf(nodeId)));
		}
		this.mainLayer.refresh(this.nav.dispatcher);
		// Scroll mode 5 keeps the position saved on the page stack; any other mode starts the new
		// page from the top.
		if (ownerTypeId != 5) {
			this.mainLayer.sortState.reset(true);
		}
		this.nav.waitUntilIdleTimers();
		this.pageReady = true;
	}

	public void handleTouchEvent(ProcessStack stack) {
		throw new UnsupportedOperationException("issue 7: page touch handling after a page switch");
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
	 * Сообщение странице: запоминается и показывается пользователю
	 */
	public void showMessage(String text) {
		this.message = text;
		if (this.nav.view != null) {
			this.nav.view.showStatus(text, 0);
		}
	}

	/**
	 * Сообщение журнала синхронизации: пишется в строку состояния
	 */
	public void logMessage(String text) {
		this.message = text;
		if (this.nav.view != null) {
			this.nav.view.showStatus(text, 1);
		}
	}

	/**
	 * Останавливает прокрутку страницы и ставит задачи на паузу
	 */
	public void pauseTasks() {
		this.mainLayer.sortState.clearFling();
		this.nav.pauseTasks();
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
	 * @return -1 - не загружать, 0 - добавить в список картинок, 1 - заменить
	 */
	public int showImageMenu(FormRenderer form, DiagramLayout.DiagramElement cell, String currentText) {
		// A locked form takes no new pictures.
		if (form.locked)
			return -1;
		SettingsStore limits = cell.model.imageLimits;
		// A field with a list of pictures gets the new one added; a single picture is replaced.
		if (limits != null && limits.enabled && !currentText.isEmpty())
			return 0;
		return 1;
	}

	public void onPressDown() {
		throw new UnsupportedOperationException("issue 7: page touch down");
	}

	public void onClickUp() {
		throw new UnsupportedOperationException("issue 7: page click");
	}

	public void onLongPress() {
		throw new UnsupportedOperationException("issue 7: page long press");
	}

	public void zoomRotate(float distance, float angle) {
		throw new UnsupportedOperationException("issue 7: page pinch zoom and rotation");
	}

	public boolean isMoving() {
		throw new UnsupportedOperationException("issue 7: page drag state");
	}

	public void applySwipe(int dx, int dy) {
		throw new UnsupportedOperationException("issue 7: page swipe");
	}
}
