/*
 * Static Swing helpers that hold no state. They show message dialogs, set the window icon, close
 * dialogs on Esc, check panels for blank fields, chain Enter-key focus through a list of
 * components, and enable or disable whole component trees. The recursive methods walk the
 * component hierarchy depth-first.
 */
package br.com.biblioteca;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class BibliotecaComponents {

    public static void alert(Component parent, String mensagem) {
        JOptionPane.showMessageDialog(parent, mensagem, "Alerta", JOptionPane.WARNING_MESSAGE);
    }

    public static void error(Component parent, String mensagem) {
        JOptionPane.showMessageDialog(parent, mensagem, "Erro", JOptionPane.ERROR_MESSAGE);
    }

    public static void info(Component parent, String mensagem) {
        JOptionPane.showMessageDialog(parent, mensagem, "Informação", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void setIcon(Window janela) {
        // The icon is loaded from the classpath root as "/icons/icone.png".
        janela.setIconImage(new ImageIcon(BibliotecaComponents.class.getResource("/icons/icone.png")).getImage());
    }

    /**
     * Esc fecha o diálogo.
     */
    public static void setEscComponent(JDialog dialogo) {
        // WHEN_IN_FOCUSED_WINDOW makes Esc work whichever component in the dialog has focus. The
        // "ESC" key name links this input-map entry to the action registered below.
        dialogo.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESC");
        dialogo.getRootPane().getActionMap().put("ESC", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Closes the dialog directly, without asking for confirmation.
                dialogo.dispose();
            }
        });
    }

    /**
     * Retorna true quando algum campo de texto dos painéis está vazio ou alguma lista está sem
     * seleção.
     */
    public static boolean validaForm(List<JPanel> paineis) {
        // Returns at the first panel that has a blank field. An empty list gives false.
        for (JPanel painel : paineis) {
            if (possuiCampoVazio(painel)) {
                return true;
            }
        }
        return false;
    }

    private static boolean possuiCampoVazio(Container container) {
        for (Component componente : container.getComponents()) {
            // A JComboBox is also a Container, so it must be tested before the Container branch.
            // Otherwise its inner children would be searched instead of its selection.
            if (componente instanceof JComboBox) {
                if (((JComboBox<?>) componente).getSelectedItem() == null) {
                    return true;
                }
            } else if (componente instanceof JTextComponent) {
                // Whitespace-only text counts as empty, so "   " makes the form invalid.
                if (((JTextComponent) componente).getText().trim().isEmpty()) {
                    return true;
                }
            } else if (componente instanceof Container && possuiCampoVazio((Container) componente)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enter em um componente da lista leva o foco ao seguinte; no último, ao próximo da janela.
     */
    public static void enterFromList(ArrayList<Component> componentes) {
        for (int i = 0; i < componentes.size(); i++) {
            // The next component is captured per index. For [a, b, c], Enter on a focuses b, Enter
            // on b focuses c, and c gets null. Calling this twice adds a second listener to each
            // component.
            Component proximo = i + 1 < componentes.size() ? componentes.get(i + 1) : null;
            componentes.get(i).addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        if (proximo != null) {
                            proximo.requestFocus();
                        } else {
                            // The last component hands focus to the next one in the window's own
                            // traversal order.
                            evt.getComponent().transferFocus();
                        }
                    }
                }
            });
        }
    }

    /**
     * The container itself keeps its state. Only its descendants change, at every nesting level.
     */
    public static void enableComponents(Container container, boolean habilitado) {
        for (Component componente : container.getComponents()) {
            componente.setEnabled(habilitado);
            if (componente instanceof Container) {
                enableComponents((Container) componente, habilitado);
            }
        }
    }
}
