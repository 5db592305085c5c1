package br.com.systech.classes.exceptions;

import br.com.biblioteca.enums.ErrorLevel;

/**
 * Falha de uma regra do sistema, com o título e o nível mostrados na janela de erro.
 */
public class DominiosException extends Exception {

    private final String title;
    private final ErrorLevel level;

    /**
     * The message becomes the exception message; the title and level are kept separately for the
     * error window.
     */
    public DominiosException(String title, String message, ErrorLevel level) {
        super(message);
        this.title = title;
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
