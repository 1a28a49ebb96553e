package app.process;

/**
 * Части пути к файлу: имя файла
 */
public class PathParts {

	/** Имя файла без папки ("" - путь не задан) */
	public String name = "";

	/** Разобрать путь; разделители "/" и "\" */
	public void setPath(String path) {
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		name = path.substring(i + 1);
	}

}
