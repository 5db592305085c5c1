package br.com.biblioteca;

import br.com.biblioteca.beans.Keyboard;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Liga as teclas de uma janela: F2 novo, F3 alterar, F4 excluir e F5 visualizar, para as janelas
 * que implementam Keyboard, e os atalhos adicionados antes de apply.
 */
public class BibliotecaKeyboardManager {

    /**
     * Pending shortcuts are shared by all windows. addCustomShortcut fills the map and the next
     * apply empties it.
     */
    private static final Map<String, Action> atalhos = new LinkedHashMap<>();

    /**
     * keyStroke uses the KeyStroke.getKeyStroke text form, such as "ctrl S". Text that cannot be
     * parsed registers under a null key.
     */
    public static void addCustomShortcut(String keyStroke, Action action) {
        atalhos.put(keyStroke, action);
    }

    /**
     * Os atalhos adicionados valem só para esta janela. As teclas são tomadas antes dos componentes,
     * que podem ter atalhos próprios (a JTable usa F2), qualquer que seja o que tem o foco.
     */
    public static void apply(JFrame frame) {
        Map<KeyStroke, Action> teclas = new HashMap<>();

        if (frame instanceof Keyboard) {
            Keyboard keyboard = (Keyboard) frame;
            registrar(teclas, "F2", acao(keyboard::novo));
            registrar(teclas, "F3", acao(keyboard::alterar));
            registrar(teclas, "F4", acao(keyboard::excluir));
            registrar(teclas, "F5", acao(keyboard::visualizar));
        }

        // Custom shortcuts are added after F2 to F5, so one with the same key replaces the
        // default.
        atalhos.forEach((tecla, action) -> registrar(teclas, tecla, action));
        // Clearing the map keeps the next window from inheriting these shortcuts.
        atalhos.clear();

        KeyEventDispatcher despachante = e -> {
            KeyStroke tecla = KeyStroke.getKeyStrokeForEvent(e);
            // Only events from components inside this frame are handled. notifyAction returns
            // false when no action is bound or the action is disabled, so the event then reaches
            // the focused component as usual.
            return SwingUtilities.getRoot(e.getComponent()) == frame && SwingUtilities.notifyAction(teclas.get(tecla), tecla, e, frame, e.getModifiersEx());
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(despachante);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // windowClosed fires after dispose. Removing the dispatcher there stops it from
                // running for a closed frame and from keeping the frame referenced.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(despachante);
            }
        });
    }

    private static Action acao(Runnable metodo) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                metodo.run();
            }
        };
    }

    private static void registrar(Map<KeyStroke, Action> teclas, String tecla, Action action) {
        teclas.put(KeyStroke.getKeyStroke(tecla), action);
    }
}
