package app.process;

import app.actions.ActionList;
import app.actions.DataSetLocation;
import app.actions.TagData;
import app.actions.Task;
import app.actions.TaskQueue;
import app.config.RuleSet;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.formula.ActionBundle;
import app.grouping.RowGroup;
import app.grouping.RowStore;
import app.process2.ItemList;
import app.process2.ProcessInstance;
import app.process2.ProcessManager;
import app.render.FormRenderer;
import app.store.EmployeeList;
import app.store.ItemList2;
import app.store.MessageQueue;
import app.store3.NodeStore;
import app.store3.RecordList;
import app.store3.TableDef;
import app.sync2.SyncSession;
import platform.SystemGuids;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Исполнитель формул, правил и линий процессов одной сессии сервера (DeskSession.engine).
 * Списки формул берутся из ActionBundle (meta) файлов сессии (context.fileStore); событие формы
 * выбирает списки через formula.ActionList.matches. Виды пунктов списка: 1 присваивание,
 * 2 условие (1 - список then, 2 - список else), 3 SetStatus, 4 SetStatusAutomatic,
 * 5..8 followProcess в режимах 1..4, 9 funGetFieldListChild, 10 вызов именованного списка
 * (тип 100) с именем target. Линии процесса - шаги (Step) node.settings типа процесса.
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
	public class Screen {
		public final ScreenData data = new ScreenData();
	}

	/** Данные экрана: диалог вопросов */
	public class ScreenData {
		public final Dialog dialog = new Dialog();
	}

	/** Диалог Да/Нет для формул (ShowQuestion) */
	public class Dialog {
		/**
		 * Задаёт вопрос и ждёт ответа, как ProcessScreen.waitForResult: true при ответе "Да".
		 */
		public boolean checkFlag(String question, int mode) {
			return desk.context.tasks.waitForResult(question, mode);
		}
	}

	/** Данные проекта сессии */
	public SyncSession context;
	/** Сессия, которую обслуживает движок (запросы к серверу) */
	public DeskSession desk;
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
		this.desk = desk;
		context = desk.projectState;
		host = new Host(context.syncEngine);
		screen = new Screen();
	}

	/**
	 * Отмечает процесс изменённым: новое время старта, чтобы сохранение записало его в файл.
	 */
	public void touchTimestamp(ProcessInstance process) {
		process.updateStartTime();
	}

	/**
	 * Выполняет маршрутную запись record процесса для пользователя card с шагом flag: результат
	 * записи ложится в назначение и историю процесса, затем выполняются линии процесса по
	 * завершению (причина 2). null - запись не найдена или результат не записан.
	 */
	public ProcessInstance runTransition(RowStore rows, Object source, ProcessInstance process, UUID record, UUID card,
										 int status, int flag, boolean automatic, String note) {
		NodeStore.Node node = context.store.get(process.processInfo.typeId);
		if (node == null)
			return null;
		RecordList.Record step = node.records.findByUuid(record);
		if (step == null || !process.applyResult(step, card, flag, context, node, process.properties))
			return null;
		TaskQueue queue = new TaskQueue();
		queue.addLink(process, -1, 2, flag, null, null);
		executeLines(queue, source, card, automatic, false);
		save(process);
		return process;
	}

	/**
	 * Отписывает карточку card от процесса; больше 0 - что-то изменилось.
	 */
	public int computeStatus(ProcessInstance process, UUID card, boolean notify) {
		int before = process.participants.entries.size();
		boolean released = context.pageSet.deleteEmployee(process, card, true);
		process.participants.remove(card);
		return before - process.participants.entries.size() + (released ? 1 : 0);
	}

	/**
	 * Выполняет линии процессов по заданиям очереди и списки формул той же причины: height задания -
	 * причина (0 изменение полей из labels, 1 создание, 2 завершение, 3 click), flags - шаг
	 * бизнес-процесса. Автоматический переход не выполняет списки, которым нужно effective.
	 */
	public void executeLines(TaskQueue queue, Object source, UUID card, boolean automatic, boolean fromServer) {
		runLines(queue, "", null, card, !automatic);
	}

	/** Линии заданий; clickId и view - кнопка и представление для причины click. */
	private boolean runLines(TaskQueue queue, String clickId, TableDef view, UUID card, boolean effective) {
		boolean ran = false;
		for (Task task : queue.tasks) {
			ProcessInstance process = task.process != null ? task.process : context.locate(task.tagData);
			NodeStore.Node node = context.store.get(task.tagData.typeId);
			if (node == null)
				continue;
			ValueTable values = process != null ? process.properties : task.valueTable;
			boolean changed = false;
			for (ActionList.Step step : node.settings.items) {
				for (ActionList.Action action : step.entries) {
					logger.updateSession(action, task.flags);
					if (action.checkLaunch(task.height, process, task.flags, card, task.labels, clickId, view, logger)) {
						if (values != null)
							buildResult(values, null, values, action, process, task.baseTable);
						changed = true;
					}
				}
			}
			if (values != null) {
				ValueTable labels = new ValueTable();
				if (task.labels != null) {
					for (String label : task.labels)
						labels.putValue(label, "");
				}
				changed |= runLists(task.height, labels, clickId, effective, values, node, process, new ValueTable());
			}
			if (changed && process != null)
				save(process);
			ran |= changed;
		}
		if (!logger.messages.isEmpty())
			desk.sendTrace(logger);
		return ran;
	}

	/**
	 * Применяет эффекты действия (значения onStart после runEffects по values) к таблице target.
	 */
	public void buildResult(ValueTable target, Object source, ValueTable values, ActionList.Action action,
							ProcessInstance process, Object extra) {
		// The rules are frozen on a copy, so the line keeps its own rules for the next run.
		ActionList.Action effects = action.cloneFor(action.owner);
		effects.runEffects(values, null, context.journal, context.groupStore, extra instanceof ValueTable ? (ValueTable) extra : null);
		NodeStore.Node node = process != null ? context.store.get(process.processInfo.typeId) : null;
		for (RuleSet.Rule rule : effects.onStart.rules) {
			if (rule.isConstant())
				target.putAndNotify(rule.name, rule.value, node, null, false);
		}
	}

	/** Эффекты действия для строки набора данных на странице (DATA_SET_ID и DATA_SET_ROW_INDEX). */
	public void updateProcessData(DataSetLocation location, ActionList.Action action, ValueTable values) {
		if (location == null)
			return;
		FormRenderer row = desk.context.tasks.mainLayer.findByDataSet(location.dataSetId, location.rowIndex);
		if (row != null) {
			buildResult(row.getDataSource(), null, values, action, row.parent, null);
			row.applyData(row.getDataSource());
		}
	}

	/** Эффекты действия для таблицы запроса: постоянные значения onStart. */
	public void buildRequestResult(Object source, Object extra, ValueTable out, ActionList.Action action) {
		buildResult(out, source, null, action, null, extra);
	}

	/** Отвязывает процесс от родителя и дочерних процессов. */
	public void detachProcess(ProcessInstance process) {
		host.processManager.unlinkChildren(process, null);
	}

	/**
	 * Запускает новый процесс типа линии действия (owner.ownerId) со значениями data; возвращает
	 * ссылку на него или null, если типа нет.
	 */
	public TagData startNewProcess(ActionList.Action action, int depth, Object source, TableDef layout, ValueTable data,
								   ArrayList started, Object extra, boolean automatic) {
		NodeStore.Node node = context.store.get(action.owner.ownerId);
		if (node == null)
			return null;
		ProcessInstance process = new ProcessInstance("", false, node, null);
		process.properties.mergeFrom(data, null, false);
		buildResult(process.properties, source, data, action, process, extra);
		process = host.processManager.insertProcess(process, true, false);
		save(process);
		TaskQueue queue = new TaskQueue();
		queue.addLink(process, -1, 1, depth, null, data);
		executeLines(queue, source, userId(), automatic, false);
		return process.processInfo;
	}

	/**
	 * Связывает процессы транзакции: каждый созданный (queued) становится дочерним для каждого
	 * изменённого (pending) на шаге depth; учитываются только типы из tokens.
	 */
	public void linkRelatedEntries(ArrayList<UUID> tokens, ArrayList<TagData> queued, ArrayList<TagData> pending, int depth) {
		for (TagData parentTag : pending) {
			ProcessInstance parent = context.locate(parentTag);
			if (parent == null || !tokens.contains(parent.processInfo.typeId))
				continue;
			for (TagData childTag : queued) {
				ProcessInstance child = context.locate(childTag);
				if (child == null || child == parent || !tokens.contains(child.processInfo.typeId))
					continue;
				// The steps hold their own tags, so a reset of one never clears a process header.
				ItemList children = parent.steps.getOrCreateStep(depth).data;
				children.remove(child.processInfo);
				children.items.add(new TagData(child.processInfo.id, child.processInfo.typeId));
				child.steps.getOrCreateStep(depth).info = new TagData(parent.processInfo.id, parent.processInfo.typeId);
				parent.updateStep(context, depth);
				save(parent);
				save(child);
			}
		}
	}

	/** Заполняет группу строками процессов типа schema; true, если строки есть. */
	public boolean processEach(RowGroup group, Object source, NodeStore.Node schema, UUID uuid, int flag) {
		for (ProcessInstance process : host.processManager.selectProcessesByKey(schema, false, "processEach"))
			group.addFromSource(process, desk, schema, process.processInfo.id, flag, uuid);
		return !group.rows.isEmpty();
	}

	/** Выполняет линии процесса по причине reason с изменёнными значениями values. */
	public void startProcess(int reason, ProcessInstance process, Object source, NodeStore.Node node, ActionList.Action action,
							 Object extra, ValueTable values, int priority, Object target, boolean automatic) {
		TaskQueue queue = new TaskQueue();
		queue.addLink(process, -1, reason, priority, values.getKeys(), values);
		executeLines(queue, source, userId(), automatic, false);
	}

	/**
	 * Перерисовывает формы сессии после пересчёта.
	 */
	public void redraw() {
		for (RowGroup group : desk.context.tasks.mainLayer.groups) {
			for (FormRenderer row : group.rows) {
				if (row.desk == desk)
					row.layoutDirty = true;
			}
		}
		desk.context.session.flags.setRedraw(true);
	}

	/**
	 * Событие формы (15 - изменение полей changed, 2 - кнопка key, 16 - таймер): выполняет
	 * выбранные им списки формул над значениями формы, а у формы процесса и линии процесса.
	 * true, если выполнен хотя бы один список или линия.
	 */
	public boolean runFormEvent(int event, Object source, ValueTable fields, NodeStore.Node viewDefinition, int typeCode,
							 TableDef currentView, FormRenderer form, ValueTable changed, String key, boolean effective) {
		ProcessInstance process = form != null ? form.parent : null;
		if (changed == null)
			changed = new ValueTable();
		// The lists and lines are chosen by the keys changed before the formulas add theirs.
		ArrayList<String> labels = changed.getKeys();
		boolean ran = runLists(event, changed.copyAll(), key, effective, fields, viewDefinition, process, changed);
		if (process != null) {
			TaskQueue queue = new TaskQueue();
			queue.addLink(process, -1, event == 2 ? 3 : event == 16 ? 4 : 0, typeCode, labels, fields);
			ran |= runLines(queue, key, currentView, userId(), effective);
		}
		if (ran && form != null)
			form.applyData(form.getDataSource());
		return ran;
	}

	/**
	 * Списки формул файлов сессии, выбранные событием (matches по полям selector и имени key),
	 * над значениями values; true, если выполнен хотя бы один.
	 */
	private boolean runLists(int event, ValueTable selector, String key, boolean effective, ValueTable values,
							 NodeStore.Node node, ProcessInstance process, ValueTable changed) {
		boolean ran = false;
		for (app.store4.ItemList.ItemEntry file : context.fileStore.items) {
			for (app.formula.ActionList list : file.meta.actions) {
				if (list.matches(event, selector, key, effective)) {
					runItems(file.meta, list, values, node, process, changed);
					ran = true;
				}
			}
		}
		return ran;
	}

	/** Пункты списка формул по порядку; changed собирает значения для отправки. */
	private void runItems(ActionBundle bundle, app.formula.ActionList list, ValueTable values, NodeStore.Node node,
						  ProcessInstance process, ValueTable changed) {
		EmployeeList.Employee employee = context.journal;
		for (app.formula.ActionList.ActionItem item : list.items) {
			switch (item.kind) {
				case 1:
					item.execute(values, node, employee, changed, this);
					break;
				case 2:
					int branch = item.execute(values, node, employee, changed, this);
					if (branch == 1)
						runItems(bundle, item.thenList, values, node, process, changed);
					else if (branch == 2)
						runItems(bundle, item.elseList, values, node, process, changed);
					break;
				case 3:
					item.setStatus(process, node, employee, this);
					break;
				case 4:
					item.followAutomatic(process, employee, this);
					break;
				case 5:
				case 6:
				case 7:
				case 8:
					item.follow(process, employee, changed, node, this, item.kind - 4);
					break;
				case 9:
					item.fillFieldList(process, node, changed, this);
					break;
				case 10:
					app.formula.ActionList named = bundle.findAction(item.target);
					if (named != null)
						runItems(bundle, named, values, node, process, changed);
					break;
			}
		}
	}

	/** Значения полей по правилам mapping (name - поле, value - ключ в results). */
	public void fillFromResults(RuleSet mapping, ValueTable results, Object source, ValueTable properties, boolean save,
								boolean notify, Object extra, Object target) {
		applyRules(mapping, results, properties, null);
	}

	/** Отмечает пользователя участником открытых процессов ids (сам процесс и его дочерние по шагу). */
	public void openProcesses(ProcessInstance process, UUID userId, int processTypeId, int typeCode, ArrayList<UUID> ids) {
		ArrayList<ProcessInstance> candidates = new ArrayList<>();
		candidates.add(process);
		ItemList children = process.getStepData(processTypeId);
		if (children != null) {
			for (TagData tag : children.items) {
				ProcessInstance child = context.locate(tag);
				if (child != null)
					candidates.add(child);
			}
		}
		for (ProcessInstance candidate : candidates) {
			if (ids.contains(candidate.processInfo.id) && candidate.participants.touch(userId, AppUtils.nowMillis()))
				save(candidate);
		}
	}

	/**
	 * Загружает в groups задачи пользователя по шагу typeCode: дочерние процессы шага processTypeId,
	 * назначенные ему, а без них сам процесс, если он назначен; null - задач нет.
	 */
	public RowGroup loadTasks(RowStore groups, ProcessInstance process, UUID userId, int processTypeId, int typeCode) {
		RowGroup group = groups.newGroup();
		ItemList children = process.getStepData(processTypeId);
		if (children != null) {
			for (TagData tag : children.items) {
				ProcessInstance child = context.locate(tag);
				if (child != null && !child.assignments.isUnassigned(userId, typeCode))
					group.addFromFilter(child, desk, -1, -1, child.processInfo.id, typeCode, null);
			}
		}
		if (group.rows.isEmpty() && !process.assignments.isUnassigned(userId, typeCode))
			group.addFromFilter(process, desk, -1, -1, process.processInfo.id, typeCode, null);
		if (group.rows.isEmpty())
			return null;
		groups.clear();
		groups.appendGroup(group);
		return group;
	}

	/** Строка меню пункта item: SYS_ID, название и счётчик, вьюха - источник пункта. */
	public void addItemRow(RowGroup groups, ItemList2.ListItem item, int primary, int secondary, int order, Object extra) {
		ValueTable value = new ValueTable();
		value.putGuid("SYS_ID", item.uuid);
		value.putRaw("name", item.title);
		if (primary >= 0)
			value.putInt("count", primary);
		groups.addRowAt(item.sourceUuid != null ? item.sourceUuid : SystemGuids.CATALOG_TYPE, item.uuid, value, desk,
				primary, secondary, order, null);
	}

	/** Закрепляет шаг step процесса за пользователем: результат записи в назначение и историю. */
	public void lockStep(ProcessInstance process, NodeStore.Node viewDefinition, UUID userId, int processTypeId, int stage,
						 Object source, RowStore result, RecordList.Record step, String note) {
		if (process.applyResult(step, userId, stage, context, viewDefinition, process.properties))
			save(process);
	}

	/** Стартовые значения (правила rules) в таблицу values процесса. */
	public void mergeValues(RuleSet rules, Object source, Object extra, ValueTable values, boolean save, boolean notify,
							Object target, ProcessInstance process) {
		applyRules(rules, values, values, process);
	}

	/** Каждое правило пишет в to[name] своё значение, прочитанное из from (константа, ключ, SYS$). */
	private void applyRules(RuleSet rules, ValueTable from, ValueTable to, ProcessInstance process) {
		for (RuleSet.Rule rule : rules.rules)
			to.putValue(rule.name, rule.evaluate(from, null, context.journal, process, 0, "", "applyRules").value);
	}

	private void save(ProcessInstance process) {
		host.processManager.saveProcess(process);
	}

	private UUID userId() {
		return desk.context.getUserId();
	}
}
