package app.process;

import app.actions.ActionList;
import app.actions.DataSetLocation;
import app.actions.TagData;
import app.actions.TaskQueue;
import app.config.RuleSet;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.grouping.RowGroup;
import app.grouping.RowStore;
import app.process2.ProcessInstance;
import app.process2.ProcessManager;
import app.render.FormRenderer;
import app.store.ItemList2;
import app.store.MessageQueue;
import app.store3.NodeStore;
import app.store3.RecordList;
import app.store3.TableDef;
import app.sync2.SyncSession;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Исполнитель формул, правил и линий процессов одной сессии сервера (DeskSession.engine)
 */
public class RuleEngine {

	/** Хозяин движка: менеджер процессов сессии */
	public static class Host {
		public final ProcessManager processManager;

		public Host(ProcessManager processManager) {
			this.processManager = processManager;
		}
	}

	/** Экран сессии, через который движок обращается к пользователю */
	public static class Screen {
		public final ScreenData data;

		public Screen(DeskSession desk) {
			data = new ScreenData(desk);
		}
	}

	/** Данные экрана: диалог вопросов */
	public static class ScreenData {
		public final Dialog dialog;

		public ScreenData(DeskSession desk) {
			dialog = new Dialog(desk);
		}
	}

	/** Диалог Да/Нет для формул (ShowQuestion) */
	public static class Dialog {
		private final DeskSession desk;

		public Dialog(DeskSession desk) {
			this.desk = desk;
		}

		/**
		 * Задаёт вопрос и ждёт ответа, как ProcessScreen.waitForResult: true при ответе "Да".
		 */
		public boolean checkFlag(String question, int mode) {
			return desk.context.tasks.waitForResult(question, mode);
		}
	}

	/** Данные проекта сессии */
	public SyncSession context;
	/** Сессия, которую обслуживает движок (запросы к серверу); может быть null */
	public DeskSession currentTask;
	/** Экран для вопросов пользователю */
	public Screen screen;
	/** Хозяин: менеджер процессов */
	public Host host;
	/** Журнал проверок условий запуска линий */
	public final MessageQueue logger = new MessageQueue();

	/**
	 * Вызывается из DeskSession, когда у неё уже есть projectState и context (Navigator).
	 */
	public RuleEngine(DeskSession desk) {
		currentTask = desk;
		context = desk.projectState;
		host = new Host(context.syncEngine);
		screen = new Screen(desk);
	}

	/**
	 * Отмечает процесс изменённым: новое время старта, чтобы сохранение записало его в файл.
	 */
	public void touchTimestamp(ProcessInstance process) {
		process.updateStartTime();
	}

	/**
	 * Выполняет маршрутную запись record процесса для пользователя card со статусом и флагом:
	 * процесс переходит дальше, линии записи выполняются. null - переход не выполнен.
	 */
	public ProcessInstance runTransition(RowStore rows, Object source, ProcessInstance process, UUID record, UUID card,
										 int status, int flag, boolean automatic, String note) {
		throw new UnsupportedOperationException("issue 8: runTransition (run a route record of a process)");
	}

	/**
	 * Отписывает карточку card от процесса; больше 0 - что-то изменилось.
	 */
	public int computeStatus(ProcessInstance process, UUID card, boolean notify) {
		throw new UnsupportedOperationException("issue 8: computeStatus (unsubscribe a card from a process)");
	}

	/**
	 * Выполняет линии процессов по заданиям очереди.
	 */
	public void executeLines(TaskQueue queue, Object source, UUID card, boolean automatic, boolean fromServer) {
		throw new UnsupportedOperationException("issue 8: executeLines (run the process lines of the queued tasks)");
	}

	public void buildResult(ValueTable target, Object source, ValueTable values, ActionList.Action action,
							ProcessInstance process, Object extra) {
		throw new UnsupportedOperationException("issue 8: buildResult (apply an action's effects to a table)");
	}

	public void updateProcessData(DataSetLocation location, ActionList.Action action, ValueTable values) {
		throw new UnsupportedOperationException("issue 8: updateProcessData (apply an action's effects to a data-set row)");
	}

	public void buildRequestResult(Object source, Object extra, ValueTable out, ActionList.Action action) {
		throw new UnsupportedOperationException("issue 8: buildRequestResult (apply an action's effects to a request table)");
	}

	public void detachProcess(ProcessInstance process) {
		throw new UnsupportedOperationException("issue 8: detachProcess");
	}

	/**
	 * Запускает новый процесс по действию; возвращает ссылку на него.
	 */
	public TagData startNewProcess(ActionList.Action action, int depth, Object source, TableDef layout, ValueTable data,
								   ArrayList started, Object extra, boolean automatic) {
		throw new UnsupportedOperationException("issue 8: startNewProcess");
	}

	public void linkRelatedEntries(ArrayList<UUID> tokens, ArrayList<TagData> queued, ArrayList<TagData> pending, int depth) {
		throw new UnsupportedOperationException("issue 8: linkRelatedEntries");
	}

	public boolean processEach(RowGroup group, Object source, NodeStore.Node schema, UUID uuid, int flag) {
		throw new UnsupportedOperationException("issue 8: processEach (fill a row group through the rules)");
	}

	public void startProcess(int reason, ProcessInstance process, Object source, NodeStore.Node node, ActionList.Action action,
							 Object extra, ValueTable values, int priority, Object target, boolean automatic) {
		throw new UnsupportedOperationException("issue 8: startProcess");
	}

	/**
	 * Перерисовывает формы сессии после пересчёта.
	 */
	public void redraw() {
		throw new UnsupportedOperationException("issue 8: redraw");
	}

	/**
	 * Событие формы (15 - изменение полей): выполняет выбранные им списки формул.
	 */
	public void runFormEvent(int event, Object source, ValueTable fields, NodeStore.Node viewDefinition, int typeCode,
							 TableDef currentView, FormRenderer form, ValueTable changed, String key, boolean effective) {
		throw new UnsupportedOperationException("issue 8: runFormEvent (run the formula lists of a form event)");
	}

	public void fillFromResults(Object mapping, ValueTable results, Object source, ValueTable properties, boolean save,
								boolean notify, Object extra, Object target) {
		throw new UnsupportedOperationException("issue 8: fillFromResults");
	}

	public void openProcesses(ProcessInstance process, UUID userId, int processTypeId, int typeCode, ArrayList<UUID> ids) {
		throw new UnsupportedOperationException("issue 8: openProcesses");
	}

	/**
	 * Загружает задачи пользователя в groups; null - задач нет.
	 */
	public RowGroup loadTasks(RowStore groups, ProcessInstance process, UUID userId, int processTypeId, int typeCode) {
		throw new UnsupportedOperationException("issue 8: loadTasks");
	}

	public void addItemRow(RowGroup groups, ItemList2.ListItem item, int primary, int secondary, int order, Object extra) {
		throw new UnsupportedOperationException("issue 8: addItemRow");
	}

	public void lockStep(ProcessInstance process, NodeStore.Node viewDefinition, UUID userId, int processTypeId, int stage,
						 Object source, RowStore result, RecordList.Record step, String note) {
		throw new UnsupportedOperationException("issue 8: lockStep");
	}

	public void mergeValues(RuleSet rules, Object source, Object extra, ValueTable values, boolean save, boolean notify,
							Object target, ProcessInstance process) {
		throw new UnsupportedOperationException("issue 8: mergeValues");
	}
}
