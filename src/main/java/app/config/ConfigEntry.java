package app.config;

/** Запись настроек подписи (параметр ValidationUtils.buildLabel) */
public class ConfigEntry {
}
