package br.com.biblioteca;

import java.util.Collections;

public class BibliotecaDAO {

    /**
     * Os marcadores de um INSERT: 3 dá "?, ?, ?".
     */
    public static String createQuestionParams(int quantidade) {
        // 0 gives an empty string. A negative count throws IllegalArgumentException.
        return String.join(", ", Collections.nCopies(quantidade, "?"));
    }
}
