/*
 * Holds an ordered list of rules that are read from and written back to a TumlGson blob, and uses
 * them to test pairs of values, fill in placeholders and compute merged numeric or list values.
 * Each Rule works out a left operand from a constant, a system value or a ValueTable lookup, then
 * compares it with a second value through testLogicValue, using the rule's function code. Rules
 * with a positive groupId form groups: ruleIds and satisfied record, per group, whether any member
 * has passed, and both association checks require every group to have a pass. rebuildGroupIndex
 * runs after load, copyFrom and copy and at the start of checkAssociations; checkIfAssociations
 * reuses whatever group state is already there.
 */
package app.config;

import app.actions.ResolvedValue;
import app.process.AppController;
import app.process.AppUtils;
import app.process2.ProcessInstance;
import app.store.EmployeeList;
import app.store.MessageQueue;
import app.sync2.ParamList;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.Date;

public class RuleSet {

    /**
     * A single rule: value holds a constant, a lookup key or a system name depending on kind, name
     * is the second operand or output name, and function selects the comparison.
     */
    public static class Rule {
        public String value = "";
        public String name = "";
        public int type = 0;
        public int kind = 0;
        public boolean required = false;
        public int function = 0;
        public int groupId = 0;

        /**
         * kind 1 marks value as a literal and kind 3 marks a system name for resolveSystemValue;
         * resolveValues turns resolved kind 0 and kind 2 rules into kind 1.
         */
        public boolean isConstant() { return kind == 1; }
        public boolean isIteration() { return kind == 3; }
        public boolean isTypeFive() { return type == 5; }
        /**
         * checkAssociations skips rules of these types and never indexes them as group members;
         * checkIfAssociations does not skip them.
         */
        public boolean isGroupType() { return type == 8 || type == 9 || type == 10; }
        public boolean isSpecialType() { return type == 11 || type == 12; }

        /**
         * An empty string leaves the defaults in place. A nonempty "7E" entry overrides name, and
         * serialize writes name back under "78" without "7E", so the override survives a round
         * trip.
         */
        public void load(String serialized, int defaultFunction) {
            if (serialized.isEmpty()) return;
            TumlGson g = new TumlGson();
            g.parse(serialized);
            value = g.take("77");
            name = g.take("78");
            type = g.getInt("79");
            function = g.getInt("7C");
            // rules of type 8 and 9 without their own function take the given default
            if (function == 0 && defaultFunction != -1 && (type == 8 || type == 9)) {
                function = defaultFunction;
            }
            kind = g.getInt("7A");
            required = g.getBool("5D");
            groupId = g.getInt("7D");
            String customName = g.take("7E");
            if (!customName.isEmpty()) name = customName;
        }

        /**
         * Writes the seven fields under the same keys that load reads, so load(serialize())
         * rebuilds the rule.
         */
        public String serialize() {
            TumlGson g = new TumlGson();
            g.addEntry("77", value);
            g.addEntry("78", name);
            g.addInt("79", type);
            g.addInt("7C", function);
            g.addInt("7A", kind);
            g.addBool("5D", required);
            g.addInt("7D", groupId);
            return g.serialize();
        }

        public void copyFrom(Rule other) {
            value = other.value;
            name = other.name;
            type = other.type;
            kind = other.kind;
            required = other.required;
            function = other.function;
            groupId = other.groupId;
        }

        // copies the rule with value and name swapped
        public void assignFrom(Rule src) {
            value = src.name;
            name = src.value;
            type = src.type;
            kind = src.required ? 1 : 0;
            required = src.isConstant();
            function = src.function;
            groupId = src.groupId;
        }

        /**
         * Produces the left operand plus a flag and a source label for log messages. Example:
         * sprefix "order", value "qty" gives key "order.qty" and source sfName + "_order.qty", or
         * sfName + "_not_found_order.qty" on a miss. With a null buffer and a non-constant,
         * non-iteration rule the value is empty and the source is sfName + "_". A flag of 2 later
         * forces a date comparison.
         */
        public ResolvedValue evaluate(ValueTable buffer, FlagTable flags, EmployeeList.Employee profile,
                                      ProcessInstance process, int userRole, String sprefix, String sfName) {
            String val = "";
            int flag = 0;
            String suffix = "_";
            if (isConstant()) {
                val = value;
                suffix = "_const";
            } else if (isIteration()) {
                return resolveSystemValue(value, profile, process, userRole);
            } else if (buffer != null) {
                String key = sprefix.isEmpty() ? value : (sprefix + "." + value);
                int idx = buffer.indexOfKey(key);
                if (idx != -1) {
                    val = buffer.entries.get(idx).value;
                    if (flags != null) flag = flags.stateOf(buffer.entries.get(idx).key);
                    suffix = "_" + key;
                } else {
                    suffix = "_not_found_" + key;
                }
            }
            return new ResolvedValue(val, flag, sfName + suffix);
        }

        /**
         * strictMode reaches testLogicValue as its log argument, which forces both values to be
         * parsed as dates.
         */
        public boolean testAssociation(String value1, String value2, String source1, String source2, boolean strictMode) {
            return testLogicValue(function, value1, value2, source1, source2, strictMode);
        }

        public int getFunction() { return function; }

        /**
         * With resolveSysValue, a null buffer returns sfName itself, and a lookup passes sfName as
         * getStringValue's second argument. Otherwise evaluate runs without flags, profile or
         * process, so iteration rules are resolved with a null profile.
         */
        public String resolveDisplay(ValueTable buffer, String sfName, boolean resolveSysValue) {
            if (resolveSysValue) {
                if (buffer == null) return sfName;
                if (isConstant()) return value;
                return buffer.getStringValue(value, sfName);
            }
            return evaluate(buffer, null, null, null, 0, "", sfName).value;
        }
    }

    public ArrayList<Rule> rules = new ArrayList<>();
    /**
     * List position used and updated by updateValueList; -1 means no position has been chosen yet.
     */
    public int selectedIndex = -1;

    /**
     * Parallel lists: one entry per distinct positive groupId, in order of first appearance, with
     * satisfied holding whether that group has passed.
     */
    private final ArrayList<Integer> ruleIds = new ArrayList<>();
    private final ArrayList<Boolean> satisfied = new ArrayList<>();

    /**
     * "SYS$Iteration" alone gives "0". A longer name gives the text after its 13-character prefix,
     * e.g. "SYS$Iteration4" gives "4". Date and time names set flag 2, "SYS$MyRole" sets flag 1,
     * and unknown names give an empty value with flag 0.
     */
    public static ResolvedValue resolveSystemValue(String systemName, EmployeeList.Employee profile,
                                                   ProcessInstance process, int userRole) {
        String val = "";
        int flag = 0;
        if (systemName.equals("SYS$Iteration")) {
            val = "0";
        } else if (systemName.startsWith("SYS$Iteration")) {
            val = AppUtils.substringFrom(systemName, 13);
        } else {
            switch (systemName) {
                case "SYS@DATE":
                    val = AppUtils.formatDateTime(AppUtils.nowMillis(), "dd.MM.yyyy");
                    flag = 2;
                    break;
                case "SYS@TIME":
                    val = AppUtils.formatDateTime(AppUtils.nowMillis(), "HH:mm:ss");
                    flag = 2;
                    break;
                case "SYS@DAY":
                    val = String.valueOf(AppUtils.dayOfWeek(null));
                    flag = 2;
                    break;
                case "SYS@TOMORROW":
                    val = AppUtils.tomorrowDate();
                    flag = 2;
                    break;
                case "SYS@MonthYear": {
                    Date now = new Date();
                    val = AppUtils.monthName(now) + " " + AppUtils.yearOf(now);
                    flag = 2;
                    break;
                }
                case "SYS@DATE_TIME":
                    val = AppUtils.formatDateTime(AppUtils.nowMillis(), "dd.MM.yyyy HH:mm:ss");
                    flag = 2;
                    break;
                // The phone needs only a profile; the role below also needs a process, and
                // otherwise stays empty with flag 0.
                case "SYS$UserPhone":
                    if (profile != null) { val = profile.phone; }
                    break;
                case "SYS$MyRole":
                    if (process != null && profile != null) {
                        val = process.getRole(profile.cardId, userRole);
                        flag = 1;
                    }
                    break;
            }
        }
        return new ResolvedValue(val, flag, "_sysFunc_" + systemName);
    }

    /**
     * Returns the value of the first rule whose name equals sfName, or "" if there is none;
     * resolveValues calls it on a parent rule set.
     */
    private String getValue(String sfName) {
        int idx = indexOfName(sfName);
        return idx != -1 ? rules.get(idx).value : "";
    }

    /**
     * With local 3 and server 2, op 0 gives "5.0", op 1 ignores local and gives "3.0", op 2 gives
     * "3.0" and op 3 gives "2.0"; any other code gives "0.0".
     */
    private String applyOperation(int operationType, float local, float server) {
        float result = 0.0f;
        switch (operationType) {
            case 1: result = server + 1.0f; break;
            case 0: result = server + local; break;
            case 2: result = Math.max(server, local); break;
            case 3: result = Math.min(server, local); break;
        }
        return Float.toString(result);
    }

    /**
     * Every indexed group starts unsatisfied, so this must run before group results are recorded.
     */
    private void rebuildGroupIndex() {
        ruleIds.clear();
        satisfied.clear();
        for (Rule r : rules) {
            if (!r.isGroupType() && r.groupId > 0 && !ruleIds.contains(r.groupId)) {
                ruleIds.add(r.groupId);
                satisfied.add(false);
            }
        }
    }

    /**
     * Treats listWithServerValue as a ';'-separated list and writes clientValue at selectedIndex.
     * Op 4 first looks up clientValue's position and then acts as op 0, replacing that element.
     * Ops 1, 2 and 3 combine numerically as sum, max and min, e.g. list "1;2", index 1, op 1,
     * client "3" gives "1;" followed by formatFloat(5). Op 5 appends without moving selectedIndex,
     * and other codes write 0 at the index.
     */
    private String updateValueList(String clientValue, String listWithServerValue, int operationType) {
        ArrayList<String> parts = AppUtils.splitString(listWithServerValue, ";");
        int idx = selectedIndex;
        if (operationType == 4) {
            idx = parts.indexOf(clientValue);
            selectedIndex = idx;
            operationType = 0;
        }
        // No position: append to a nonempty list, e.g. "a;b" with "c" gives "a;b;c" and index 2,
        // or start a new list with index 0.
        if (idx == -1) {
            if (!listWithServerValue.isEmpty()) {
                selectedIndex = parts.size();
                return listWithServerValue + ";" + clientValue;
            }
            selectedIndex = 0;
            return clientValue;
        }
        if (operationType == 0) {
            if (parts.size() > idx) parts.set(idx, clientValue);
            else parts.add(clientValue);
        } else if (operationType != 5) {
            float fClient = 0, fServer = 0, result = 0;
            if (operationType == 1 || operationType == 2 || operationType == 3) {
                if (parts.size() > idx) fServer = AppUtils.parseFloatOrDefault(parts.get(idx), 0.0f, "SetIndexList");
                fClient = AppUtils.parseFloatOrDefault(clientValue, 0.0f, "SetIndexList");
            }
            if (operationType == 1) result = fServer + fClient;
            else if (operationType == 2) result = fClient > fServer ? fClient : fServer;
            else if (operationType == 3) result = fClient < fServer ? fClient : fServer;
            if (parts.size() > idx) parts.set(idx, AppUtils.formatFloat(result));
            else parts.add(AppUtils.formatFloat(result));
        } else {
            parts.add(clientValue);
        }
        return AppUtils.joinStrings(";", parts);
    }

    /**
     * Ops 0 and 1 compare as dates when both strings parse to millis and as floats otherwise, with
     * unparsable text counting as 0. Op 2 tests equality, op 3 inequality, and op 4 is true if the
     * two ';' lists share any element, e.g. "a;b" and "c;b". Unknown codes return false.
     */
    public static boolean testLogicValue(int operationType, String str1, String str2,
                                         String sfName1, String sfName2, boolean log) {
        long ms1 = -1, ms2 = -1;
        // values shaped like "dd.MM..." (or any values when forced) are compared as dates
        if (log || (AppUtils.stringLength(str1) > 6 && str1.charAt(2) == '.' && str1.charAt(5) == '.')) {
            ms1 = AppUtils.dateToMillis(str1, "TestLogicValue1(" + sfName1 + ")");
            ms2 = AppUtils.dateToMillis(str2, "TestLogicValue2(" + sfName2 + ")");
        }
        // A function of -1, meaning unset, falls back to the equality test.
        int op = operationType == -1 ? 2 : operationType;
        switch (op) {
            case 0:
                return (ms1 != -1 && ms2 != -1) ? (ms1 > ms2)
                        : (AppUtils.parseFloatOrDefault(str1, 0.0f, str1 + " > " + str2)
                        > AppUtils.parseFloatOrDefault(str2, 0.0f, str1 + " > " + str2));
            case 1:
                return (ms1 != -1 && ms2 != -1) ? (ms1 < ms2)
                        : (AppUtils.parseFloatOrDefault(str1, 0.0f, str1 + " < " + str2)
                        < AppUtils.parseFloatOrDefault(str2, 0.0f, str1 + " < " + str2));
            case 2:
                return AppUtils.isSameValue(str1, str2);
            case 3:
                return !AppUtils.isSameValue(str1, str2);
            case 4: {
                ArrayList<String> set1 = AppUtils.splitString(str1, ";");
                ArrayList<String> set2 = AppUtils.splitString(str2, ";");
                for (String s1 : set1) {
                    for (String s2 : set2) if (AppUtils.isSameValue(s1, s2)) return true;
                }
                return false;
            }
            default: return false;
        }
    }

    /**
     * Constants map name to value, required non-constant rules map value to name, and all other
     * rules are left out.
     */
    public ValueTable toDataMap() {
        ValueTable map = new ValueTable();
        for (Rule r : rules) {
            if (r.isConstant()) map.addEntry(r.name, r.value);
            else if (r.required) map.addEntry(r.value, r.name);
        }
        return map;
    }

    /**
     * Deep copy that keeps every field as it is; selectedIndex is not copied.
     */
    public void copyFrom(RuleSet src) {
        rules.clear();
        for (Rule s : src.rules) {
            Rule d = new Rule();
            d.copyFrom(s);
            rules.add(d);
        }
        rebuildGroupIndex();
    }

    /**
     * Builds each rule through assignFrom, so the copy has value/name and kind/required crossed
     * over, and selectedIndex starts at -1.
     */
    public RuleSet copy() {
        RuleSet dst = new RuleSet();
        for (int i = 0; i < rules.size(); i++) {
            Rule d = new Rule();
            d.assignFrom(rules.get(i));
            dst.rules.add(d);
        }
        dst.rebuildGroupIndex();
        return dst;
    }

    public int indexOfName(String sfName) {
        for (int i = 0; i < rules.size(); i++) {
            if (rules.get(i).name.equals(sfName)) return i;
        }
        return -1;
    }

    /**
     * Returns the first matching rule, or null.
     */
    public Rule findTypeNine() {
        for (Rule r : rules) if (r.type == 9) return r;
        return null;
    }

    public Rule findTypeEight() {
        for (Rule r : rules) if (r.type == 8) return r;
        return null;
    }

    public boolean hasTypeTen() {
        for (Rule r : rules) if (r.type == 10) return true;
        return false;
    }

    public boolean hasGroupedRules() {
        for (Rule r : rules) if (r.isGroupType()) return true;
        return false;
    }

    /**
     * Resolves rule values in place and marks each resolved rule constant, so calling it again
     * leaves those rules alone. Kind 0 reads mapAction by value, where a miss still stores ""; for
     * type 3, mapJob overrides the action value when both maps are given; without mapAction it
     * falls back to the parent rule set's rule named by value. Kind 2 reads profile statistics for
     * "PROF$" or the global cache for "GLOBAL$", using the text after the prefix. Anything
     * unresolved keeps its old value and kind.
     */
    public void resolveValues(ValueTable mapAction, RuleSet ruleParent,
                              EmployeeList.Employee profile, ParamList globalCache,
                              ValueTable mapJob) {
        for (Rule r : rules) {
            String value = "";
            if (r.kind == 0) {
                if (mapAction != null) {
                    if (mapJob != null && r.type == 3) {
                        value = mapAction.getStringValue(r.value, "");
                        value = mapJob.getStringValue(r.value, value);
                    } else {
                        value = mapAction.getStringValue(r.value, "");
                    }
                } else if (ruleParent != null) {
                    value = ruleParent.getValue(r.value);
                } else {
                    continue;
                }
            } else if (r.kind == 2) {
                if (r.value.startsWith("PROF$")) {
                    if (profile == null) continue;
                    int idx = profile.statistics.indexOfNormalizedKey(AppUtils.substringFrom(r.value, 5));
                    if (idx != -1) value = profile.statistics.entries.get(idx).value;
                    else continue;
                } else if (r.value.startsWith("GLOBAL$")) {
                    if (globalCache != null) {
                        int idx = globalCache.indexOfName(AppUtils.substringFrom(r.value, 7));
                        if (idx != -1) value = globalCache.items.get(idx).value;
                        else continue;
                    } else continue;
                } else continue;
            } else if (r.isIteration() && !r.value.startsWith("SYS$Iteration")) {
                value = resolveSystemValue(r.value, profile, null, 0).value;
            } else {
                continue;
            }
            r.value = value;
            r.kind = 1;
        }
    }

    /**
     * True only with exactly one rule and multiParents set.
     */
    public boolean isSingleRule(boolean multiParents) {
        return rules.size() == 1 && multiParents;
    }

    /**
     * An empty blob leaves the current rules untouched. Each element becomes a Rule, with
     * actionFunction as the default function for types 8 and 9.
     */
    public void load(String blob, int actionFunction) {
        if (blob.isEmpty()) return;
        TumlGson g = new TumlGson();
        g.parse(blob);
        rules.clear();
        for (String code : g.values) {
            Rule r = new Rule();
            r.load(code, actionFunction);
            rules.add(r);
        }
        rebuildGroupIndex();
    }

    public String serialize() {
        TumlGson g = new TumlGson();
        for (Rule r : rules) g.addValue(r.serialize());
        return g.serialize();
    }

    /**
     * Returns "" for disabledType outside 2..7 and for 6. Commas become dots before parsing. Type
     * 2 returns the rule text. Type 3 gives server plus local, or minus local when skip is set,
     * e.g. srv "2,5" and loc "1" give "3.5"; type 4 gives local minus server, or plus when skip is
     * set. Type 5 uses applyOperation with locValue as the server side, and type 7 merges the rule
     * text into the locValue list.
     */
    public String formatComputed(String fstrRule, String srvValue, String locValue,
                                 String sfName, int disabledType, boolean skip,
                                 int operationType) {
        String result = "";
        if (disabledType < 2 || disabledType > 7) return result;
        String formatLocal = fstrRule.replace(',', '.');
        String formatServer = srvValue.replace(',', '.');
        String fLocal = locValue.replace(',', '.');
        float flValue1 = 0, flValue2 = 0, forw = 0;
        if (disabledType == 5) {
            // Op 1 ignores the local value in applyOperation, so it is not parsed.
            if (operationType != 1 && !formatLocal.isEmpty()) {
                flValue1 = AppUtils.parseFloatOrDefault(formatLocal, 0.0f, sfName);
            }
        }
        if (disabledType == 3 || disabledType == 4) {
            if (!formatServer.isEmpty()) flValue2 = AppUtils.parseFloatOrDefault(formatServer, 0.0f, sfName);
        }
        if (disabledType == 3 || disabledType == 4 || disabledType == 5) {
            if (!fLocal.isEmpty()) forw = AppUtils.parseFloatOrDefault(fLocal, 0.0f, sfName);
        }
        switch (disabledType) {
            case 2: result = formatLocal; break;
            case 3:
                if (skip) result = Float.toString(AppUtils.zeroIfTiny(flValue2 - forw));
                else result = Float.toString(AppUtils.zeroIfTiny(flValue2 + forw));
                break;
            case 4:
                if (skip) result = Float.toString(AppUtils.zeroIfTiny(forw + flValue2));
                else result = Float.toString(AppUtils.zeroIfTiny(forw - flValue2));
                break;
            case 5: result = applyOperation(operationType, flValue1, forw); break;
            case 7: result = updateValueList(formatLocal, fLocal, operationType); break;
        }
        return result;
    }

    /**
     * E.g. maxIteration 3 turns each iteration counter into "SYS$Iteration3", which
     * resolveSystemValue later reads as "3".
     */
    public void updateIterationCounter(int maxIteration) {
        for (int i = 0; i < rules.size(); i++) {
            Rule r = rules.get(i);
            if (r.isIteration() && r.value.startsWith("SYS$Iteration")) {
                r.value = "SYS$Iteration" + maxIteration;
            }
        }
    }

    /**
     * Runs only when no group-type rule exists or hasMagic is false; otherwise it logs a hint when
     * sfName is nonempty and fails. The left side comes from map1 with sprefix. The right side is
     * the rule's name for required rules, or else mapParams looked up by name. A date comparison
     * is forced when either side has flag 2.
     */
    public boolean checkAssociations(ValueTable map1, FlagTable flags1,
                                     ValueTable mapParams, FlagTable serverFlags,
                                     EmployeeList.Employee profile, String sprefix,
                                     String sfName, boolean hasMagic) {
        if (!hasGroupedRules() || !hasMagic) {
            // Group results are reset on every call, so earlier passes do not carry over.
            rebuildGroupIndex();
            for (Rule r : rules) {
                if (r.isGroupType()) continue;
                if (r.groupId > 0) {
                    // Once any member of a group has passed, the rest of that group is skipped.
                    int idx = ruleIds.indexOf(r.groupId);
                    if (idx >= 0 && idx < satisfied.size() && satisfied.get(idx)) continue;
                }
                ResolvedValue c1 = r.evaluate(map1, flags1, profile, null, 0, sprefix, "TestAssoc1");
                String val2 = "";
                String sf2 = "const2TestAssoc";
                int f2 = 0;
                if (r.required) {
                    val2 = r.name;
                } else if (mapParams != null) {
                    int idx = mapParams.indexOfKey(r.name);
                    if (idx != -1) {
                        val2 = mapParams.entries.get(idx).value;
                        sf2 = r.name;
                        if (serverFlags != null) f2 = serverFlags.stateOf(mapParams.entries.get(idx).key);
                    } else {
                        sf2 = "TestAssoc2_not_found_" + r.name;
                    }
                } else {
                    sf2 = "TestAssoc2";
                }
                if (!r.testAssociation(c1.value, val2, c1.source, sf2, c1.flag == 2 || f2 == 2)) {
                    // a failed rule of a group may still be satisfied by another rule of that group
                    if (ruleIds.size() != 0 && r.groupId != 0) continue;
                    return false;
                }
                if (r.groupId > 0) {
                    int idx = ruleIds.indexOf(r.groupId);
                    if (idx >= 0 && idx < satisfied.size()) satisfied.set(idx, true);
                }
            }
            // A group with no passing member fails the whole check; with no failure and no groups,
            // including an empty rule list, the result is true.
            for (Boolean b : satisfied) { if (!b) return false; }
            return true;
        } else {
            if (!sfName.isEmpty()) {
                AppController.logDeduped("Подсказка. Не выполняем условия поиска на функции TestAssoc() в линии: " + sfName, "");
            }
            return false;
        }
    }

    /**
     * Compares each rule's left value with its name taken as a literal, passing process and role
     * so "SYS$MyRole" can resolve. Group results are not reset here, so groups marked satisfied by
     * an earlier check are skipped. A hard failure enqueues a message with both values and the
     * rule type.
     */
    public boolean checkIfAssociations(ValueTable map1, FlagTable flags1,
                                       EmployeeList.Employee profile, ProcessInstance process,
                                       int userRole, MessageQueue messageQueue) {
        for (Rule r : rules) {
            if (r.groupId > 0) {
                int idx = ruleIds.indexOf(r.groupId);
                if (idx >= 0 && idx < satisfied.size() && satisfied.get(idx)) continue;
            }
            ResolvedValue c1 = r.evaluate(map1, flags1, profile, process, userRole, "", "TestIFAssoc1");
            if(!r.testAssociation(c1.value, r.name, c1.source, "const2TestIFAssoc", c1.flag == 2)) {
                if (ruleIds.size() != 0 && r.groupId != 0) continue;
                if (messageQueue != null)
                    messageQueue.enqueue("Проверка ассоциаций не пройдена поле1=" + c1.value +
                            " , поле2=" + r.name + " . Действие между полями:" +
                            String.valueOf(r.type));
                return false;
            }
            if (r.groupId > 0) {
                int idx = ruleIds.indexOf(r.groupId);
                if (idx >= 0 && idx < satisfied.size()) satisfied.set(idx, true);
            }
        }
        for (Boolean b : satisfied) { if (!b) return false; }
        return true;
    }
}
