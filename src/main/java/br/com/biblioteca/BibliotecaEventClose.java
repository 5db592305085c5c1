/*
 * Installs two close paths on a frame. An Esc binding runs the callback and then disposes the
 * frame. A window listener runs the callback when the title-bar close button is used.
 */
package br.com.biblioteca;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class BibliotecaEventClose {

    /**
     * Esc e o botão de fechar da janela a fecham e executam aoFechar.
     */
    public static void initEventClose(JFrame frame, Runnable aoFechar) {
        frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "FECHAR");
        frame.getRootPane().getActionMap().put("FECHAR", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                aoFechar.run();
                // The callback runs before dispose, so it still sees the frame intact.
                frame.dispose();
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Only runs the callback. Whether the frame actually closes depends on its default
                // close operation.
                aoFechar.run();
            }
        });
    }
}
