package app.config;

/** Запись настроек подписи (параметр ValidationUtils.buildLabel; полей пока никто не читает) */
public class ConfigEntry {
}
