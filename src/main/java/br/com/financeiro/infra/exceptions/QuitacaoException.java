package br.com.financeiro.infra.exceptions;

import br.com.biblioteca.enums.ErrorLevel;
import br.com.systech.classes.exceptions.DominiosException;

/**
 * Falha ao quitar ou excluir um título financeiro.
 */
public class QuitacaoException extends DominiosException {

    /**
     * Only passes title, message and level on to DominiosException.
     */
    public QuitacaoException(String title, String message, ErrorLevel level) {
        super(title, message, level);
    }
}
