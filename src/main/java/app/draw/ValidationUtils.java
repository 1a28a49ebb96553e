/*
 * Holds two static helpers with fixed results: validateRequest reports false for every input, and
 * buildLabel returns an empty string whatever process, rules, records or settings are passed.
 */
package app.draw;

import app.process.RuleEngine;

import app.config.ConfigEntry;

import app.actions.ActionList;
import app.actions.ContactList;
import app.actions.TaskQueue;

import app.process2.ProcessInstance;

import app.store.ConfigSettings;
import app.store.MessageQueue;

import app.store4.ItemList;
import app.store4.RecordList;

import java.util.ArrayList;
import java.util.UUID;

public class ValidationUtils {

    public static boolean validateRequest(ProcessInstance instance, ArrayList<UUID> requestIds,
                                          RuleEngine ruleEngine, ItemList.ItemEntry item,
                                          RecordList records, ArrayList<String> fields,
                                          int directionIndex, MessageQueue messages) {
        // Callers receive false for every request list, including an empty one.
        return false;
    }

    public static String buildLabel(TaskQueue tasks, int textMode, String direction,
                                    String customText, ItemList.ItemEntry item,
                                    RuleEngine ruleEngine, ContactList contacts, ActionList actions,
                                    ConfigEntry config, ConfigSettings settings) {
        // The result is never null, so callers can append to it or test isEmpty directly.
        return "";
    }
}
