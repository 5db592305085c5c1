package br.com.biblioteca.beans;

/**
 * Ações de uma tela de cadastro ligadas às teclas de função por BibliotecaKeyboardManager.
 */
public interface Keyboard {

    /**
     * novo runs on F2, alterar on F3, excluir on F4 and visualizar on F5.
     */
    void novo();

    void alterar();

    void excluir();

    void visualizar();
}
