package br.com.biblioteca;

import br.com.biblioteca.beans.Keyboard;

import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Liga as teclas de uma janela: F2 novo, F3 alterar, F4 excluir e F5 visualizar, para as janelas
 * que implementam Keyboard, e os atalhos adicionados antes de apply.
 */
public class BibliotecaKeyboardManager {

    private static final Map<String, Action> atalhos = new LinkedHashMap<>();

    public static void addCustomShortcut(String keyStroke, Action action) {
        atalhos.put(keyStroke, action);
    }

    /**
     * Os atalhos adicionados valem só para esta janela.
     */
    public static void apply(JFrame frame) {
        JRootPane rootPane = frame.getRootPane();

        if (frame instanceof Keyboard) {
            Keyboard keyboard = (Keyboard) frame;
            registrar(rootPane, "F2", acao(keyboard::novo));
            registrar(rootPane, "F3", acao(keyboard::alterar));
            registrar(rootPane, "F4", acao(keyboard::excluir));
            registrar(rootPane, "F5", acao(keyboard::visualizar));
        }

        atalhos.forEach((tecla, action) -> registrar(rootPane, tecla, action));
        atalhos.clear();
    }

    private static Action acao(Runnable metodo) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                metodo.run();
            }
        };
    }

    private static void registrar(JRootPane rootPane, String tecla, Action action) {
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(tecla), tecla);
        rootPane.getActionMap().put(tecla, action);
    }
}
