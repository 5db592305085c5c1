/*
 * Logs an error and builds a window that shows it. getViewError first writes the title, message
 * and exception to the log4j logger, then calls the private constructor; the caller makes the
 * window visible. Because the constructor is private, every window built this way is logged first.
 * The window shows the message, the level (ERROR when none is given), the full stack trace in a
 * read-only scrolling area, and a button that disposes it.
 */
package br.com.systech.classes.error;

import java.awt.Dialog;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Janela de erro: mostra o título, a mensagem, o nível e a exceção. Quem a pede a torna visível.
 * Não é bloqueada pelos diálogos modais abertos, como o que a pediu.
 */
public class ErrorController extends JDialog {

    /**
     * A single static logger is used for every error window.
     */
    static Logger logger = LogManager.getLogger(ErrorController.class);

    /**
     * ex must not be null, because its stack trace is printed below.
     */
    private ErrorController(Exception ex, String title, String message, String level) {
        setTitle(title);
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // A window smaller than 520 by 320 is enlarged to this size, so a short message still
        // leaves room for the trace.
        setMinimumSize(new Dimension(520, 320));

        // The <html> wrapper makes the label render the message text as HTML.
        JLabel mensagem = new JLabel("<html>" + message + "</html>");
        JLabel nivel = new JLabel("Nível: " + (level == null ? "ERROR" : level));
        StringWriter pilha = new StringWriter();
        // The stack trace is printed into a StringWriter, so the whole trace becomes the text
        // area's content.
        ex.printStackTrace(new PrintWriter(pilha));
        // 15 rows by 70 columns set the preferred size of the trace area, which scrolls when the
        // trace is longer.
        JTextArea detalhes = new JTextArea(pilha.toString(), 15, 70);
        detalhes.setEditable(false);
        JScrollPane rolagem = new JScrollPane(detalhes);
        JButton fechar = new JButton("Fechar");
        fechar.addActionListener(evt -> dispose());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mensagem)
                .addComponent(nivel)
                .addComponent(rolagem)
                .addComponent(fechar, GroupLayout.Alignment.TRAILING));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(mensagem)
                .addComponent(nivel)
                .addComponent(rolagem)
                .addComponent(fechar));
        // pack sizes the window to its contents; passing null to setLocationRelativeTo then
        // centres it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    public static ErrorController getViewError(Exception ex, String title, String message, String level) {
        // The error is logged before the window is built, so the log entry exists even if the
        // caller never shows the window.
        logger.error(title + " - " + message, ex);
        return new ErrorController(ex, title, message, level);
    }
}
