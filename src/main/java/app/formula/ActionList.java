/*
 * Defines lists of action items that formulas run, where each item has a kind, a target, an
 * argument and nested then and else lists. Both levels are read and written through TumlGson keys:
 * "03" for type or kind, "02" for name or target, "40" for the item packet, "E1" for the argument,
 * and "77" and "78" for the nested lists. parse and serialize must therefore keep the same keys.
 * matches decides whether a list answers a formula type. The item methods act on a ProcessInstance
 * through the RuleEngine: they set statuses, follow steps for child instances or another employee,
 * evaluate a formula into a field, profile or global value, and collect child field values.
 */
package app.formula;

import app.process.AppController;
import app.process.AppUtils;
import app.process.RuleEngine;
import app.process2.ItemList;
import app.process2.ProcessInstance;
import app.store.EmployeeList.Employee;
import app.store3.NodeStore;
import app.store3.RecordList;
import app.config.ValueTable;
import app.actions.TagData;
import app.actions.TaskQueue;
import datapacket.TumlGson;

import java.util.ArrayList;

public class ActionList {

	/**
	 * A single action step whose then and else lists belong to this item alone and are filled,
	 * never shared, by copyFrom.
	 */
	public static class ActionItem {

		public ActionList thenList, elseList;
		public int kind;
		public String target, argument;

		public ActionItem() {
			thenList = new ActionList();
			elseList = new ActionList();
			kind = 0;
			target = "";
			argument = "";
		}

		public void copyFrom(ActionItem other) {
			thenList.copyFrom(other.thenList);
			elseList.copyFrom(other.elseList);
			kind = other.kind;
			target = other.target;
			argument = other.argument;
		}

		/**
		 * The literal "GetCurrentUserPhone" yields the given phone. Any other name has its
		 * underscores turned to spaces and is looked up in the instance properties, with the raw
		 * name passed as the fallback.
		 */
		private String resolveName(ProcessInstance processInstance, String name, String phone) {
			if (name.equals("GetCurrentUserPhone"))
				return phone;
			else
				return processInstance.properties.getStringValue(name.replace("_", " "), name);
		}

		/**
		 * Target gives the navigator flag. Argument is either "status,code" or a single code, and
		 * in the single case the status equals the flag. For example, target "3" with argument
		 * "5,7" gives status 5 and code 7, while argument "7" gives status 3 and code 7. The
		 * node's record with that code and flag drives the transition. Returns false when the
		 * instance or employee is null, when the flag or status is -1, or when no record matches.
		 */
		public boolean setStatus(ProcessInstance processInstance, NodeStore.Node node,
								 Employee employee,
								 RuleEngine ruleEngine) {
			boolean result = false;
			if (processInstance != null && employee != null) {

				int onNavigator = AppUtils.parseIntOrDefault(target, -1, "SetStatus0");
				ArrayList<String> tokens = AppUtils.splitString(argument, ",");
				int note = 0;
				int status = -1;
				if (tokens.size() == 2) {
					status = AppUtils.parseIntOrDefault(tokens.get(0), -1, "SetStatus1");
					note = AppUtils.parseIntOrDefault(tokens.get(1), 0, "SetStatus2");
				} else if (tokens.size() == 1) {
					note = AppUtils.parseIntOrDefault(tokens.get(0), 0, "SetStatus0");
					status = onNavigator;
				}
				// Set before the checks, so only the two failing branches below turn it back to
				// false.
				result = true;
				if (onNavigator != -1 && status != -1) {
					RecordList.Record record = node.records.findByCodeAndFlag(note, onNavigator);
					if (record != null) {
						ruleEngine.runTransition(null, null, processInstance,
								record.uuid, employee.cardId,
								status, onNavigator, false, "");
					} else result = false;
				} else result = false;
			}
			return result;
		}

		/**
		 * Target is "flag,status" or a single value used for both. Unparsable parts become 0, not
		 * -1, so only a target with neither one nor two comma parts leaves both at -1 and skips
		 * all work. Returns false when the instance or employee is null.
		 */
		public boolean followAutomatic(ProcessInstance processInstance,
									   Employee employee,
									   RuleEngine ruleEngine) {
			boolean result = false;
			if (processInstance != null && employee != null) {

				int onNavigator = -1;
				int status = -1;
				ArrayList<String> tokens = AppUtils.splitString(target, ",");
				if (tokens.size() == 2) {
					onNavigator = AppUtils.parseIntOrDefault(tokens.get(0), 0, "SetStatusAutomatic1");
					status = AppUtils.parseIntOrDefault(tokens.get(1), 0, "SetStatusAutomatic2");
				} else if (tokens.size() == 1) {
					onNavigator = AppUtils.parseIntOrDefault(tokens.get(0), 0, "SetStatusAutomatic3");
					status = onNavigator;
				}
				// Each unassigned child in the step data runs its type 2 record. The parent's type
				// 1 record then runs when it is found. The result is true only if at least one
				// child step ran.
				if (onNavigator != -1 && status != -1) {
					// Step data is looked up by the status value, and each child instance is
					// located from its tag.
					ItemList itemList = processInstance.getStepData(status);
					if (itemList != null) {
						for (TagData tagValue : itemList.items) {
							ProcessInstance instance = ruleEngine.context.locate(tagValue);
							if (instance != null &&
									instance.assignments.isUnassigned(employee.cardId, onNavigator)) {
								NodeStore.Node nd = ruleEngine.context.store.get(instance.processInfo.typeId);
								if (nd != null) {
									RecordList.Record record = nd.records.findByTypeAndFlag(2,
											onNavigator);
									if (record != null) {
										ruleEngine.runTransition(null, null, instance,
												record.uuid, employee.cardId,
												status, onNavigator, true, "");
										result = true;
									}
								}
							}
						}
					}
					// The parent transition runs whether or not any child ran, and it does not
					// change the returned value.
					NodeStore.Node node = ruleEngine.context.store.get(processInstance.processInfo.typeId);
					RecordList.Record record = node == null ? null : node.records.findByTypeAndFlag(1,
							onNavigator);
					if (record != null)
						ruleEngine.runTransition(null, null, processInstance,
								record.uuid, employee.cardId, status, onNavigator, true, "");
				}
			}
			return result;
		}

		/**
		 * Works only where AppController.isComOrProc holds. Argument holds the status, and an
		 * empty argument makes this return false without work. With mode 4, success means
		 * computeStatus for the replacement employee is above 0; otherwise the replacement's
		 * applyState decides. On success, a TaskQueue linking the instance, status and field keys
		 * is executed under the acting employee's card id.
		 */
		public boolean follow(ProcessInstance processInstance,
							  Employee employee,
							  ValueTable fields,
							  NodeStore.Node node, RuleEngine ruleEngine, int mode) {
			boolean comOrPro = AppController.isComOrProc();
			boolean result = false;
			if (comOrPro && processInstance != null && employee != null) {
				int status = -1;
				if (!argument.isEmpty())
					status = AppUtils.parseIntOrDefault(argument, 0, "followProcess");
				if (status != -1) {

					// Overwrites target with the resolved phone, so later calls see the phone
					// instead of the original name.
					target = resolveName(processInstance, target, employee.phone);
					Employee replacement =
							ruleEngine.context.pageSet.findByPhone(target);
					result = replacement == null ? false : mode == 4
							? ruleEngine.computeStatus(processInstance, replacement.cardId, false) > 0
							:
							replacement.applyState(processInstance, ruleEngine.context, status, mode, true, fields, node);

					if (result) {
						TaskQueue taskQueue = new TaskQueue();
						taskQueue.addLink(processInstance, -1,
								0, status, fields.getKeys(), null);
						ruleEngine.executeLines(taskQueue, null, employee.cardId, false, false);
					}
				}
			}
			return result;
		}

		public void parse(String line) {
			TumlGson values = new TumlGson();
			values.parse(line);
			kind = values.getInt("03");
			target = values.take("02");
			argument = values.take("E1");
			String serialized = values.take("77");
			thenList.parse(serialized);
			serialized = values.take("78");
			elseList.parse(serialized);
		}

		public String serialize() {
			TumlGson values = new TumlGson();
			values.addInt("03", kind);
			values.addEntry("02", target);
			values.addEntry("E1", argument);
			values.addEntry("77", thenList.serialize());
			values.addEntry("78", elseList.serialize());
			return values.serialize();
		}

		/**
		 * Evaluates argument with FormulaParser. A single token is taken as text; otherwise the
		 * expression is evaluated. Kind 2 returns 1 when the value is "1" and 2 otherwise. Kind 1
		 * assigns the value and returns -1, as do an empty argument, a failed calculation or any
		 * other kind.
		 */
		public int execute(ValueTable valueTable, NodeStore.Node node,
						   Employee employee,
						   ValueTable tableFields,
						   RuleEngine ruleEngine) {
			int result = -1;
			if (!argument.isEmpty()) {
				FormulaParser parser = new FormulaParser();
				boolean calculated = parser.calculate(argument, valueTable, node, employee, ruleEngine);
				if (calculated) {
					String arg =
							parser.tokens.size() == 1 ? parser.getText() : parser.evaluate(argument, node);
					if (kind == 2)
						result = arg.equals("1") ? 1 : 2;
					else if (kind == 1) {
						// Writes to the employee statistics at the path after the 5-character
						// prefix, so "PROF$a.b" updates "a.b". The desk is told only when
						// updateByPath returns true.
						if (target.startsWith("PROF$")) {
							result = -1;
							if (employee != null &&
									employee.statistics.updateByPath(AppUtils.substringFrom(target, 5), arg) &&
									ruleEngine != null &&
									ruleEngine.desk != null)
								ruleEngine.desk.onProfileChanged();
						} else if (target.startsWith("GLOBAL$")) {
							result = -1;
							if (ruleEngine != null && ruleEngine.context.groupStore != null &&
									(AppController.isMobileOrDesk()) &&
									ruleEngine.context.groupStore.put(AppUtils.substringFrom(target, 7), arg) &&
									ruleEngine.desk != null)
								ruleEngine.desk.workDir.flush();
						} else if (ruleEngine != null && ruleEngine.desk != null &&
								ruleEngine.desk.context.tasks.runMapCommand(arg)) {
							// calculate keeps the map names (MapShowMyPos, MapClear) for the one who
							// runs the formula: the page runs them instead of an assignment.
							result = -1;
						} else {
							// Any other target is written into the value table with notification.
							result = -1;
							valueTable.putAndNotify(target, arg, node, tableFields, true);
						}
					}
				}
			}
			return result;
		}

		/**
		 * Argument is "field,flag" or a bare field name, and the bare form reads the flag-0 step
		 * data. The non-empty values of that field from each located child are joined with ";"
		 * into target; for example, children holding "A", "" and "B" give "A;B". Target is left
		 * untouched when no child supplies a value.
		 */
		public void fillFieldList(ProcessInstance processInstance, NodeStore.Node node, ValueTable valueTable, RuleEngine ruleEngine) {
			if (processInstance != null) {
				ArrayList<String> tokens = AppUtils.splitString(argument, ",");
				int onNavigator = 0;
				String fieldName = argument;
				if (tokens.size() == 2) {
					fieldName = tokens.get(0);
					onNavigator = AppUtils.parseIntOrDefault(tokens.get(1), 0, "funGetFieldListChild");
				}
				// The token list is emptied here so it can collect the values.
				tokens.clear();
				ItemList itemList = processInstance.getStepData(onNavigator);
				if (itemList != null) {
					for (TagData tagValue : itemList.items) {
						ProcessInstance instance =
								ruleEngine.context.locate(tagValue);
						if (instance == null) continue;
						String value = instance.properties.getStringValue(fieldName, "");
						if (!value.isEmpty())
							tokens.add(value);
					}
				}
				if (tokens.size() > 0)
					processInstance.properties.putAndNotify(target, AppUtils.joinStrings(";", tokens),
							node, valueTable, true);
			}
		}

		public void reset() {
			thenList.reset();
			elseList.reset();
			kind = 0;
			target = "";
			argument = "";
		}
	}

	public ArrayList<ActionItem> items;
	/**
	 * The formula type this list answers, -1 until parsed; ActionBundle.findAction looks up only
	 * type-100 lists by name.
	 */
	public int type;
	public String name;

	public ActionList() {
		items = new ArrayList<>();
		type = -1;
		name = "";
	}

	/**
	 * Used by ActionItem.reset on the nested lists, and leaves the list as if newly built.
	 */
	private void reset() {
		items.clear();
		type = -1;
		name = "";
	}

	// on mobile or desk some types are remapped to their counterparts
	private int mapType(int formulaSubType) {
		if (AppController.isMobileOrDesk()) {
			switch (formulaSubType) {
				case 1:
					return 12;
				case 4:
					return 13;
				case 8:
					return 14;
				case 11:
					return 15;
			}
		}
		return formulaSubType;
	}

	/**
	 * Builds fresh items, so this list shares no ActionItem objects with other.
	 */
	public void copyFrom(ActionList other) {
		items.clear();
		for (int i = 0; i < other.items.size(); i++) {
			ActionItem actionItem = new ActionItem();
			actionItem.copyFrom(other.items.get(i));
			items.add(actionItem);
		}
		type = other.type;
		name = other.name;
	}

	public void parse(String line) {
		TumlGson values = new TumlGson();
		values.parse(line);
		type = values.getInt("03");
		name = values.take("02");
		String serialized = values.take("40");
		values.parse(serialized);

		items.clear();
		for (int i = 0; i < values.values.size(); i++) {
			ActionItem actionItem = new ActionItem();
			actionItem.parse(values.values.get(i));
			items.add(actionItem);
		}
	}

	public String serialize() {
		TumlGson values = new TumlGson();
		TumlGson packets = new TumlGson();
		for (ActionItem item : items) {
			packets.addValue(item.serialize());
		}
		values.addEntry("40", packets.serialize());
		values.addInt("03", type);
		values.addEntry("02", name);
		return values.serialize();
	}

	/**
	 * Formula types 2 and 16 match only when effective is true, and the list type must equal the
	 * mapped formula type. Types 11 and 15 also need fields.indexOfUnderscoredKey to find name.
	 * Type 2 needs name to equal body with spaces turned to underscores, and types 0 and 3 need
	 * effective. For example, on mobile formula type 1 becomes 12, so only a type-12 list matches.
	 */
	public boolean matches(int formulaType, ValueTable fields, String body, boolean effective) {
		boolean result;
		formulaType = mapType(formulaType);
		result = (formulaType != 2 && formulaType != 16) || effective;

		if (result)
			result = type == formulaType;

		if (result)
			switch (formulaType) {
				case 11:
				case 15:
					result = fields != null && fields.indexOfUnderscoredKey(name) != -1;
					break;
				case 2:
					body = body.replace(" ", "_");
					result = name.equals(body);
					break;
				case 0:
				case 3:
					result = effective;
					break;
			}
		return result;
	}
}
